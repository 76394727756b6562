/*
 * Floating icon window that the user drags, snaps to a side edge and can drop onto the
 * AnimationEffectView overlay. A touch-down resets and shows the overlay. Moving more than OFFSET
 * pixels starts a drag, during which the window follows the raw finger position and the icon shows
 * whether the finger is inside the overlay's bottom strip. Ending a drag snaps the window to the
 * nearer edge, then either starts the overlay's ready sequence (dismissing this window until the
 * overlay's end callback shows it again) or hides the overlay. Separately, speed values arrive
 * through update() and reach the text view via the handler. setAnimationView() must be called
 * before touches arrive.
 */
package com.valvalio.floatwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.android.sjb.R;
import unnamed.LogUtils;
import unnamed.CarrierUtil;

import java.util.Observable;
import java.util.Observer;

public class DragWindowView extends FloatWindowDialog implements Observer {

    private final static String TAG = "DragWindowView";

    // 消息数据显示
    private static final int HANDLE_MESSAGE_DATAUPDAE = 1;

    private OnDragListener mDragListener;

    private AnimationEffectView mAnimationEffectView;

    private TextView mNetworkSpaceTextView;

    private ImageView mImageView;

    /**
     * True from the first drag move until autoFindAnimation() snaps the window.
     */
    private boolean isOnDrag = false;

    /**
     * Touch-down point in view coordinates, the origin for the OFFSET drag threshold.
     */
    private int mStartX;
    private int mStartY;

    private int mScreenWidth = 0;

    private int mScreenHeight = 0;

    /**
     * Drawable for the resting icon, matching the edge last snapped to; it is restored after taps
     * and on dismiss.
     */
    private int mImageCach = R.drawable.floatwindow_left;

    /**
     * False while the overlay sequence runs, between its start and end callbacks.
     */
    public boolean mAnimationFinish;

    /**
     * x used when snapping to the right edge: the screen width in portrait, switched by
     * changeScreen().
     */
    private int mCurrentMAX = 0;

    // 移动距离
    private static final float OFFSET = 50.0f;

    public DragWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void create() {
        mNetworkSpaceTextView = (TextView) findViewById(R.id.textview_newworkspace);
        mImageView = (ImageView) findViewById(R.id.imageview);
        // 设置图标
        mImageView.setBackgroundResource(R.drawable.floatwindow_left);
        Display display = mWindowManager.getDefaultDisplay();
        // Width and height are captured once here, and changeScreen() switches between them
        // instead of reading the display again.
        mCurrentMAX = mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight();
        mAnimationFinish = true;
        // Speed reports reach update() through the controller's speed observer.
        NetworkStateController.getController(getContext()).registNetworkSpaceObserver(this);
    }

