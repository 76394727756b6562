/*
 * Owns the floating window and its dialogs for FloatService. createPanel stores the WindowManager,
 * then init inflates a DragWindowView, two dialogs and an AnimationEffectView, wires clicks
 * between them and shows the main view. Clicking the main view swaps it for the app action dialog,
 * whose detail click opens the operation dialog. Clicking or cancelling either dialog shows the
 * main view again. In home-only mode a Handler checks every second whether the top task belongs to
 * a launcher and shows or dismisses the main view to match; showEveryWhere stops that loop.
 */
package com.valvalio.floatwindow;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.valvalio.android.sjb.R;
import unnamed.LogUtils;
import unnamed.AnalyticsAgent;

import java.util.ArrayList;
import java.util.List;

public class FloatWindowPanel {
    protected static final String TAG = "FloatWindowPanel";

    /**
     * Message code of the single repeating home check; removing it from the Handler stops the
     * loop.
     */
    private static final int HANDLE_CHECK_ACTIVITY = 0x001;

    private FloatService mService;

    private DragWindowView mMainView;

    // 主Activity管理器
    private ActivityManager mActivityManager;
    // 视图管理
    private WindowManager mPanelManager;
    // 主view是否被添加
    private boolean isAdded = false;
    // 视图参数
    private WindowManager.LayoutParams mParams;

    private AppActionDialog mAppActionDialog;

    private OperationDialog mOperationDialog;

    private AnimationEffectView mAnimationEffectView;

    public FloatWindowPanel(FloatService floatviewService) {
        this.mService = floatviewService;
    }

