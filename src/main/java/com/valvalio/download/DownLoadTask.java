/*
 * Carries one download's parameters and progress, with its state as one of the State codes. load
 * hands the task to the shared DownLoader and keeps the returned TaskFetcher in mFuture; cancel
 * and remove stop it. InnerCallBack clears mFuture when the task pauses, finishes or fails, so the
 * next load starts a new fetch. It then forwards the event to the listener.
 */
package com.valvalio.download;

import android.content.Context;

/**
 * 下载管理器中创建下载任务时，需要传入的参数类
 * 
 */
public class DownLoadTask {

    /**
     * 下载任务所用的网络类型
     */
    public int mNetType;

    /**
     * Stays -1 until the task is stored; DownLoadManager.startTask treats -1 as a new task.
     */
    public int mTaskId = -1;

    public String mName;

    public String mPath;

    public String mUrl;

    public String mMiniType;

    public long mTotalBytes;

    public long mCurrentBytes;

    public long mCurrentSpace;

    public int mState = State.OnPause;

    public interface State {

        static final int OnStart = 0x01;

        static final int OnPause = 0x02;

        static final int OnFinish = 0x03;

        static final int OnPending = 0x04;

        static final int OnDestroy = 0x05;

        static final int OnError = 0x06;
    }

    private DownLoader mLoader;

    public interface DownLoadChangeCallBack {
        public void onChange(DownLoadTask task);

        public void error(int errCode, DownLoadTask task);
    }

    private DownLoadChangeCallBack mCallBack;

    private DownLoader.TaskFetcher mFuture;

    void cancel() {
        if (!this.isCancelled()) {
            mFuture.cancel(true);
        }
    }

    final boolean isCancelled() {
        // Having no fetch counts as cancelled, so cancel on a task that was never loaded does
        // nothing.
        return this.mFuture != null ? mFuture.isCancelled() : true;
    }

    void load(Context context) {
        // A fetch that is still running is kept, so repeated startTask calls do not start a second
        // one.
        if (this.mFuture == null || mFuture.isDone()) {
            if (mLoader == null) {
                mLoader = DownLoader.getLoader(context);
            }
            mFuture = mLoader.load(this, new InnerCallBack());
        }
    }

    public void setDownLoadChangeListener(DownLoadChangeCallBack notify) {
        mCallBack = notify;
    }

    void remove() {
        cancel();
    }

    private class InnerCallBack implements DownLoadChangeCallBack {

        private static final String TAG = "InnerCallBack";

        @Override
        public void onChange(DownLoadTask task) {
            switch (task.mState) {
                case State.OnPause:
                case State.OnFinish:
                    mFuture = null;
                    break;
            }
            if (mCallBack != null) {
                mCallBack.onChange(task);
            }
        }

        @Override
        public void error(int errCode, DownLoadTask task) {
            mFuture = null;
            if (mCallBack != null) {
                mCallBack.error(errCode, task);
            }
        }
    }

    @Override
    public String toString() {
        // Integer division: an mCurrentSpace of 1536 shows as 1 kb/s.
        return "name = " + mName + " " + "已下载 = " + mCurrentBytes + " " + "即时网速 = " + mCurrentSpace
                / 1024 + "kb/s";
    }
}
