/*
 * Base class for full-screen overlay views that add and remove themselves through the
 * WindowManager. Subclasses are inflated from a layout and build their content in create(). show()
 * attaches the view with the stored params and fades in its first child, and dismiss() detaches
 * it. cancel() dismisses the view and then notifies the OnCancelListener, and any key press calls
 * cancel().
 */
package com.valvalio.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import unnamed.LogUtils;

public abstract class FloatWindowDialog extends RelativeLayout {
    private static final String TAG = "FloatWindowDialog";
    // 窗体参数
    private WindowManager.LayoutParams mParams = getDefaultParams();
    // 窗口管理器
    protected WindowManager mWindowManager;
    // 监听器
    public OnCancelListener mListener;

    public FloatWindowDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 用以创建画面
     */
    public abstract void create();

    /**
     * 提供LayoutParams的设置方法
     */
    public void setLayoutParams(WindowManager.LayoutParams params) {
        this.mParams = params;
    }

    /**
     * 获取默认参数
     * */
    private static WindowManager.LayoutParams getDefaultParams() {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // From API 26 app overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_SYSTEM_ALERT.
        wmParams.type = android.os.Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        wmParams.format = -2;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        return wmParams;
    }

    /**
     * 显示方法
     * */
    public void show() {
        // The getParent check stops a second show from adding the same view twice, which
        // WindowManager would reject.
        if (null != mParams && getParent() == null) {
            mWindowManager.addView(this, mParams);
            Animation animation = getShowAnimation();
            // Assumes the layout has at least one child. The fade runs on that child, not on the
            // full-screen root.
            getChildAt(0).startAnimation(animation);
        }
    }

    /**
     * 显示方法
     * */
    public void show(int x, int y) {
        show();
        LogUtils.error(TAG, "show");
    }

    /**
     * 移除方法
     * */
    public void dismiss() {
        if (null != mParams) {
            if (getParent() != null) {
                // Removes the view only while it is attached, so a dismiss before show or a second
                // dismiss does nothing.
                mWindowManager.removeView(this);
            }
            LogUtils.error(TAG, "dismiss");
        }
    }

    /**
     * 取消显示
     * */
    public void cancel() {
        dismiss();
        // The listener runs after the view is gone, so it can show another view in its place.
        if (null != mListener) {
            mListener.cancel();
        }
    }

    /**
     * 获取显示动画
     * */
    public Animation getShowAnimation() {
        return AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
    }

    /**
     * 获取隐藏动画
     * */
    public Animation getHideAnimation() {
        return AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
    }

    /**
     * 设定监听器
     * */
    public void setOnCancelListener(OnCancelListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        // Any key going down cancels, not only Back, and the event still passes to the children
        // afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            cancel();
        }
        return super.dispatchKeyEvent(event);
    };

    /** 取消响应监听 **/
    public interface OnCancelListener {
        /**
         * 按键*返回*监听器
         * */
        public void cancel();
    }
}
