/*
 * Launch screen: it goes full screen, starts the traffic service, and depending on stored flags
 * triggers auto-correct, auto-disconnect and the push notification service. If a carrier is bound,
 * it shows operator and province info and plays a timed icon animation. Otherwise it loads a saved
 * splash image and waits three seconds on a worker thread. Both paths send a message to handler,
 * which runs navigateOnLaunch. That shows a tutorial pager when the stored version code differs
 * from the installed one, and otherwise opens SIM setup or the main screen. Reaching the pager's
 * extra last page saves the version code, so the tutorial is skipped on later launches.
 */
package com.valvalio.android.sjb;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.nettraffic.NetTrafficService;
import com.valvalio.android.sjb.push.PushService;
import com.valvalio.android.sjb.ui.JazzyViewPager;
import com.valvalio.android.sjb.ui.OutlineContainer;

import java.io.File;
import java.io.FileInputStream;

import unnamed.AnalyticsAgent;
import unnamed.AppController;
import unnamed.AppPreferences;
import unnamed.CarrierUtil;
import unnamed.LogUtils;
import unnamed.PreferenceStore;
import unnamed.SimCardInfo;

public class SplashActivity extends Activity {

    private static final String TAG = SplashActivity.class.getSimpleName();
    private RelativeLayout rootView;
    private Bitmap splashBitmap;

    /**
     * Preferences file for the last seen version code; the trailing space is part of the name, so
     * changing it loses the stored version and shows the tutorial again.
     */
    private static final String PREFS_NAME = "loading ";
    private static final String KEY_LOCAL_VERSION = "local_version";

    /**
     * Tutorial images in page order; the pager adds one more page after them, which triggers
     * navigation.
     */
    private static final int[] TIP_IMAGES = new int[] {
        R.drawable.tips1,
        R.drawable.tips2,
        R.drawable.tips3,
        R.drawable.tips4
    };