    /**
     * 动画界面
     * 
     * @param view
     */
    public void setAnimationView(AnimationEffectView view) {
        this.mAnimationEffectView = view;
        this.mAnimationEffectView.setOnStateChangeListener(new AnimationEffectView.OnStateChangeListener() {
            @Override
            public void start() {
                mImageView.setVisibility(View.INVISIBLE);
                mAnimationFinish = false;
            }

            @Override
            public void end() {
                mImageView.setVisibility(View.VISIBLE);
                // The window was dismissed when the drop was accepted, so end() shows it again.
                DragWindowView.this.show();
                mAnimationFinish = true;
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valvalio.floatwindow.FloatWindowDialog#show()
     */
    public void show() {
        // The overlay's start() callback hid the icon, so it is made visible before the window is
        // shown.
        mImageView.setVisibility(View.VISIBLE);
        super.show();
    };

    public boolean onTouchEvent(MotionEvent ev) {
        if (mWindowManager != null) {
            float x = ev.getX();
            float y = ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartX = (int) x;
                    mStartY = (int) y;
                    // 设置图标
                    mImageView.setBackgroundResource(R.drawable.floatwindow_default1);
                    // Each press resets and shows the overlay, so it is already up when a drag
                    // reaches the bottom strip.
                    mAnimationEffectView.flush();
                    mAnimationEffectView.show();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once isOnDrag is set, every move drags, even within the threshold; returning
                    // true consumes the move.
                    if (OFFSET < Math.abs(x - mStartX) || OFFSET < Math.abs(y - mStartY) || isOnDrag) {
                        onDragAction(ev.getRawX(), ev.getRawY());
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handler = true;
        switch (ev.getAction()) {
            // While dragging, release or cancel ends the drag here and returns true without
            // calling super, so no click fires. A plain tap restores the resting icon, hides the
            // overlay and falls through to default so super handles the event.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isOnDrag) {
                    if (mDragListener != null) {
                        mDragListener.onEndDrag(this);
                    }
                    autoFindAnimation();
                    // A release inside the overlay's bottom strip hides this window and starts the
                    // overlay's ready sequence; anywhere else the overlay is hidden.
                    if (mAnimationEffectView.wait(ev.getRawY())) {
                        dismiss();
                        mAnimationEffectView.ready(ev.getRawX(), ev.getRawY());
                    } else {
                        mAnimationEffectView.dismiss();
                    }
                    break;
                }
                mImageView.setBackgroundResource(mImageCach);
                mAnimationEffectView.dismiss();
            default:
                handler = super.dispatchTouchEvent(ev);
        }
        return handler;
    }

    public void setOnDragListener(OnDragListener listener) {
        mDragListener = listener;
    }

    private void onDragAction(float x, float y) {
        changeBgPosition(x, y);
        boolean result = mAnimationEffectView.wait(y);
        if (result) {
            mImageView.setBackgroundResource(R.drawable.animation_ready);
        } else {
            mImageView.setBackgroundResource(R.drawable.floatwindow_default1);
        }
        isOnDrag = true;
        if (mDragListener != null) {
            mDragListener.onDrag(this);
        }
    }

    private void changeBgPosition(float x, float y) {
        WindowManager.LayoutParams layoutParams = getWindowLayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Centers the window horizontally on the finger and puts its top 199/200 of its height
        // above the finger, so the finger sits at the bottom edge. A height of 200 gives an offset
        // of 199.
        layoutParams.x = (int) x - getMeasuredWidth() * 1 / 2;
        layoutParams.y = (int) y - getMeasuredHeight() * 199 / 200;
        refreshPosition(layoutParams);
    }

    private void autoFindAnimation() {
        WindowManager.LayoutParams layoutParams = getWindowLayoutParams();
        int x = layoutParams.x;
        // Snaps by the window center. With mCurrentMAX at 1080 and a width of 100, x = 480 gives
        // 530 < 540 and snaps left to 0, while x = 490 gives 540 and snaps right to x = 1080.
        if (x + getMeasuredWidth() / 2 >= mCurrentMAX / 2) {
            layoutParams.x = mCurrentMAX;
            mImageView.setBackgroundResource(R.drawable.floatwindow_right);
            mImageCach = R.drawable.floatwindow_right;
        } else {
            layoutParams.x = 0;
            mImageView.setBackgroundResource(R.drawable.floatwindow_left);
            mImageCach = R.drawable.floatwindow_left;
        }
        refreshPosition(layoutParams);
        this.isOnDrag = false;
    }

    private WindowManager.LayoutParams getWindowLayoutParams() {
        return (WindowManager.LayoutParams) this.getLayoutParams();
    }

    @Override
    public void update(Observable observable, Object data) {
        Message msg = mHandler.obtainMessage();
        msg.what = HANDLE_MESSAGE_DATAUPDAE;
        msg.obj = data;
        mHandler.sendMessage(msg);
    }

    public interface OnDragListener {
        void onDrag(View view);

        void onEndDrag(View view);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_MESSAGE_DATAUPDAE:
                    // msg.obj must print as a long; any other value makes Long.valueOf throw
                    // NumberFormatException.
                    mNetworkSpaceTextView.setText(CarrierUtil
                            .formatNetworkSpace(Long.valueOf(msg.obj.toString()).longValue(), 1) + "/S");
                    break;
            }
        }
    };

    /**
     * Moves a window snapped to the old right edge onto the new one. If the window was created in
     * portrait at 1080 × 1920 and snapped right at x = 1080, switching to landscape sets
     * mCurrentMAX to 1920 and x to 1920; any other x is kept.
     */
    public void changeScreen(int orientation) {
        WindowManager.LayoutParams lp = getWindowLayoutParams();
        int x = lp.x;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                LogUtils.debug(TAG, "onConfigurationChanged -----> ORIENTATION_PORTRAIT");
                mCurrentMAX = mScreenWidth;
                x = x == mScreenHeight ? mCurrentMAX : x;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                LogUtils.debug(TAG, "onConfigurationChanged -----> ORIENTATION_LANDSCAPE");
                mCurrentMAX = mScreenHeight;
                x = x == mScreenWidth ? mCurrentMAX : x;
                break;
        }
        lp.x = x;
        refreshPosition(lp);
    }

    /**
     * Adds the window if it is not attached yet, since updateViewLayout needs a view that is
     * already attached.
     */
    private void refreshPosition(WindowManager.LayoutParams l) {
        if (getParent() == null) {
            mWindowManager.addView(this, l);
        } else {
            mWindowManager.updateViewLayout(this, l);
        }
    }

    @Override
    public void dismiss() {
        // Dismissing mid-drag first ends the drag as a release would: the listener is notified,
        // the window snapped and the overlay hidden.
        if (isOnDrag) {
            if (mDragListener != null) {
                mDragListener.onEndDrag(this);
            }
            autoFindAnimation();
            mAnimationEffectView.dismiss();
        }
        super.dismiss();
        mImageView.setBackgroundResource(mImageCach);
    }
}
