/*
 * Floating action panel with navigation buttons and a central clear control. show(x, y) places the
 * panel at the given point, pins it to the right or bottom edge when it would not fit, and sets
 * the center text according to whether the active network is Wi-Fi. The navigation buttons cancel
 * the panel and start the activity chosen in selectedMainTabActivity. Off Wi-Fi, a tap on the
 * clear area starts a two-second rotation plus a worker thread (ClearRunnable) that counts the
 * app-list size down on the center text. When the animation ends it calls timeUp(), which stops
 * the thread and posts HANDLE_FINISH_UP so the handler restores the panel. create() must run
 * before show(), because it binds the views and reads the display size.
 */
package com.valvalio.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.android.sjb.FlowDetailsAnalysisActivity;
import com.valvalio.android.sjb.MainActivity;
import com.valvalio.android.sjb.R;
import unnamed.LogUtils;
import unnamed.CarrierUtil;
import com.ui.settings.SettingsActivity;

public class AppActionDialog extends FloatWindowDialog implements View.OnClickListener {

    private final static String TAG = "AppActionDialog";

    /**
     * Duration of the rotation in milliseconds, and also the target length of the ClearRunnable
     * countdown.
     */
    private final static int CLEAR_TIME = 2000;

    private static final int HANDLE_FINISH_UP = 1;

    // 窗口的宽高
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Integer part of the received speed, truncated, set by showCurrentNetwork().
     */
    private int mCurrentNetworkSpace;

    /**
     * Countdown of the latest clear, or null before the first one. Its running flag tells
     * onClick() and show() whether a clear is still in progress.
     */
    private ClearRunnable mRunnable;

    private RelativeLayout mRelativeLayoutMain;
    private RelativeLayout mRelativeLayoutOperation;
    private RelativeLayout mRelativeLayoutClear;
    private Button mButtonWatch;
    private Button mButtonDetailed;
    private Button mButtonAccout;
    private Button mButtonSetting;
    private Button mButtonBuy;
    private Button mButtonAnalytial;
    private TextView mTextViewCenter;

    private ImageView mImageViewClearNow;

    private RotateAnimation mAnimation;

    private String mMessageClearOkString;
    private String mMessageClearAllString;
    private String mNetworkSpaceUnit;
    private String mNetworkSpcaeToastMessage;

    private NetworkStateController mController;

    public AppActionDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void create() {
        init();
        Display display = mWindowManager.getDefaultDisplay();
        // Display size in pixels, read once at create time; show() compares x against this width.
        mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight();
    }

    @Override
    public void show(int x, int y) {
        super.show();
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) mRelativeLayoutMain.getLayoutParams();
        // An x at or past the screen width pins the panel to the right edge with a zero margin.
        // Any smaller x becomes the left margin, and a negative x is not clamped.
        if (x >= mScreenWidth) {
            l.leftMargin = 0;
            setHorizontalGravity(Gravity.RIGHT);
        } else {
            l.leftMargin = x;
            setHorizontalGravity(Gravity.LEFT);
        }

        // getHeight() is 0 before the first layout, so the bottom check is skipped then. With a
        // view height of 1920, a panel of 600 and y = 1500, the sum is 2100, so the panel is
        // pinned to the bottom. A y of -30 gives a top margin of 0.
        if (getHeight() != 0 && mRelativeLayoutMain.getHeight() + y >= getHeight()) {
            l.topMargin = 0;
            setVerticalGravity(Gravity.BOTTOM);
        } else {
            l.topMargin = y < 0 ? 0 : y;
            setVerticalGravity(Gravity.TOP);
        }

        mRelativeLayoutMain.setLayoutParams(l);
        /********* 检测wifi *********/
        if (currentWifi(getContext())) {
            mTextViewCenter.setText("wifi");
            mTextViewCenter.setEnabled(false);
        } else {
            mTextViewCenter.setText(mMessageClearAllString);
            mTextViewCenter.setEnabled(true);
        }