    private boolean isBound = false;
    /**
     * Created on the main thread, so navigateOnLaunch runs on the UI thread even when the message
     * comes from the timeout thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            navigateOnLaunch();
        }
    };
    private SimCardInfo simManager;
    private AppPreferences sharedPrefs;
    private LinearLayout dotContainer;
    private int currentPage = 0;
    private PreferenceStore userConfig;
    private RelativeLayout splashBindBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // full screen
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // tell application has init.
        AppController.initialized = true;
        sharedPrefs = AppPreferences.getInstance(this);

        setContentView(R.layout.activity_splash_view);
        rootView = (RelativeLayout) findViewById(R.id.main_view);
        
        // add bind background.
        splashBindBg = (RelativeLayout) findViewById(R.id.relayout_splash_bind_bg);
        // Stays hidden unless showOperatorInfo runs on the bound path.
        splashBindBg.setVisibility(View.GONE);

        userConfig = PreferenceStore.getInstance(this);
        simManager = SimCardInfo.getInstance(this);

        startBackgroundServices();

        // Decides both the splash background and which path later sends the navigation message.
        isBound = AppController.isBindCarrier(this);
        chooseSplashBackground();

        scheduleSplashTimeout();
    }

    private void scheduleSplashTimeout() {
        // Only the unbound path uses this timer; the bound path sends its message from the
        // animation callbacks instead.
        if (!isBound) {
            new Thread() {
                public void run() {
                    try {
                        // An interrupted sleep is logged, and the navigation message is still
                        // sent.
                        sleep(3 * 1000);
                    } catch (Exception e) {
                        LogUtils.printThrowable(e);
                    }
                    Message msg = handler.obtainMessage();
                    handler.sendMessage(msg);
                };
            }.start();
        }
    }

    private void startBackgroundServices() {
        Intent netService = new Intent(this, NetTrafficService.class);
        this.startService(netService);

        // start auto correct
        if ("1".equals(userConfig.readUserFlowAutoCorrectStatus())) {
            this.sendBroadcast(new Intent("intent.action.userconfigchange.correct"));
        }

        // start auto disconnect
        if ("1".equals(userConfig.readAutoDisconnectStatus())) {
            this.sendBroadcast(new Intent("intent.action.auto_disconnected_setting_change"));
        }

        // start notify
        if ("1".equals(userConfig.readOpenNotifiBarStatus())) {
            Intent pushService = new Intent(this, PushService.class);
            this.startService(pushService);
        }
    }

    public void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(getIntent()); // a notification's action goes on to MainActivity
        startActivity(intent);
        overridePendingTransition(R.anim.umeng_xp_fade_in, R.anim.umeng_xp_fade_out);
        finish();
    }

    public void startOperatorAndProvinceActivity() {
        Intent intent = new Intent(this, OperatorAndProvinceActivity.class);
        startActivity(intent);
        finish();
    }

    private void chooseSplashBackground() {
        if (isBound) {
            playIconAnimation();
        } else {
            loadSavedSplash();
        }
    }

    private void loadSavedSplash() {
        // The file name comes from stored preferences; if no such file exists, rootView keeps its
        // layout background.
        File splashFile = getFileStreamPath(getSplashImageFileName());
        if (splashFile.exists()) {
            try {
                FileInputStream splashInput = openFileInput(getSplashImageFileName());
                try {
                    splashBitmap = BitmapFactory.decodeStream(splashInput);
                } finally {
                    // Closed in finally so the stream is released even if decoding throws.
                    splashInput.close();
                }
                // A null or zero-sized bitmap, like any exception below, falls back to the bundled
                // splash_bg.
                if (splashBitmap != null && splashBitmap.getHeight() > 0
                        && splashBitmap.getWidth() > 0) {
                    rootView.setBackgroundDrawable(new BitmapDrawable(splashBitmap));
                } else {
                    rootView.setBackgroundResource(R.drawable.splash_bg);
                }
            } catch (Exception e) {
                LogUtils.printThrowable(e);
                rootView.setBackgroundResource(R.drawable.splash_bg);
            }
        }
    }

    private void playIconAnimation() {
        isBound = true;
        final ImageView imageView = (ImageView) findViewById(R.id.imageview_icon);
        final ImageView imageViewAnimation = (ImageView) findViewById(R.id.imageview);
        final Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.floatwindow_anim);
        animation.setFillAfter(true);
        animation.setDuration(1000);
        imageView.setVisibility(View.VISIBLE);
        // Timeline: the static icon shows for 1 s, then the animated view plays for 1 s, and the
        // navigation message is sent at about 2 s.
        imageView.postDelayed(new Runnable() {
            public void run() {
                imageView.setVisibility(View.GONE);
                imageViewAnimation.setVisibility(View.VISIBLE);
                imageViewAnimation.startAnimation(animation);
                imageViewAnimation.postDelayed(new Runnable() {
                    public void run() {
                        Message msg = handler.obtainMessage();
                        handler.sendMessage(msg);
                    }
                }, 1000);
            }
        }, 1000);

        // add show operator and province
        showOperatorInfo();
    }

    private void showOperatorInfo() {
        splashBindBg.setVisibility(View.VISIBLE);
        TextView tv = (TextView) findViewById(R.id.tv_splash_des);
        ImageView ivIcon = (ImageView) findViewById(R.id.iv_splash_icon);
        
        int simId = userConfig.getCurrentSim();
        // Operator and province codes are stored per IMSI, so the current SIM's IMSI is the lookup
        // key.
        String imsi = (SimCardInfo.getInstance(this)).imsis[simId];
        String operatorCode = userConfig.readSimOperatorCode(imsi);
        String provinceCode = userConfig.readSimProvinceCode(imsi);
        String provinceName = CarrierUtil.getProvinceNameByCode(provinceCode);
        String[] operaters = getResources().getStringArray(R.array.operator_labels_simple);
        String desString = operaters[0];
        int iconSrc = R.drawable.icon_cmc;
        // The operator code picks the label index and icon; unmatched codes keep the defaults,
        // label 0 and icon_cmc.
        if ("10086".equals(operatorCode)) {
            desString = operaters[0];
            iconSrc = R.drawable.icon_cmc;
        } else if ("10010".equals(operatorCode)) {
            desString = operaters[1];
            iconSrc = R.drawable.icon_cuc;
        } else if ("10001".equals(operatorCode)) {
            desString = operaters[2];
            iconSrc = R.drawable.icon_ctc;
        }
        // The province name is prefixed to the operator label.
        desString = provinceName + desString;
        ivIcon.setImageResource(iconSrc);
        tv.setText(desString);
    }

    private void navigateOnLaunch() {
        if (isVersionChanged()) {
            // Version changed, clear version date.
            PreferenceStore.getInstance(this).saveVersionDate2("1900-01-01 00:00:00");
            setupTutorialPager();
        } else {
            int simId = userConfig.getCurrentSim();
            // -1 means no current SIM and goes straight to the main screen; a SIM whose IMSI is
            // not yet initialized goes to operator and province setup.
            if (-1 != simId && true != userConfig.isSimInit(simManager.imsis[simId])) {
                // Sim card init
                startOperatorAndProvinceActivity();
            } else {
                // Normal launch
                startMainActivity();
            }
        }
    }

    private String getSplashImageFileName() {
        return userConfig.getLoadPageName();
    }

    /**
     * Initialize the tutorial pager, a simple pager shows on the first launch
     * after upgrade.
     */
    private void setupTutorialPager() {
        final JazzyViewPager pagedView = (JazzyViewPager) findViewById(R.id.pagedview);
        dotContainer = (LinearLayout) findViewById(R.id.dot_on_home_bottom_layout);
        dotContainer.setVisibility(View.VISIBLE);
        pagedView.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);

