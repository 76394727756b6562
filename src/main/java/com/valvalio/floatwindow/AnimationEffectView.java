/*
 * Full-screen overlay that runs a drop-to-clear sequence for the floating icon. A caller shows it
 * and uses wait(y) to test whether a point lies in the strip covered by the bottom image. ready()
 * then places a ready image on that strip's top edge, and after SUPER_STAND_TIME the handler
 * replaces it with the loaded animation. When the animation ends, result() shows a count from the
 * shared NetworkStateController and calls its clear(). After SUPER_RESULT_TIME the handler
 * notifies the listener, dismisses the overlay and resets it with flush().
 */
package com.valvalio.floatwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.android.sjb.R;
import unnamed.AnalyticsAgent;

public class AnimationEffectView extends FloatWindowDialog {

    /**
     * Milliseconds the result image and text stay up before the handler ends the sequence.
     */
    private static final long SUPER_RESULT_TIME = 1500l;
    /**
     * Milliseconds the ready image stands before the animation replaces it.
     */
    private static final long SUPER_STAND_TIME = 500l;
    private static final int HANDLER_STARTANIMATION = 1;
    private static final int HANDLER_ENDRESULT = 2;
    private ImageView mBottomImageView;
    private ImageView mAnimationImageView;
    private ImageView mResultImageView;
    private ImageView mReadyImageView;
    private TextView mResultTextView;
    private Animation mAnimation;
    private NetworkStateController mController;
    private OnStateChangeListener mListener;

    /**
     * Half the decoded height of the ready drawable, used to center the ready image vertically on
     * the top edge of the bottom image.
     */
    private int mReadyStandOffset;

    public AnimationEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void create() {
        mController = NetworkStateController.getController(getContext());
        mBottomImageView = (ImageView) findViewById(R.id.imageview_bottom);
        mAnimationImageView = (ImageView) findViewById(R.id.imageview_super);
        mResultImageView = (ImageView) findViewById(R.id.imageview_result);
        mResultTextView = (TextView) findViewById(R.id.textview_result);
        // The bitmap is decoded only to read its height and is recycled straight away.
        Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.animation_ready);
        mReadyStandOffset = bp.getHeight() / 2;
        bp.recycle();
        // 获取Animation对象
        mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.floatwindow_anim);
        // 设置完成后停在最后一帧
        mAnimation.setFillAfter(true);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            // fillAfter keeps the last frame drawn, so the image is hidden here before result()
            // shows the outcome.
            public void onAnimationEnd(Animation arg0) {
                mAnimationImageView.setVisibility(View.GONE);
                result();
            }
        });
        // The params from getAnimationLayoutParams make the overlay fill the screen, and flush()
        // then puts the views into their idle state.
        setLayoutParams(getAnimationLayoutParams());
        flush();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns the views to idle: animation stopped and hidden, background cleared, only the bottom
     * image visible and any ready image removed. It runs at create, at the end of each sequence
     * and on every touch-down of the drag window.
     */
    public void flush() {
        mAnimationImageView.clearAnimation();
        mAnimationImageView.setVisibility(View.GONE);
        setBackgroundDrawable(null);
        mBottomImageView.setVisibility(View.VISIBLE);
        mResultImageView.setVisibility(View.GONE);
        mResultTextView.setVisibility(View.GONE);
        clearReadyImageView();
    }

    /**
     * True when y lies below the top edge of the bottom image. With a view height of 1920 and a
     * bottom image of 200, the threshold is 1720, so y = 1800 gives true and y = 1700 gives false.
     * Before layout both heights are 0, so any positive y gives true.
     */
    public boolean wait(float y) {
        return y > (getHeight() - mBottomImageView.getHeight()) ? true : false;
    }

    /**
     * The x and y arguments are ignored and the ready image is centered horizontally. While
     * mReadyImageView is non-null, repeat calls do nothing until the handler starts the animation
     * or flush() runs.
     */
    public void ready(float x, float y) {
        if (mReadyImageView == null) {
            if (mListener != null) {
                mListener.start();
            }
            mReadyImageView = new ImageView(getContext());
            mReadyImageView.setBackgroundResource(R.drawable.animation_ready);
            setBackgroundResource(R.drawable.view_effectbg);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // With a height of 1920, a bottom image of 200 and an offset of 60, the top margin is
            // 1660, so a 120-pixel ready image is centered on the 1720 threshold used by wait().
            layoutParams.topMargin = getHeight() - mBottomImageView.getHeight() - mReadyStandOffset;
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            addView(mReadyImageView, layoutParams);
            mHandler.sendEmptyMessageDelayed(HANDLER_STARTANIMATION, SUPER_STAND_TIME);
        }
    }

    /**
     * Runs from the animation end callback. The count shown is read from the controller before its
     * clear() is called, and the end message is then scheduled.
     */
    private void result() {
    	AnalyticsAgent.onEnvent(this.getContext(), "event_clickFloatWindowAnimation");
    	setBackgroundDrawable(null);
        mBottomImageView.setVisibility(View.GONE);
        mResultTextView.setText("清理隐藏杀手" + mController.getAppListSize() + "个\n系统目前状况良好");
        mController.clear(this.getContext());
        mResultImageView.setVisibility(View.VISIBLE);
        mResultTextView.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(HANDLER_ENDRESULT, SUPER_RESULT_TIME);
    }

    private void clearReadyImageView() {
        if (mReadyImageView != null && mReadyImageView.getParent() != null) {
            removeView(mReadyImageView);
        }
        mReadyImageView = null;
    }

    private void startAnimation() {
        mAnimationImageView.setVisibility(View.VISIBLE);
        mAnimationImageView.startAnimation(mAnimation);
    }
    /**
     * Both messages are handled on the looper of the thread that created this view.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_STARTANIMATION:
                    clearReadyImageView();
                    startAnimation();
                    break;
                case HANDLER_ENDRESULT:
                    // The listener is told first, then dismiss() and flush() hide the overlay and
                    // reset it for the next touch.
                    if (mListener != null) {
                        mListener.end();
                    }
                    dismiss();
                    flush();
                    break;
            }
        }
    };

    /**
     * Returns false without calling super, so key events are neither consumed here nor passed to
     * child views.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    /**
     * Overlay covering the whole screen with a transparent background.
     */
    private WindowManager.LayoutParams getAnimationLayoutParams() {
        // From API 26 on, overlay windows must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE.
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.type = android.os.Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.format = PixelFormat.TRANSPARENT;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        return wmParams;
    }

    /**
     * start() fires when ready() adds the ready image; end() fires after the result has been
     * shown, just before the overlay is dismissed.
     */
    public interface OnStateChangeListener {
        void start();

        void end();
    }
}