        // Reopening hides the spinner. If a countdown is still running, it is ended through
        // timeUp(), which stops the worker and queues the finish message.
        mImageViewClearNow.setVisibility(View.GONE);
        if (mRunnable != null && mRunnable.running) {
            mRunnable.timeUp();
        }
        if (!"wifi".equals(mTextViewCenter.getText()))
            mTextViewCenter.setText(mMessageClearAllString);
    }

    private void init() {
        mController = NetworkStateController.getController(getContext());
        mNetworkSpcaeToastMessage = getContext().getResources().getString(R.string.network_space_toast);
        mRelativeLayoutMain = (RelativeLayout) findViewById(R.id.main);
        mRelativeLayoutOperation = (RelativeLayout) findViewById(R.id.relativelayout_secondlayer_operation);
        mRelativeLayoutClear = (RelativeLayout) findViewById(R.id.relativelayout_thirdlayer);
        mButtonWatch = (Button) findViewById(R.id.button_action_watch);
        mButtonDetailed = (Button) findViewById(R.id.button_action_detailed);
        mButtonAccout = (Button) findViewById(R.id.button_action_accout);
        mButtonSetting = (Button) findViewById(R.id.button_action_setting);
        mButtonBuy = (Button) findViewById(R.id.button_action_buy);
        mButtonAnalytial = (Button) findViewById(R.id.button_action_analytical);
        mTextViewCenter = (TextView) findViewById(R.id.textview_center_message);
        mImageViewClearNow = (ImageView) findViewById(R.id.imageview_rota);
        mButtonWatch.setOnClickListener(this);
        mButtonDetailed.setOnClickListener(this);
        mButtonAccout.setOnClickListener(this);
        mButtonSetting.setOnClickListener(this);
        mButtonBuy.setOnClickListener(this);
        mButtonAnalytial.setOnClickListener(this);
        mRelativeLayoutClear.setOnClickListener(this);
        mMessageClearAllString = getResources().getString(R.string.clearall);
        mTextViewCenter.setText(mMessageClearAllString);
        mMessageClearOkString = getResources().getString(R.string.clearok);

        // Rotates 5400 degrees (fifteen full turns) around the image center over CLEAR_TIME,
        // speeding up through the accelerate interpolator.
        mAnimation = new RotateAnimation(0, 1800 * 3, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mAnimation.setDuration(CLEAR_TIME);
        mAnimation.setInterpolator(new AccelerateInterpolator());
        // 开始，结束的动画监听
        mAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Disabling the clear area stops a second tap from starting another clear while
                // the spin runs; the finish handler enables it again.
                mRelativeLayoutClear.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mImageViewClearNow.setVisibility(View.GONE);
                // mRunnable is assigned in clear() before this animation is started, so it is set
                // by the time this runs.
                mRunnable.timeUp();
            }
        });
    }

    public void setOnDetailedClick(View.OnClickListener click_listener) {
        mButtonDetailed.setOnClickListener(click_listener);
    }

    /**
     * Maps a button id to a tab id; an id with no case leaves -1 and nothing is started. The
     * setting tab opens SettingsActivity, and the other tabs open an activity with the tab id
     * passed as the Main_Tab_Activity extra.
     */
    private void selectedMainTabActivity(int action_id) {
        int tabIndex = -1;
        switch (action_id) {
            case R.id.button_action_watch:
                tabIndex = R.id.id_fl1;
                break;
            case R.id.button_action_analytical:
                tabIndex = R.id.id_fl2;
                break;
            case R.id.button_action_buy:
                tabIndex = R.id.id_fl4;
                break;
            case R.id.button_action_accout:
                tabIndex = R.id.id_fl3;
                break;
            case R.id.button_action_setting:
                tabIndex = R.id.id_fl5;
                break;
        }

        if (-1 != tabIndex) {

            if (tabIndex == R.id.id_fl5) {
                Intent intent = new Intent(getContext(), SettingsActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the activity be started from a context that is not
                // an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);

            } else {

                // Analytical opens the flow analysis screen; MainActivity reads its page from
                // "intent_name_startpage" (buy: the bolt-on page, else the home page).
                Intent intent = new Intent(getContext(), tabIndex == R.id.id_fl2 ? FlowDetailsAnalysisActivity.class : MainActivity.class);
                intent.setAction("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("Main_Tab_Activity", tabIndex);
                intent.putExtra("intent_name_startpage", tabIndex == R.id.id_fl4 ? "BoltonFragment" : "HomePageFragment");
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * Each navigation button cancels the panel before starting its activity. On Wi-Fi the clear
     * area only shows the Wi-Fi text; off Wi-Fi, a tap while a countdown is running is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_action_watch:
                cancel();
                selectedMainTabActivity(R.id.button_action_watch);
                break;
            case R.id.button_action_analytical:
                cancel();
                selectedMainTabActivity(R.id.button_action_analytical);
                break;
            case R.id.button_action_buy:
                cancel();
                selectedMainTabActivity(R.id.button_action_buy);
                break;
            case R.id.button_action_accout:
                cancel();
                selectedMainTabActivity(R.id.button_action_accout);
                break;
            case R.id.button_action_setting:
                cancel();
                selectedMainTabActivity(R.id.button_action_setting);
                break;
            case R.id.relativelayout_thirdlayer:
                if (!currentWifi(getContext())) {
                    if (mRunnable != null && mRunnable.running)
                        break;
                    clear();
                } else {
                    mTextViewCenter.setText("wifi");
                }
                break;
        }
    }

    /**
     * Order matters. ClearRunnable reads the app-list size in its constructor, so the countdown
     * starts from the count taken before the controller's clear() is called at the end.
     * clearAnimation() drops any earlier run before the rotation restarts, and the operation layer
     * stays hidden until the finish message arrives.
     */
    private void clear() {
        showCurrentNetwork();
        LogUtils.error(TAG, "current space = " + mCurrentNetworkSpace);
        mTextViewCenter.setText(mController.getAppListSize() + "个");
        mTextViewCenter.setSingleLine(true);
        mRelativeLayoutOperation.setVisibility(View.GONE);
        mImageViewClearNow.setVisibility(View.VISIBLE);
        mRunnable = new ClearRunnable();
        Thread thread = new Thread(mRunnable);
        thread.start();
        mImageViewClearNow.clearAnimation();
        mImageViewClearNow.startAnimation(mAnimation);
        mController.clear(getContext());
    }

    /**
     * Expects the formatted string to end in a two-character unit. For "12.5KB" the unit becomes
     * "KB/s" and the count becomes 12, because the float is truncated toward zero. A string
     * shorter than two characters, or a prefix that is not a number, makes substring or valueOf
     * throw.
     */
    private void showCurrentNetwork() {
        String network_space = CarrierUtil.formatNetworkSpace(mController.getNetworkSpeed_rx(), 0);
        mNetworkSpaceUnit = network_space.substring(network_space.length() - 2, network_space.length()) + "/s";
        mCurrentNetworkSpace = (int) Float
                .valueOf(network_space.substring(0, network_space.length() - 2)).floatValue();
        LogUtils.error(TAG, "current space = " + network_space + " count = " + mCurrentNetworkSpace + " unit = "
                + mNetworkSpaceUnit);
    }

    /**
     * True only when an active network exists and its type is Wi-Fi; with no active network the
     * result is false.
     */
    public static boolean currentWifi(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conn.getActiveNetworkInfo();
        if (null != ni) {
            int state = ni.getType();
            if (state == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else
                return false;
        }
        return false;
    }

    /**
     * On its own thread, counts the displayed number down from the app-list size toward 0 over
     * roughly CLEAR_TIME, until timeUp() clears running.
     */
    private class ClearRunnable implements Runnable {

        /**
         * volatile because timeUp() writes it on the calling thread while the worker loop reads
         * it.
         */
        volatile boolean running = true;
        int network_space = 0;
        int sleep_time = 10;
        int offset = 0;

        public ClearRunnable() {
            super();
            int total_count = mController.getAppListSize();
            network_space = total_count;
            // Step per tick = 10 ms × count / 2000. 600 apps give a step of 3 every 10 ms, which
            // is 200 ticks in about 2 s. Below 200 apps the step truncates to 0, so it becomes 1
            // and the tick is stretched: 50 apps give 1 every 40 ms. 300 apps give a step of 1
            // (1.5 truncated), so 0 would be reached only after about 3 s. With 0 apps the tick
            // stays at 10 ms.
            offset = sleep_time * total_count / CLEAR_TIME;
            if (0 == offset) {
                offset = 1;
                if (network_space == 0) {
                    sleep_time = 10;
                } else {
                    sleep_time = CLEAR_TIME / network_space;
                }
            }
        }

        @Override
        public void run() {
            // The loop keeps ticking at 0 until running is cleared; an interrupt is printed and
            // the loop carries on.
            while (running) {
                network_space = network_space - offset;
                if (network_space <= 0) {
                    network_space = 0;
                }
                // Views must not be touched from the worker, so each value is posted to the text
                // view. The posted code reads the field when it runs, which may be a later value
                // than the one just computed.
                mTextViewCenter.post(new Runnable() {

                    @Override
                    public void run() {
                        mTextViewCenter.setText(network_space + "个");
                    }
                });

                try {
                    Thread.sleep(sleep_time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        }

        /**
         * Called from both the animation end and show(); each call queues one finish message.
         */
        public void timeUp() {
            running = false;
            mHandler.sendEmptyMessage(HANDLE_FINISH_UP);
        }
    }

    /**
     * Runs on the looper of the thread that created the panel. It restores multi-line text, shows
     * the clear-ok string, re-enables the clear area and shows the operation layer that clear()
     * hid.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case HANDLE_FINISH_UP:
                    mTextViewCenter.setSingleLine(false);
                    mTextViewCenter.setText(mMessageClearOkString);
                    mRelativeLayoutClear.setEnabled(true);
                    mRelativeLayoutOperation.setVisibility(View.VISIBLE);
                    break;
            }
        };
    };

}