        pagedView.setVisibility(View.VISIBLE);
        int pageMargin = (int) getResources().getDimension(
                R.dimen.commond_pagedview_margin_width);
        pagedView.setPageMargin(pageMargin);

        // The adapter has TIP_IMAGES.length + 1 pages; the last one is an empty ImageView, and
        // selecting it leaves the splash.
        pagedView.setAdapter(new PagerAdapter() {

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(SplashActivity.this);
                iv.setScaleType(ImageView.ScaleType.CENTER);
                if (position < TIP_IMAGES.length) {
                    iv.setImageResource(TIP_IMAGES[position]);
                }
                container.addView(iv, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

                // Registers the page with JazzyViewPager so destroyItem can find it again by
                // position through findViewFromObject.
                pagedView.setObjectForPosition(iv, position);

                return iv;
            }

            @Override
            public boolean isViewFromObject(View view, Object obj) {
                // JazzyViewPager may wrap pages in an OutlineContainer, so the page's first child
                // is compared instead of the container.
                if (view instanceof OutlineContainer) {
                    return ((OutlineContainer) view).getChildAt(0) == obj;
                } else {
                    return view == obj;
                }
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object obj) {
                container.removeView(pagedView.findViewFromObject(position));
            }

            @Override
            public int getCount() {
                return TIP_IMAGES.length + 1;
            }
        });

        pagedView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // needsSimLogin's result is discarded; the version is saved, then operator and
                // province setup always opens, never the main screen.
                if (position == TIP_IMAGES.length) {
                    needsSimLogin();
                    saveLocalVersion();
                    startOperatorAndProvinceActivity();
                }
                if (position < TIP_IMAGES.length) {
                    // Dots exist only for image pages; the highlight moves from the previously
                    // selected dot to this one, and currentPage remembers it for the next change.
                    if (dotContainer.getChildCount() > position) {
                        dotContainer.getChildAt(currentPage)
                                .setBackgroundResource(R.drawable.bg_selector);
                        dotContainer.getChildAt(position)
                                .setBackgroundResource(R.drawable.bg_selector_h);
                    }
                    currentPage = position;
                }
            }
        });
        int size = TIP_IMAGES.length;
        // Rebuilds one dot per tip image, then highlights the first to match page 0.
        dotContainer.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView imageItem = new ImageView(this);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 10, 0);
            imageItem.setLayoutParams(params);
            imageItem.setTag(i);
            imageItem.setBackgroundResource(R.drawable.bg_selector);
            dotContainer.addView(imageItem);
        }
        if (dotContainer.getChildCount() > 0) {
            dotContainer.getChildAt(0).setBackgroundResource(R.drawable.bg_selector_h);
        }
    }

    /**
     * Test if the application version changed since last launch.
     * 
     * @return if the version changed
     */
    private boolean isVersionChanged() {
        int version = getAppVersionCode();
        SharedPreferences mSharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Defaults to 0 when nothing is stored, so a first launch counts as changed whenever the
        // version code is nonzero.
        int localVersion = mSharedPreferences.getInt(KEY_LOCAL_VERSION, 0);
        if (version != localVersion) {
            return true;
        }
        return false;
    }

    private int getAppVersionCode() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info;
        int version = 0;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            // Stays 0 if the package lookup fails.
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Save the current local version number, while the application changed or
     * first launch.
     */
    private void saveLocalVersion() {
        SharedPreferences mSharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before the activity finishes.
        mSharedPreferences.edit().putInt(KEY_LOCAL_VERSION, getAppVersionCode()).commit();
    }

    private boolean needsSimLogin() {
        int id = PreferenceStore.getInstance(this).getCurrentSim();
        String imsi = SimCardInfo.getInstance(this).imsis[id];
        // True unless the stored login flag for the current SIM's IMSI is true.
        if (true != sharedPrefs.isSimLogin(imsi)) {
            return true;
        }
        return false;
    }

    protected void onResume() {
        AnalyticsAgent.onResume(this);
        super.onResume();
    }

    protected void onPause() {
        AnalyticsAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the decoded splash bitmap, which is only loaded on the unbound path.
        if (splashBitmap != null && !splashBitmap.isRecycled()) {
            splashBitmap.recycle();
        }
    }
}
