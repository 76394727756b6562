/*
 * Shows the current SIM's monthly data usage for one selected package: used and remaining
 * megabytes, plus a water level set to the remaining share. Package quotas come from the traffic
 * service binder. They are filtered by SIM into packageMap, keyed by package type, and the slot
 * chosen on the sliding selector pad picks currentPackage. A pull-to-refresh or a pending flag
 * starts a data check. Its status is posted to messageHandler as what=0, the final result arrives
 * through checkCallback as what=2, and what=1 redraws the numbers once the water animation ends.
 * Sliding-menu, pull and scroll callbacks pause the water surface while something moves and
 * restore it afterwards.
 */
package com.valvalio.android.sjb;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvalio.nettraffic.NetTrafficService;
import com.valvalio.android.sjb.nettraffic.SmsTrafficChecker;
import com.valvalio.android.sjb.nettraffic.TrafficStats2;
import com.valvalio.android.sjb.nettraffic.TrafficStats2.PackageQuota;
import com.valvalio.android.sjb.ui.DialogHelper;
import com.valvalio.android.sjb.ui.NumberBeatTextView;
import com.valvalio.android.sjb.ui.PullToRefreshBase;
import com.valvalio.android.sjb.ui.PullToRefreshScrollView;
import com.valvalio.android.sjb.ui.RefreshLoadingLayout;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.SlidingMenu.OnCloseListener;
import com.slidingmenu.lib.SlidingMenu.OnClosedListener;
import com.slidingmenu.lib.SlidingMenu.OnOpenListener;
import com.slidingmenu.lib.SlidingMenu.OnOpenedListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AnalyticsAgent;
import unnamed.AppController;
import unnamed.AppPreferences;
import unnamed.CarrierUtil;
import unnamed.LogUtils;
import unnamed.PreferenceStore;
import unnamed.SimCardInfo;
import unnamed.TimeUtils;

