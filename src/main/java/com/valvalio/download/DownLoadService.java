/*
 * Runs a bound service that owns the download tasks and reacts to network changes.
 * DownLoadManager, returned as the binder, loads stored tasks into a map keyed by task id, records
 * new ones through DBUtils and starts them on the shared DownLoader. It holds back WIFI tasks
 * while the device is not on WIFI. The connectivity receiver feeds the network type into
 * changeNetType, and loader callbacks reach mHandler, which broadcasts the start and finish
 * actions.
 */
package com.valvalio.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.valvalio.db.DBUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DownLoadService extends Service {

    public static final String ACTION_DOWNLOAD_START = "action_download_start";

    public static final String ACTION_DOWNLOAD_FINISH = "action_download_finish";

    public static final int DOWNLOADHANDLE_BROADCAST_START = 3;

    public static final int DOWNLOADHANDLE_BROADCAST_FINISH = 4;

    private DownLoadManager mManager;

    private ContentResolver mResolver;

    /**
     * Built with the no-argument Handler constructor while the service is constructed on the main
     * thread. Its broadcasts therefore go out from the main thread, whatever thread the loader
     * calls back on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent it;
            switch (msg.what) {
                case DOWNLOADHANDLE_BROADCAST_START:
                    it = new Intent(ACTION_DOWNLOAD_START);
                    sendBroadcast(it);
                    break;
                case DOWNLOADHANDLE_BROADCAST_FINISH:
                    // A finish is broadcast only once no task is left in OnStart. With two
                    // downloads running, the first to end sends nothing and the second sends the
                    // action.
                    if (!mManager.isWorking()) {
                        final Intent intent = new Intent(ACTION_DOWNLOAD_FINISH);
                        sendBroadcast(intent);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mResolver = getContentResolver();
        // mResolver is set first because the DownLoadManager constructor reads it to load the
        // stored task map.
        mManager = new DownLoadManager();
        // 按当前网络设置网络类型
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Without an active network, mNetType stays CONNECTION_NULL until the receiver reports
        // one.
        if (cm.getActiveNetworkInfo() != null) {
            mManager.changeNetType(cm.getActiveNetworkInfo().getType());
        }
        // 对网络状态进行监听
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients receive the manager object itself and cast it, which works only for callers in
        // this process.
        return mManager;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    public class DownLoadManager extends Binder {

        public static final int CONNECTION_NULL = -1;

        private DownLoader mLoader;

        private int mNetType = CONNECTION_NULL;

        /**
         * Maps task id to task for the stored downloads. startTask, getTask, the list methods and
         * the WIFI loops all work on these instances.
         */
        private HashMap<Integer, DownLoadTask> mMap;

        private DownLoadManager() {
            this.mMap = DBUtils.getDownloadMap(mResolver);
            this.mLoader = DownLoader.getLoader(DownLoadService.this);
            this.mLoader.setActionListener(new DownLoader.OnDownLoaderActionListener() {

                @Override
                public void onStart(DownLoadTask task) {
                    mHandler.sendEmptyMessage(DOWNLOADHANDLE_BROADCAST_START);
                }

                @Override
                public void onFinish(DownLoadTask task) {
                    mHandler.sendEmptyMessage(DOWNLOADHANDLE_BROADCAST_FINISH);
                }
            });
        }

        public int startTask(DownLoadTask task) {
            task.mState = DownLoadTask.State.OnPending;

            // A task with id -1, or an id missing from the map, is new. DBUtils.insertTask runs
            // before put because the map key is read from task.mTaskId afterwards.
            if (task.mTaskId == -1 || !mMap.containsKey(task.mTaskId)) {
                DBUtils.insertTask(mResolver, task);
                mMap.put(task.mTaskId, task);
            } else {
                // For a known id the stored instance is loaded, not the caller's object; the
                // returned id lets the caller fetch it through getTask.
                task = mMap.get(task.mTaskId);
                task.mState = DownLoadTask.State.OnPending;
            }

            // Example: a task whose mNetType is TYPE_WIFI, while mNetType is TYPE_MOBILE or
            // CONNECTION_NULL, stays OnPending without loading. startWIFI picks it up when WIFI
            // connects.
            if (task.mNetType == ConnectivityManager.TYPE_WIFI
                    && mNetType != ConnectivityManager.TYPE_WIFI) {
                // WIFI任务在非WIFI网络下不启动
            } else {
                task.load(DownLoadService.this);
            }
            return task.mTaskId;
        }

        public void removeTask(DownLoadTask task) {
            if (task.mTaskId != -1) {
                // The file path is mPath plus a separator plus mName. A task with id -1 was never
                // stored, so it is only marked OnDestroy.
                File file = new File(task.mPath + File.separator + task.mName);
                if (file.exists()) {
                    file.delete();
                }
                task.remove();
                mMap.remove(task.mTaskId);
                DBUtils.deleteDownLoad(mResolver, task.mTaskId);
            }

            task.mState = DownLoadTask.State.OnDestroy;

        }

        public void pauseTask(DownLoadTask task) {
            task.mState = DownLoadTask.State.OnPause;
            // remove cancels the running fetch. The task stays in the map and the database, so
            // startTask can start it again by id.
            task.remove();
        }

        public List<DownLoadTask> getFinishTask() {
            final Collection<DownLoadTask> c = mMap.values();
            final List<DownLoadTask> list = new ArrayList<DownLoadTask>();
            for (Iterator<DownLoadTask> it = c.iterator(); it.hasNext();) {
                final DownLoadTask task = it.next();
                if (task.mState == DownLoadTask.State.OnFinish) {
                    list.add(task);
                }
            }
            return list;
        }

        /**
         * Counts every task that is not finished, including paused, pending, failed and destroyed
         * ones still in the map.
         */
        public List<DownLoadTask> getWorkingTask() {
            final Collection<DownLoadTask> c = mMap.values();
            final List<DownLoadTask> list = new ArrayList<DownLoadTask>();
            for (Iterator<DownLoadTask> it = c.iterator(); it.hasNext();) {
                final DownLoadTask task = it.next();
                if (task.mState != DownLoadTask.State.OnFinish) {
                    list.add(task);
                }
            }
            return list;
        }

        /**
         * Only OnStart counts as working; tasks pending for WIFI do not, so a finish broadcast can
         * go out while they wait.
         */
        public boolean isWorking() {
            final Collection<DownLoadTask> c = mMap.values();
            for (Iterator<DownLoadTask> it = c.iterator(); it.hasNext();) {
                DownLoadTask task = it.next();
                if (task.mState == DownLoadTask.State.OnStart) {
                    return true;
                }
            }
            return false;
        }

        public DownLoadTask getTask(int taskId) {
            return mMap.get(taskId);
        }

        /**
         * CONNECTION_NULL and other types are only recorded. Running tasks keep going, and
         * startTask reads the recorded value for its later WIFI checks.
         */
        public void changeNetType(int type) {
            mNetType = type;
            switch (mNetType) {
                case ConnectivityManager.TYPE_MOBILE:
                    pauseWIFI();
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    startWIFI();
                    break;
                default:
                    break;
            }
        }

        private void pauseWIFI() {
            final Collection<DownLoadTask> c = mMap.values();
            for (Iterator<DownLoadTask> it = c.iterator(); it.hasNext();) {
                final DownLoadTask task = it.next();
                if (task.mNetType == ConnectivityManager.TYPE_WIFI
                        && task.mState == DownLoadTask.State.OnStart) {
                    // pauseTask sets OnPause, so the state is put back to OnPending for startWIFI
                    // to restart these tasks later.
                    pauseTask(task);
                    task.mState = DownLoadTask.State.OnPending;
                }
            }
        }

        private void startWIFI() {
            final Collection<DownLoadTask> c = mMap.values();
            for (Iterator<DownLoadTask> it = c.iterator(); it.hasNext();) {
                final DownLoadTask task = it.next();
                if (task.mNetType == ConnectivityManager.TYPE_WIFI
                        && task.mState == DownLoadTask.State.OnPending) {
                    startTask(task);
                }
            }
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (intent == null || action == null)
                return;

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // EXTRA_NO_CONNECTIVITY set to true means the device has no network at all, which
                // records CONNECTION_NULL.
                boolean isConnection = !intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

                if (isConnection) {
                    final NetworkInfo info = (NetworkInfo) intent
                            .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (info.isConnected()) {
                        // A connected network other than mobile or WIFI leaves mNetType unchanged.
                        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                            mManager.changeNetType(ConnectivityManager.TYPE_MOBILE);
                        } else if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                            mManager.changeNetType(ConnectivityManager.TYPE_WIFI);
                        }
                    }
                } else {
                    mManager.changeNetType(DownLoadManager.CONNECTION_NULL);
                }
            }
        }
    };

}