    private void init() {
        mMainView = (DragWindowView) LayoutInflater.from(mService)
                .inflate(R.layout.floatwindow, null);
        // Each inflated view builds its own content through create() before params or listeners
        // are set on it.
        mMainView.create();

        mOperationDialog = (OperationDialog) LayoutInflater.from(mService).inflate(
                R.layout.dialog_operation, null);
        mOperationDialog.create();

        mAppActionDialog = (AppActionDialog) LayoutInflater.from(mService).inflate(
                R.layout.dialog_appaction, null);
        mAppActionDialog.create();

        mAnimationEffectView = (AnimationEffectView) LayoutInflater.from(mService).inflate(
                R.layout.view_animationeffect, null);
        mAnimationEffectView.create();

        // Passes the effect view to the main view. The main view's mAnimationFinish flag later
        // decides whether the home check may show it again.
        mMainView.setAnimationView(mAnimationEffectView);

        this.mPanelManager = mPanelManager;
        mParams = new WindowManager.LayoutParams();
        mParams.type = android.os.Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mParams.format = -2;
        int flags = mParams.flags;
        // FLAG_NOT_FOCUSABLE keeps the small floating window from taking key focus, so key input
        // and touches outside it reach the windows underneath.
        mParams.flags = flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        Resources resources = mService.getResources();

        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = resources.getDimensionPixelSize(R.dimen.floatwindow_height);
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner, so the view starts
        // at the left edge, 100 px down.
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        mParams.x = 0;
        mParams.y = 100;

        // Only the main view gets these params here; the dialogs keep whatever params they already
        // have.
        mMainView.setLayoutParams(mParams);

        mMainView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsAgent.onEnvent(mService,
                        "event_clickFloatingWindow");
                mMainView.dismiss();
                mAnimationEffectView.dismiss();
                // Hides the main and effect views, then opens the dialog with the x and y
                // currently stored in mParams.
                mAppActionDialog.show(mParams.x, mParams.y);
            }
        });

        mAppActionDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMainView.show();
                mAppActionDialog.dismiss();

            }
        });

        mAppActionDialog.setOnCancelListener(new FloatWindowDialog.OnCancelListener() {

            @Override
            public void cancel() {
                mMainView.show();
            }
        });

        mOperationDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOperationDialog.dismiss();
                mMainView.show();

            }
        });

        mOperationDialog.setOnCancelListener(new FloatWindowDialog.OnCancelListener() {

            @Override
            public void cancel() {
                mMainView.show();
            }
        });

        mAppActionDialog.setOnDetailedClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAppActionDialog.dismiss();
                mOperationDialog.show();
            }
        });

        showPanel();
    }

    /**
     * 浮点视图创建方法
     * */
    public void createPanel(WindowManager manager) {
        this.mPanelManager = manager;
        // The manager is stored before init because destroyPanel removes views through it; init
        // shows each view through its own show().
        init();
    }

    /** 屏幕方向发生变化处理器 **/
    public void changeConfiguration(Configuration newConfig) {
        // Closes any open dialog on rotation and passes the new orientation to the main view.
        // createPanel must have run first, because init sets these fields.
        mOperationDialog.dismiss();
        mAppActionDialog.dismiss();
        mMainView.changeScreen(newConfig.orientation);
    }

    /** 浮点窗体显示 **/
    public void showPanel() {
        mMainView.show();
        isAdded = true;
    }

    /** 浮点窗体销毁方法 **/
    public void destroyPanel() {
        // Each view is removed only while attached, since WindowManager throws when asked to
        // remove a view it does not hold.
        if (mMainView.getParent() != null) {
            mPanelManager.removeView(mMainView);
        }
        if (mAppActionDialog.getParent() != null) {
            mPanelManager.removeView(mAppActionDialog);
        }

        if (mOperationDialog.getParent() != null) {
            mPanelManager.removeView(mOperationDialog);
        }

        isAdded = false;
        // Also detaches the main view from network speed updates and stops the home check, so no
        // later tick shows the view again.
        NetworkStateController.getController(mService).unregistNetworkSpaceObserver(mMainView);
        mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
    }

    /**
     * 获取launcher的包名列表
     */
    private List<String> getHomes() {
        // Collects the package of each activity that answers the MAIN/HOME intent with
        // MATCH_DEFAULT_ONLY. A package with two such activities appears twice.
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = mService.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // 属性
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo info : resolveInfo) {
            names.add(info.activityInfo.packageName);
        }
        return names;
    }

    /**
     * 确认当前是否是HOME
     */
    private boolean isHome() {
        // Starts as true, so when no running task is reported the check counts as home and the
        // view stays shown.
        boolean isHome = true;

        List<String> names = new ArrayList<String>();
        PackageManager packageManager = mService.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // 属性
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo info : resolveInfo) {
            names.add(info.activityInfo.packageName);
        }

        if (null == mActivityManager) {
            mActivityManager = (ActivityManager) mService
                    .getSystemService(Context.ACTIVITY_SERVICE);
        }
        // Reads only the most recent task; the package of its top activity decides the result.
        List<ActivityManager.RunningTaskInfo> runningTasks = mActivityManager.getRunningTasks(1);
        if (null != runningTasks && runningTasks.size() > 0) {
            isHome = names.contains(runningTasks.get(0).topActivity.getPackageName());
        }
        return isHome;
    }

    /**
     * 仅当HOME界面的时候显示
     * */
    public void showOnlyOnHome() {
        synchronized (this) {
            // Starts the polling loop; handleMessage reschedules it every 1000 ms until
            // showEveryWhere or destroyPanel removes the message. A pending check is removed
            // first, so repeated calls keep one loop instead of starting parallel ones.
            mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
            mHandler.sendEmptyMessage(HANDLE_CHECK_ACTIVITY);
        }
    }

    /**
     * 在所有地方显示
     * */
    public void showEveryWhere() {
        synchronized (this) {
            // Removing the pending check ends the home-only loop before the view is shown
            // unconditionally.
            mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
            mMainView.show();
            isAdded = true;
        }

    }

    /**
     * 内部消息处理
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is built along with the panel, which FloatService creates in onCreate,
            // so these checks run on that thread's looper.
            switch (msg.what) {
            case HANDLE_CHECK_ACTIVITY:
                if (isHome()) {
                    // 在HOME界面则添加View,动画未结束时不添加
                    if (!isAdded && mMainView.mAnimationFinish) {
                        mMainView.show();
                        isAdded = true;
                    }
                    LogUtils.debug(TAG, "home");
                } else {
                    // 不在HOME界面时移除View
                    mMainView.dismiss();
                    isAdded = false;
                    LogUtils.debug(TAG, "other activity");
                }
                // Reschedules itself one second later in both branches, so the loop lasts until
                // its message is removed.
                mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_ACTIVITY, 1000);
                break;

            default:
                break;
            }
        };
    };

}