public class HomePageFragment extends Fragment implements OnClickListener, BinderChangeListener,
        PullToRefreshBase.OnPullEventListener<ScrollView>, PullToRefreshBase.OnRefreshListener<ScrollView>,
        PullToRefreshBase.OnRefreshEndScrollListener,
        OnCloseListener, OnClosedListener, OnOpenListener, OnOpenedListener {

    public static final String TAG = "HomePageFragment";
    private ImageView messageMark;
    private ImageButton rightButton;
    private RelativeLayout leftButton;
    private ImageButton protectButton;
    private TrafficStats2.PackageQuota currentPackage;
    private SlidingMenu slidingMenu;
    private PullToRefreshScrollView pullRefresh;
    private View rootView;
    private FlowWaterSurfaceView waterSurface;
    private NumberBeatTextView usedTextView;
    private NumberBeatTextView unusedTextView;
    private NetTrafficService.TrafficBinder trafficBinder;
    private PreferenceStore dataManager;
    private TextView guideText;
    private RelativeLayout guidePullDownLayout;
    private ImageView guideDownIcon;
    private ImageView homeGuideView;
    private RelativeLayout usedLayout;
    private RelativeLayout unusedTitleLayout;
    private ImageView bottleImage;
    private ViewGroup selectorPad;
    private ViewGroup touchMask;
    private ImageView selectorToggler;
    /**
     * Four slot views; selectedIndex and previousIndex index into this array, so both must stay in
     * 0..3.
     */
    private ImageView[] selectors = new ImageView[4];
    /**
     * Slot currently checked; previousIndex holds the slot checked before the last change so its
     * check mark can be cleared.
     */
    private int selectedIndex = 0;
    private int previousIndex = 0;
    /**
     * Pad's resting Y, captured from selectorPad.getTop() on the first toggler click; 0 means it
     * has not been captured yet.
     */
    private float padClosedY = 0.0F;
    private int animDuration = 200;
    private boolean selectorOpen = false;
    /**
     * Filled by loadPackages with the current SIM's packages only; a later entry of the same type
     * replaces an earlier one.
     */
    private Map<Integer, TrafficStats2.PackageQuota> packageMap = new HashMap<Integer, PackageQuota>();
    private RotateAnimation refreshRotateAnim;
    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int STATE_DONE = 2;
    /**
     * Interval in seconds, compared in onRefresh with the seconds since the last check; 5 * 60
     * gives 300 seconds.
     */
    private static final long MIN_CHECK_INTERVAL = 5 * 60;
    private static final long MIN_CHECK_INTERVAL_ALT = 5 * 60;
    /**
     * Set through setPendingCheck and consumed, then cleared, by checkDataIfPending on the next
     * onResume.
     */
    private boolean checkPending = false;
    /**
     * When true and the SIM has a recorded check time, updateUsage plays startCreateAnimation
     * instead of setting the numbers directly.
     */
    private boolean checkOnceAgain = false;

    /**
     * Built with the no-argument Handler constructor, so messages run on the Looper of the thread
     * that created the fragment. what=0 shows a check's start status and ends the pull spinner,
     * what=1 redraws the usage numbers, and what=2 shows a finished check's result.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    showCheckStatus(msg.arg1);
                    pullRefresh.onRefreshComplete();
                    break;

                case 1:
                    refreshUsageText();
                    break;

                case 2:
                    showCheckResult(msg.arg1);
                    break;

                default:
                    break;
            }
        };
    };

    SmsTrafficChecker.CheckCallback checkCallback = new SmsTrafficChecker.CheckCallback() {

        @Override
        public void onCheckJobFinished(int status) {
            // onCheckJobFinished only forwards the status as a what=2 message, so showCheckResult
            // does its view work on the handler's thread and not on the caller's thread.
            Message msg = messageHandler.obtainMessage();
            msg.arg1 = status;
            msg.what = 2;
            messageHandler.sendMessage(msg);
        }
    };

    public void flagOnceAgain(boolean isCreate) {
        // Nothing in this class resets the flag, so it keeps affecting every later updateUsage
        // until it is set to false again.
        checkOnceAgain = isCreate;
    }

    public void setPendingCheck(boolean pendingCheck) {
        this.checkPending = pendingCheck;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // dataManager has to be set before initViews, because initViews ends in onBinderChange,
        // which reads the current SIM from it.
        dataManager = PreferenceStore.getInstance(getActivity());
        View mainView = inflater.inflate(R.layout.fragment_homepage, null);
        // rootView has to be assigned before initViews, since initTitleBar and the guide lookup
        // search rootView rather than the passed view.
        rootView = mainView;
        initViews(mainView);

        return mainView;
    }

    private void initViews(View main) {
        initTitleBar();
        waterSurface = (FlowWaterSurfaceView)main.findViewById(R.id.surfaceview_bottle);
        // The water stays hidden until initHomeGuide finds the guide already dismissed, or until
        // the user taps the guide away.
        waterSurface.setVisibility(View.INVISIBLE);
        usedTextView = (NumberBeatTextView)main.findViewById(R.id.textview_use);
        unusedTextView = (NumberBeatTextView)main.findViewById(R.id.textview_unused);
        pullRefresh = (PullToRefreshScrollView)main.findViewById(R.id.pullview_refresh);
        usedLayout = (RelativeLayout)main.findViewById(R.id.relativelayout_used);
        unusedTitleLayout = (RelativeLayout)main.findViewById(R.id.relativelayout_unusedtitle);
        bottleImage = (ImageView)main.findViewById(R.id.imageview_image);

        initPullRefresh();

        waterSurface.setOnClickListener(this);
        main.findViewById(R.id.relativelayout_used).setOnClickListener(this);
        main.findViewById(R.id.relativelayout_unusedtitle).setOnClickListener(this);

        homeGuideView = (ImageView)rootView.findViewById(R.id.iv_home_guide);
        main.findViewById(R.id.iv_line).setVisibility(View.INVISIBLE);

        if (AppController.getInstance().trafficFont != null) {
            usedTextView.setTypeface(AppController.getInstance().trafficFont);
            unusedTextView.setTypeface(AppController.getInstance().trafficFont);
        }

        guidePullDownLayout = (RelativeLayout)main.findViewById(R.id.guide_pull_down);
        guideDownIcon = (ImageView)main.findViewById(R.id.iv_guide_down_icon);
        guideText = (TextView)main.findViewById(R.id.tv_guide);
        // Goes from 360 to 0 degrees about the view's centre, so it turns counter-clockwise once
        // every 500 ms without end, at a steady speed. showCheckStatus runs it on the guide icon
        // while a check is in progress.
        refreshRotateAnim = new RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        refreshRotateAnim.setInterpolator(new LinearInterpolator());
        refreshRotateAnim.setRepeatCount(Animation.INFINITE);
        refreshRotateAnim.setDuration(500);
        refreshRotateAnim.setFillAfter(true);

        selectorPad = (ViewGroup)main.findViewById(R.id.pkg_selector_pad);
        touchMask = (ViewGroup)main.findViewById(R.id.touch_mask);

        initSelectorPad();
        initHomeGuide();

        // Runs last among the view setup, because loadPackages and updateUsage touch the views
        // found above. The host activity must be a MainActivity for this cast and the menu lookup
        // below.
        onBinderChange(((MainActivity)getActivity()).trafficBinder);

        slidingMenu = ((MainActivity)getActivity()).getmMenu();
        slidingMenu.setOnOpenedListener(this);
        slidingMenu.setOnOpenListener(this);
        slidingMenu.setOnClosedListener(this);
        slidingMenu.setOnCloseListener(this);

        pullRefresh.setOnPullEventListener(this);
        pullRefresh.setRefreshEndScrollListener(this);
    }

    private void initTitleBar() {
        messageMark = (ImageView)rootView.findViewById(R.id.iv_message_mark);
        leftButton = (RelativeLayout)rootView.findViewById(R.id.left_button);
        rightButton = (ImageButton)rootView.findViewById(R.id.commond_imagebutton_title_Rightbutton);
        protectButton = (ImageButton)rootView.findViewById(R.id.commond_imagebutton_title_protect_button);
        protectButton.setImageResource(R.drawable.menubutton_find_h);

        protectButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    private void initPullRefresh() {
        // Only a pull down from the top of the scroll view can start a refresh.
        pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        Resources resource = getResources();
        RefreshLoadingLayout loadingLayout = pullRefresh.getLoadingLayoutProxy();

        loadingLayout.setPullLabel(resource.getString(R.string.homepage_refresh_pull));
        loadingLayout.setRefreshingLabel(resource.getString(R.string.homepage_refresh_refreshing));
        loadingLayout.setReleaseLabel(resource.getString(R.string.homepage_refresh_release));

        pullRefresh.setOnRefreshListener(this);
        String time = AppController.getInstance().getCorrectionTimeString(getActivity());
        loadingLayout.setLastUpdatedLabel(time);
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume");

        if (waterSurface != null) {
            waterSurface.resume();
        }

        // loadPackages must come before updateTitle and updateUsage, since both read the
        // currentPackage it selects. restoreSelector follows so a slot saved for a different SIM
        // animates into place, and any pending check starts last.
        this.loadPackages();
        this.updateTitle();
        this.updateProtectButton();
        this.openSmsParseResult();
        this.updateUsage();
        this.restoreSelector();
        this.checkDataIfPending();

        AnalyticsAgent.onResume(getActivity());
        AnalyticsAgent.onPageStart(TAG);
        this.updateMessageMark();
        super.onResume();
    }

    private void updateTitle() {
        String titleString = getTitleText();
        TextView tvTitle = (TextView)rootView.findViewById(R.id.commond_textview_title_name);
        tvTitle.setText(titleString);
    }

    private String getTitleText() {
        String titleString = getString(R.string.homepage_name);
        // Starts from the package name, or the default page name when no package is selected, then
        // adds a card suffix only for SIM ids 0 and 1 when a SIM is present.
        if (this.currentPackage != null) {
            titleString = this.currentPackage.name;
        }

        if (AppController.simPresent) {
            int simId = dataManager.getCurrentSim();
            switch (simId) {
                case 0:
                    titleString += getString(R.string.homepage_name_card1_title);
                    break;

                case 1:
                    titleString += getString(R.string.homepage_name_card2_title);
                    break;

                default:
                    break;
            }
        }

        return titleString;
    }

    private void updateProtectButton() {
        // A score of 75 or more gets the high icon and 74 or less gets the low one.
        if (dataManager.getScore() >= 75) {
            rightButton.setImageResource(R.drawable.button_bg_protect_high);
        } else {
            rightButton.setImageResource(R.drawable.button_bg_protect_low);
        }
    }

    /**
     * 信息提醒小红点
     */
    private void updateMessageMark() {
        MainActivity activity = (MainActivity)getActivity();
        // When the fragment is detached getActivity() returns null, so the mark is hidden and the
        // menu count is left untouched.
        if (activity != null && activity.getNumUnReadMessage() != 0) {
            messageMark.setVisibility(View.VISIBLE);
        } else {
            messageMark.setVisibility(View.INVISIBLE);
        }

        if (activity != null) {
            activity.getmMenu().setMessageCount(activity.getNumUnReadMessage());
        }
    }

    private void openSmsParseResult() {
        Context context = getActivity();
        int updateMode = AppPreferences.getInstance(context).getGprsReceiverSetMode();
        long value = AppPreferences.getInstance(context).getGprsReceiverSetValue();
        // A non-zero mode stored in preferences opens SmsParseResultActivity with the mode and
        // value. This method only reads the mode, so it is checked again on every resume.
        if (updateMode != 0) {
            Intent intentt = new Intent(context, SmsParseResultActivity.class);
            intentt.putExtra("SMS_UPDATEUI_MODE", updateMode);
            intentt.putExtra("SMS_UPDATEUI_VALUE", value);
            intentt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentt);
        }
    }

    @Override
    public void onStop() {
        Log.e(TAG, "onStop");
        // Pairs with waterSurface.resume() in onResume.
        waterSurface.stop();
        super.onStop();
    }

    private void loadPackages() {
        // With no binder yet, the map and currentPackage keep their previous contents.
        if (trafficBinder != null) {
            packageMap.clear();
            int simId = dataManager.getCurrentSim();
            List<PackageQuota> packageInfos = trafficBinder.getAllPackageUsedData();
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageQuota packageInfo = packageInfos.get(i);

                // Only the current SIM's packages are kept. Each one is given a display name by
                // type, and any type other than 0, 1 or 2 gets the basic package name. The shorter
                // names are used when AppController.simPresent is true, which is also when
                // getTitleText adds a card suffix.
                if (packageInfo.simId == simId) {
                    if (packageInfo.type == 0) {
                        packageInfo.name = AppController.simPresent ? getString(R.string.short_basic_package_name)
                                : getString(R.string.basic_package_name);
                    } else if (1 == packageInfo.type) {
                        packageInfo.name = AppController.simPresent ? getString(R.string.short_freetime_package_name)
                                : getString(R.string.freetime_package_name);
                    } else if (2 == packageInfo.type) {
                        packageInfo.name = AppController.simPresent ? getString(R.string.short_local_package_name)
                                : getString(R.string.local_package_name);
                    } else {
                        packageInfo.name = AppController.simPresent ? getString(R.string.short_basic_package_name)
                                : getString(R.string.basic_package_name);
                    }

                    LogUtils.debug(
                            TAG,
                            String.format("load: name=%s, type=%d, simId=%d, total=%d, used=%d",
                                    packageInfo.name, packageInfo.type, packageInfo.simId, packageInfo.month_amound,
                                    packageInfo.month_used));

                    packageMap.put(packageInfo.type, packageInfo);
                }
            }

            // Picks currentPackage again, because the rebuilt map may no longer hold the previous
            // package.
            selectCurrentPackage();
        }
    }

    private void selectCurrentPackage() {
        // packageMap is keyed by package type: each slot shows the package of its type (the second
        // slot the local one when there is no free-time package).
        if (!packageMap.isEmpty()) {
            if (selectedIndex == 0) {
                currentPackage = packageMap.get(0);
            } else if (1 == selectedIndex) {
                if (packageMap.get(1) != null) {
                    currentPackage = packageMap.get(1);
                } else if (packageMap.get(2) != null) {
                    currentPackage = packageMap.get(2);
                } else {
                    currentPackage = null;
                }
            } else if (2 == selectedIndex) {
                // For example, with types 0 and 1 loaded, slot 2 finds no type 2 here and falls
                // back to type 0 below.
                currentPackage = packageMap.get(2);
            } else if (3 == selectedIndex) {
                currentPackage = packageMap.get(3);
            }
        } else {
            currentPackage = packageMap.get(0);
        }

        // Index 1 clears currentPackage when neither type 1 nor type 2 is present, and a null is
        // then replaced by type 0. With an empty map it stays null.
        if (currentPackage == null) {
            currentPackage = packageMap.get(0);
        }
    }

    private void updateUsage() {
        if (trafficBinder != null) {
            int simId = dataManager.getCurrentSim();
            // The last check time is kept per SIM under the SIM id as a string key; 0 means this
            // SIM has never been checked.
            long lastCheckTime = AppPreferences.getInstance(getActivity()).getGPRS_UPDATE_TIME(
                    simId + "");
            if (checkOnceAgain && 0 < lastCheckTime) {
                // startCreateAnimation does nothing while the guide image is visible, so the guide
                // is hidden first to let the animation run.
                if (homeGuideView.getVisibility() == View.VISIBLE) {
                    homeGuideView.setVisibility(View.GONE);
                }

                startCreateAnimation();
            } else {
                float used = 0; // 已经使用 单位为M
                float total = 0; // 总量 单位为M
                if (currentPackage != null) {
                    used = currentPackage.month_used / (1024f * 1024f);
                }
                if (currentPackage != null) {
                    total = currentPackage.month_amound / (1024f * 1024f);
                }

                // Recomputes the numbers from currentPackage itself; the used and total locals
                // above serve only the water level below.
                refreshUsageText();

                // An unchecked SIM puts the water into its uncorrected state with no level.
                // Otherwise the level is the remaining fraction: a 1024 MB total with 256 MB used
                // gives (1024 - 256) / 1024 = 0.75. A zero total gives 0, avoiding a division by
                // zero.
                if (0 == lastCheckTime) {
                    waterSurface.correct(false);
                } else {
                    waterSurface.correct(true);
                    waterSurface.setWaterPer((total != 0) ? (total - used) / total : 0);
                }

                selectorPad.setVisibility(View.VISIBLE);
            }

            if (dataManager.hasShownPullguide()) {
                guidePullDownLayout.setVisibility(View.GONE);
            } else {
                // The guide is rewritten only when it isn't already showing the pull-down text.
                // This resets the icon and stops any refresh rotation left running on it.
                if (true != guideText.getText().toString()
                        .equalsIgnoreCase(getActivity().getString(R.string.homepage_guide_pull_down))) {
                    guideText.setText(R.string.homepage_guide_pull_down);
                    guideDownIcon.setImageResource(R.drawable.guide_down);
                    guideDownIcon.clearAnimation();
                    guidePullDownLayout.setVisibility(View.VISIBLE);
                }
            }

            String timeDisplay = AppController.getInstance().getCorrectionTimeString(getActivity());
            pullRefresh.getLoadingLayoutProxy().setLastUpdatedLabel(timeDisplay);
        }
    }

    private void refreshUsageText() {
        float used = 0; // 已经使用 单位为M
        float total = 0; // 总量 单位为M
        float unUsed = 0;

        if (currentPackage != null) {
            // Bytes become megabytes by dividing by 1024 * 1024 = 1048576, so 52428800 bytes shows
            // as 50.0. The remaining value is negative whenever used exceeds the total.
            used = currentPackage.month_used / (1024f * 1024f);
        }

        if (currentPackage != null) {
            total = currentPackage.month_amound / (1024f * 1024f);
        }
        unUsed = total - used;

        usedTextView.beatNumber(CarrierUtil.getFloatFormate(used, 1));// 小数点后最终保留1位

        unusedTextView.beatNumber(CarrierUtil.getFloatFormate(unUsed, 1));
    }

    @Override
    public void onBinderChange(NetTrafficService.TrafficBinder binder) {
        // A null binder is accepted; loadPackages and updateUsage then skip their work.
        trafficBinder = binder;
        loadPackages();
        updateUsage();
    }

    @Override
    public void onClick(View v) {
        // While the pad is open, a click on any view other than the pad only closes the pad and
        // the click's own action is dropped. The slot and toggler views have their own listeners
        // and don't come through here.
        if (R.id.pkg_selector_pad != v.getId() && selectorOpen) {
            closeSelectorPad();
        } else {
            handleClick(v);
        }
    }

    private void openSelectorPad() {
        if (!selectorOpen) {
            selectorOpen = true;
            selectorToggler.setImageResource(R.drawable.close_pad);

            // Moves the pad so its bottom lines up with the bottom of the refresh view; an 800 px
            // view and a 200 px pad give y = 600 in the parent's coordinates.
            float yMoveTo = pullRefresh.getHeight() - selectorPad.getHeight();
            ViewPropertyAnimator.animate(selectorPad).setDuration(animDuration).x(0).y(yMoveTo).start();
        }
    }

    private void closeSelectorPad() {
        if (selectorOpen) {
            selectorOpen = false;
            selectorToggler.setImageResource(R.drawable.open_pad);

            // Returns to the Y recorded by the toggler's first click, so the toggler must have run
            // before the pad can close to the right place.
            ViewPropertyAnimator.animate(selectorPad).setDuration(animDuration).x(0).y(padClosedY).start();
        }
    }

    private void handleClick(View targetView) {
        // Routes the title-bar buttons, the bottle and the two usage areas to their screens,
        // logging an analytics event for each except the menu toggle.
        switch (targetView.getId()) {
            case R.id.commond_imagebutton_title_Rightbutton:
                startActivity(new Intent(getActivity(), ProtectActivity.class));
                AnalyticsAgent.onEnvent(getActivity(), "event_clickProtectTraffic");
                break;

            case R.id.left_button:
                ((MainActivity)getActivity()).toggleMenu();
                break;

            case R.id.commond_imagebutton_title_protect_button:
                startActivity(new Intent(getActivity(), FindActivity.class));
                AnalyticsAgent.onEnvent(getActivity(), "event_menu_find");

                break;

            case R.id.surfaceview_bottle:
                AnalyticsAgent.onEnvent(getActivity(), "event_onClickFlowDetail");
                openFlowDetail();
                break;

            case R.id.relativelayout_used:
                AnalyticsAgent.onEnvent(getActivity(), "event_home_flow_sort");
                openFlowEstimate(false);
                break;

            case R.id.relativelayout_unusedtitle:
                AnalyticsAgent.onEnvent(getActivity(), "event_home_bolton_flow");
                ((MainActivity)getActivity()).startActivity(new Intent(getActivity(), BoltonActivity.class));
                break;

            default:
                break;
        }
    }

    private void onSelectorChanged() {
        // Does nothing when the slot hasn't changed. Otherwise it moves the check mark, picks the
        // slot's colour, selects the matching package and animates to it.
        if (selectedIndex != previousIndex) {
            selectors[previousIndex].setImageDrawable(null);
            selectors[selectedIndex].setImageResource(R.drawable.check);

            int colorResourceId = R.color._1st_package;
            if (selectedIndex == 0) {
                colorResourceId = R.color._1st_package;
            } else if (1 == selectedIndex) {
                colorResourceId = R.color._2nd_package;
            } else if (2 == selectedIndex) {
                colorResourceId = R.color._3rd_package;
            } else if (3 == selectedIndex) {
                colorResourceId = R.color._4th_package;
            }

            selectCurrentPackage();

            // Raw byte counts are passed here, unlike the megabytes used elsewhere; only the
            // used-to-total ratio reaches the water, so the unit doesn't matter.
            float used = currentPackage != null ? currentPackage.month_used : 0;
            float total = currentPackage != null ? currentPackage.month_amound : 0;
            playUsageAnimation(total, used, colorResourceId);
        }
    }

    private void playUsageAnimation(float total, float used, int colorResourceId) {
        AnimationSet usedAnimationSet = new AnimationSet(false);
        usedAnimationSet.addAnimation(createFadeAnimation(500));
        usedAnimationSet.addAnimation(createSlideAnimation());
        usedAnimationSet.setFillAfter(true);
        // Setting the set's duration also sets each child's, so both the fade and the slide run
        // for 1000 ms, overriding the 500 ms they were built with.
        usedAnimationSet.setDuration(1000);
        usedLayout.startAnimation(usedAnimationSet);

        AnimationSet unusedAnimationSet = new AnimationSet(false);
        unusedAnimationSet.addAnimation(createFadeAnimation(500));
        unusedAnimationSet.addAnimation(createSlideAnimation());
        unusedAnimationSet.setFillAfter(true);
        unusedAnimationSet.setDuration(1000);
        unusedTitleLayout.startAnimation(unusedAnimationSet);

        waterSurface.setVisibility(View.VISIBLE);
        waterSurface.setWaterColor(this.getResources().getColor(colorResourceId));
        // The usage numbers are redrawn only after the water animation ends, through a what=1
        // message, so they change after the water settles.
        waterSurface.setWaterStateListener(new FlowWaterSurfaceView.WaterStateListener() {

            @Override
            public void onWaterAnimationEnd() {
                messageHandler.sendEmptyMessage(1);
            }
        });

        int simId = dataManager.getCurrentSim();
        long lastCheckTime = AppPreferences.getInstance(getActivity()).getGPRS_UPDATE_TIME(
                simId + "");
        // Same rule as updateUsage: an unchecked SIM gets no level, and otherwise the remaining
        // share is animated, with 0 for a zero total.
        if (0 == lastCheckTime) {
            waterSurface.correct(false);
        } else {
            waterSurface.correct(true);
            waterSurface.refreshWater((total == 0) ? 0 : (total - used) / total);
        }

        // The title and icon depend on currentPackage, which onSelectorChanged has just changed.
        updateTitle();
        updateProtectButton();
    }

    private void openFlowDetail() {
        Intent intent = new Intent(getActivity(), FlowDetailsAnalysisActivity.class);
        startActivity(intent);
    }

    private void openFlowEstimate(boolean isHide) {
        Intent intent = new Intent(getActivity(), FlowEstimateActivity.class);
        // The estimate screen gets FLOW_SORT_TYPE 1 when isHide is true and 0 otherwise; the only
        // call here passes false.
        if (isHide) {
            intent.putExtra("FLOW_SORT_TYPE", 1);
        } else {
            intent.putExtra("FLOW_SORT_TYPE", 0);
        }

        startActivity(intent);
    }

    private void checkDataIfPending() {
        // The flag is cleared before the check so it runs once per request. Unlike onRefresh,
        // checkData runs here on the calling thread, which is the thread of onResume. Its
        // immediate status is posted as what=0.
        if (true == this.checkPending) {
            this.checkPending = false;
            Message msg = messageHandler.obtainMessage();
            int status = AppController.getInstance().checkData(getActivity(), this.checkCallback);
            msg.arg1 = status;
            msg.what = 0;
            messageHandler.sendMessage(msg);
        }
    }

    private void initSelectorPad() {
        // The mask consumes a touch only while the pad is open, closing the pad; when the pad is
        // closed it returns false so touches pass through to the views below.
        touchMask.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean block = selectorOpen;

                if (selectorOpen) {
                    closeSelectorPad();
                }

                return block;
            }
        });

        selectors[0] = (ImageView)selectorPad.findViewById(R.id._1st_selector);
        selectors[0].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Slot taps count only while the pad is open. The choice is saved for the current
                // SIM before onSelectorChanged reads it.
                if (selectorOpen) {
                    previousIndex = selectedIndex;
                    selectedIndex = 0;
                    dataManager.saveCurrentSelectorId(dataManager.getCurrentSim(), selectedIndex);
                    onSelectorChanged();
                }
            }
        });

        selectors[1] = (ImageView)selectorPad.findViewById(R.id._2nd_selector);
        selectors[1].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectorOpen) {
                    previousIndex = selectedIndex;
                    selectedIndex = 1;
                    dataManager.saveCurrentSelectorId(dataManager.getCurrentSim(), selectedIndex);
                    onSelectorChanged();
                }
            }
        });
        selectors[2] = (ImageView)selectorPad.findViewById(R.id._3rd_selector);
        selectors[2].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectorOpen) {
                    previousIndex = selectedIndex;
                    selectedIndex = 2;
                    dataManager.saveCurrentSelectorId(dataManager.getCurrentSim(), selectedIndex);
                    onSelectorChanged();
                }
            }
        });

        selectors[3] = (ImageView)selectorPad.findViewById(R.id._4th_selector);
        selectors[3].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectorOpen) {
                    previousIndex = selectedIndex;
                    selectedIndex = 3;
                    dataManager.saveCurrentSelectorId(dataManager.getCurrentSim(), selectedIndex);
                    onSelectorChanged();
                }
            }
        });

        selectorToggler = (ImageView)selectorPad.findViewById(R.id.pkg_selector_toggler);
        selectorToggler.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pad's layout top is captured on the first tap, before any animation moves
                // it. A top of exactly 0 is simply read again on each tap, with the same result.
                if (0 == padClosedY) {
                    padClosedY = selectorPad.getTop();
                }

                if (false == selectorOpen) {
                    openSelectorPad();
                } else {
                    closeSelectorPad();
                }
            }
        });
    }

    private void restoreSelector() {
        if (selectorPad != null) {
            previousIndex = selectedIndex;
            // The saved slot for the current SIM is read back and the check marks are set
            // directly. onSelectorChanged then animates only if the slot differs, for example
            // after switching SIM.
            selectedIndex = dataManager.readCurrentSelectorId(dataManager.getCurrentSim());
            selectors[previousIndex].setImageDrawable(null);
            selectors[selectedIndex].setImageResource(R.drawable.check);
            onSelectorChanged();
        }
    }

    /**
     * 显示首页引导图片
     */
    public void initHomeGuide() {
        final AppPreferences sharedPrefrence = AppPreferences.getInstance(getActivity());
        boolean isSaveHomeGuide = sharedPrefrence.isHomeGuide();

        // The guide image covers the water until it is tapped once; the tap stores that it was
        // seen and shows the water.
        if (!isSaveHomeGuide) {
            homeGuideView.setVisibility(View.VISIBLE);
            homeGuideView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    homeGuideView.setVisibility(View.GONE);
                    sharedPrefrence.setHomeGuide(true);
                    waterSurface.setVisibility(View.VISIBLE);
                }
            });
        } else {
            waterSurface.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        Log.e(TAG, "onPause");
        AnalyticsAgent.onPause(getActivity());
        AnalyticsAgent.onPageEnd(TAG);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        int simId = dataManager.getCurrentSim();
        // A check needs an IMSI for the current SIM; without one, a toast asks for a SIM card to
        // be inserted and the refresh is ended.
        if (!TextUtils.isEmpty(SimCardInfo.getInstance(getActivity().getApplicationContext()).imsis[simId])) {
            boolean canCheck;
            long lastCheckTime = 0;

            try {
                lastCheckTime = AppPreferences.getInstance(getActivity()).getGPRS_UPDATE_TIME(simId + "");
            } catch (NumberFormatException e) {

            }

            // Milliseconds since the last check, turned into seconds. A SIM never checked has time
            // 0, so the difference is huge and a check is allowed. A check 200 seconds ago is
            // below the 300-second interval and is refused with a toast.
            long duringTime = (System.currentTimeMillis() - lastCheckTime) / 1000;

            if (AppController.isBindCarrier(getActivity())) {
                canCheck = duringTime > MIN_CHECK_INTERVAL ? true : false;
            } else {
                canCheck = duringTime > MIN_CHECK_INTERVAL_ALT ? true : false;
            }

            if (canCheck) {
                AnalyticsAgent.onEnvent(getActivity(), "event_clickCorrectionSms");

                // checkData runs on a new thread. Its status goes back through messageHandler as
                // what=0, which also ends the pull spinner.
                new Thread(new Runnable() {
                    public void run() {
                        Message msg = messageHandler.obtainMessage();
                        int status = AppController.getInstance().checkData(getActivity(), checkCallback);
                        msg.arg1 = status;
                        msg.what = 0;
                        messageHandler.sendMessage(msg);
                    }
                }).start();
            } else {
                DialogHelper.showToast(getActivity(), getString(R.string.homepage_refresh_too_frequently));
                // The spinner has to be ended here by hand, since no message will arrive to end
                // it.
                refreshView.onRefreshComplete();
            }
        } else {
            // The toast asks for a SIM card to be inserted. When AppController.simPresent is true
            // it also names the slot, taken from simCodes for the current SIM.
            String msg = String.format(
                    "请%s插入sim卡",
                    !AppController.simPresent ? "" : String.format("在卡槽%d中",
                            SimCardInfo.getInstance(getActivity()).simCodes[simId]));
            DialogHelper.showToast(getActivity(), msg);
            refreshView.onRefreshComplete();
        }

        // The first pull marks the pull guide as seen, whatever the outcome. It hides the guide
        // only while the guide still shows the pull-down text, not the refreshing text.
        if (!dataManager.hasShownPullguide()) {
            dataManager.setHasShownPullguide(true);

            if (true == guideText.getText().toString()
                    .equalsIgnoreCase(getActivity().getString(R.string.homepage_guide_pull_down))) {
                guidePullDownLayout.setVisibility(View.GONE);
            }
        }
    }

    public void startCreateAnimation() {
        // Skipped while the guide image is showing. Otherwise it hides the numbers and water and
        // fades the static bottle image in over 1000 ms. When the fade ends, it swaps in the live
        // water filled to the remaining share, slides the numbers in and shows the selector pad.
        if (homeGuideView.getVisibility() != View.VISIBLE) {
            float used = 0; // 已经使用 单位为M
            float total = 0; // 总量 单位为M
            if (currentPackage != null) {
                used = currentPackage.month_used / (1024f * 1024f);
            }
            if (currentPackage != null) {
                total = currentPackage.month_amound / (1024f * 1024f);
            }

            AlphaAnimation animation = createFadeAnimation(1000);
            // Final copies, so the listener below can read the values computed now.
            final float total2 = total;
            final float used2 = used;

            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottleImage.setVisibility(View.GONE);
                    usedLayout.setVisibility(View.VISIBLE);
                    unusedTitleLayout.setVisibility(View.VISIBLE);

                    AnimationSet usedAnimationSet = new AnimationSet(false);
                    usedAnimationSet.addAnimation(createFadeAnimation(500));
                    usedAnimationSet.addAnimation(createSlideAnimation());
                    usedAnimationSet.setFillAfter(true);
                    usedAnimationSet.setDuration(1000);
                    usedLayout.startAnimation(usedAnimationSet);

                    AnimationSet unusedAnimationSet = new AnimationSet(false);
                    unusedAnimationSet.addAnimation(createFadeAnimation(500));
                    unusedAnimationSet.addAnimation(createSlideAnimation());
                    unusedAnimationSet.setFillAfter(true);
                    unusedAnimationSet.setDuration(1000);
                    unusedTitleLayout.startAnimation(unusedAnimationSet);

                    waterSurface.setVisibility(View.VISIBLE);
                    waterSurface.setWaterStateListener(new FlowWaterSurfaceView.WaterStateListener() {

                        @Override
                        public void onWaterAnimationEnd() {
                            messageHandler.sendEmptyMessage(1);
                        }
                    });
                    // Unlike updateUsage, this always shows a corrected level. The only call here
                    // comes from updateUsage, and only when the SIM has a check time greater than
                    // 0.
                    waterSurface.correct(true);
                    waterSurface.refreshWater((total2 != 0) ? (total2 - used2) / total2 : 0);

                    selectorPad.setVisibility(View.VISIBLE);
                }
            });

            usedLayout.setVisibility(View.INVISIBLE);
            unusedTitleLayout.setVisibility(View.INVISIBLE);
            waterSurface.setVisibility(View.INVISIBLE);
            bottleImage.setVisibility(View.VISIBLE);
            bottleImage.startAnimation(animation);
        }
    }

    private AlphaAnimation createFadeAnimation(long time) {
        // Fades from fully transparent to opaque and keeps the final state afterwards.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(time);
        animation.setFillAfter(true);
        return animation;
    }

    private TranslateAnimation createSlideAnimation() {
        // Starts one parent height below the resting place and rises to it over 500 ms, with no
        // horizontal movement.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Shows the immediate state returned when a data check is started.
     */
    private void showCheckStatus(int status) {
        // Skipped once the fragment is detached, since getString and the toasts need the activity.
        if (getActivity() != null) {
            String mString = null;
            // A busy status (-2) and an invalid-result status (-5) each show a toast. A started
            // status (0) switches the guide to the refreshing text with the spinning icon, unless
            // it already shows that text. Any other status changes nothing.
            switch (status) {
                case -2:
                    mString = getString(R.string.sms_checker_state_busy);
                    DialogHelper.showToast(getActivity(), mString);
                    break;

                case -5:
                    mString = getString(R.string.sms_checker_state_result_inv);
                    DialogHelper.showToast(getActivity(), mString);
                    break;

                case 0:
                    if (true != guideText.getText().toString()
                            .equalsIgnoreCase(getActivity().getString(R.string.homepage_refresh_refreshing))) {
                        guideText.setText(R.string.homepage_refresh_refreshing);
                        guideDownIcon.setImageResource(R.drawable.guide_checking);
                        guidePullDownLayout.setVisibility(View.VISIBLE);
                        guideDownIcon.startAnimation(refreshRotateAnim); // 设置更新的动画
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Shows the final result reported when a data check finishes.
     */
    private void showCheckResult(int status) {
        if (getActivity() != null) {
            // A finished check first restores the guide from its refreshing state to the hidden
            // pull-down state, stopping the rotation.
            if (guidePullDownLayout.getVisibility() == View.VISIBLE) {
                guideDownIcon.clearAnimation();
                guidePullDownLayout.setVisibility(View.GONE);
                guideText.setText(R.string.homepage_refresh_pull);
                guideDownIcon.setImageResource(R.drawable.guide_down);
            }

            String mString = "";
            boolean isBind = AppController.isBindCarrier(getActivity());
            switch (status) {
                case -5:
                    // When no carrier is bound, the busy message is chosen only if the stored day
                    // is at most 3 days before today. With today 10 and a stored 8, 10 - 8 = 2
                    // picks it. Otherwise mString stays empty and is still passed to showToast.
                    if (isBind) {
                        mString = getActivity().getString(R.string.sms_checker_state_net_error);
                    } else {
                        int dayAccount = dataManager.readCurrentDayAccount(dataManager.getCurrentSim());
                        if ((TimeUtils.getCurrentDay() - dayAccount) <= 3) {
                            mString = getActivity().getString(R.string.sms_checker_state_operator_busy);
                        }
                    }

                    DialogHelper.showToast(getActivity(), mString);
                    break;

                case -4:
                    if (isBind) {
                        mString = getActivity().getString(R.string.sms_checker_state_net_error);
                    } else {
                        mString = getActivity().getString(R.string.sms_checker_state_send_failed);
                    }

                    DialogHelper.showToast(getActivity(), mString);
                    break;

                case -3:
                    if (isBind) {
                        mString = getActivity().getString(R.string.sms_checker_state_server_out);
                    } else {
                        mString = getActivity().getString(R.string.sms_checker_state_failed);
                    }

                    DialogHelper.showToast(getActivity(), mString);
                    break;

                case 0:
                    // Success shows the province-and-operator toast only when a carrier is bound;
                    // the operator name drops its country prefix first. An unbound success shows
                    // nothing.
                    if (isBind) {
                        int simId = dataManager.getCurrentSim();
                        String imsi = SimCardInfo.getInstance(getActivity()).imsis[simId];
                        String operatorCode = dataManager.readSimOperatorCode(imsi);
                        String proviceName = CarrierUtil.getProvinceNameByCode(dataManager.readSimProvinceCode(imsi));
                        String operatorName = CarrierUtil.getOperatorsNameByCode(operatorCode).replace("中国", "");
                        String formatString = getActivity().getString(R.string.sms_checker_state_success);

                        mString = String.format(formatString, proviceName, operatorName);
                        DialogHelper.showOperatorToastView(getActivity(), mString, operatorCode);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onClose() {
        // The water pauses while the menu slides, in either direction, and is restored once the
        // menu has settled.
        waterSurface.pause();
    }

    @Override
    public void onClosed() {
        waterSurface.restore();
    }

    @Override
    public void onOpen() {
        waterSurface.pause();
    }

    @Override
    public void onOpened() {
        waterSurface.restore();
    }

    @Override
    public void onScrollFinish() {
        // Pairs with onScroll: the water is paused while the view scrolls back after a refresh and
        // restored when it stops.
        waterSurface.restore();
    }

    @Override
    public void onScroll() {
        waterSurface.pause();
    }

    @Override
    public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state,
            PullToRefreshBase.Mode direction) {
        // The water pauses only while the user is pulling, and is restored once the pull is
        // released into refreshing or reset.
        switch (state) {
            case RESET:
                Log.e(TAG, "RESET");
                waterSurface.restore();
                break;

            case PULL_TO_REFRESH:
                Log.e(TAG, "PULL_TO_REFRESH");
                waterSurface.pause();
                break;

            case REFRESHING:
                Log.e(TAG, "REFRESHING");
                waterSurface.restore();
                break;

            default:
                break;
        }
    }
}
