/*
 * Shows traffic details in a pager with up to three tabs: monthly, package and recharge. onCreate
 * binds NetTrafficService, and the pager adapter is only built in onServiceConnected, so the pager
 * stays empty until the service connects. Tab clicks, page swipes and the "changepage" extra all
 * go through selectTab when userBound is true, and otherwise open a bind screen instead. userBound
 * is re-read from AppController in refreshTabs on create and on every resume. The static
 * currentPage is the last selected tab and is the starting point of each indicator slide.
 */
package com.valvalio.android.sjb;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.nettraffic.NetTrafficService;
import com.valvalio.android.sjb.ui.LazyViewPager;
import com.valvalio.android.sjb.ui.DialogHelper;

import unnamed.AppController;
import unnamed.PreferenceStore;

/**
 * 流量明细
 */
public class TrafficDetailsActivity extends FragmentActivity implements ServiceConnection, View.OnClickListener {

    /**
     * Static, so it outlives an activity instance; onCreate resets it to 0. animateIndicator reads
     * it as the slide's start position before selectTab overwrites it.
     */
    public static int currentPage = 0;
    public NetTrafficService.TrafficBinder trafficBinder;
    /**
     * As an ARGB colour int, -1 is 0xFFFFFFFF, which is opaque white; nothing in this class
     * reassigns it.
     */
    private int    selectedColor = -1;
    private int    normalColor;
    private TextView leftTab;
    private TextView centerTab;
    private TextView rightTab;
    private ImageView indicator;
    private int       tabWidth;
    private LazyViewPager viewPager;
    private DetailsPagerAdapter pagerAdapter;
    /**
     * Set only by refreshTabs; it decides the page count and whether tab navigation opens a bind
     * screen instead.
     */
    private boolean userBound = false;

    private PreferenceStore switchConfig;

    private class DetailsPagerAdapter extends FragmentPagerAdapter {

        private Fragment[] fragments = new Fragment[3];

        public DetailsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 is monthly, 1 is package, 2 is recharge; FragmentPagerAdapter asks for a
         * position only when its FragmentManager holds no fragment for it yet.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments[position];
            if (fragment == null) {
                switch (position) {
                    case 0:
                        fragment = new MonthlyTrafficFragment();
                        break;
                    case 1:
                        fragment = new PackageTrafficFragment();
                        break;
                    case 2:
                        fragment = new RechargeTrafficFragment();
                        break;
                }
            }
            return fragment;
        }

        /**
         * A count of 1 limits the pager to the monthly page; refreshTabs calls
         * notifyDataSetChanged so the count is re-read after userBound or the switch changes.
         */
        @Override
        public int getCount() {
            //当切换开关关闭了，或者未绑定
            if (!switchConfig.readFunctionSwitch("ADVANCED_FLOW_DETAIL") || !userBound)
                return 1;//只显示本月一个Fragment
            else return 3;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // The static may still hold the tab chosen in an earlier instance, so it is reset before
        // any colour or animation code reads it.
        currentPage = 0;
        switchConfig = PreferenceStore.getInstance(this);
        normalColor = getResources().getColor(R.color.conmmd_black);
        // Bind NetTrafficService for details data
        bindService(new Intent(this, NetTrafficService.class), this, BIND_AUTO_CREATE);

        initTitleBar();

        // Must run before the listeners, the posted runnable and refreshTabs below, because all of
        // them dereference these view fields.
        findViews();

        viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Bound users get the tab matching the page; unbound users are sent to the bind
                // screen for any position.
                switch (position){
                    case 0:
                        if(userBound){
                            selectTab(0);
                        }else {
                            openBindScreen();
                        }
                        break;
                    case 1:
                        if(userBound){
                            selectTab(1);
                        }else {
                            openBindScreen();
                        }
                        break;
                    case 2:
                        if(userBound){
                            selectTab(2);
                        }else {
                            openBindScreen();
                        }
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float x, int y) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

        leftTab.setOnClickListener(this);
        centerTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);

        // Size the indicator to the tab once the tab has been laid out.
        indicator.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Until this runs tabWidth is 0, so the selectTab(0) call at the end of onCreate
                // slides the indicator by 0 pixels.
                tabWidth = leftTab.getWidth();
                ViewGroup.LayoutParams params = indicator.getLayoutParams();
                params.width = tabWidth;
                params.height = leftTab.getHeight();
                indicator.setLayoutParams(params);

            }
        }, 50);
        // pagerAdapter is still null here, so refreshTabs only sets colours and userBound before
        // selectTab uses them.
        refreshTabs();
        selectTab(0);
    }

    @Override
    protected void onResume() {

        // With the advanced-detail switch off, the tab row is hidden and getCount also returns 1,
        // so only the monthly page is reachable.
        if(true != switchConfig.readFunctionSwitch("ADVANCED_FLOW_DETAIL")){
            findViewById(R.id.linearlayout).setVisibility(View.GONE);
        }
        // Re-reading the binding state on resume lets the pager grow to three pages after the user
        // comes back from a bind screen.
        refreshTabs();
        super.onResume();
    }

    private void refreshTabs() {
        userBound = AppController.isBindCarrier(this);
        //未绑定状态，中间流量包和右边充值流量标签改用未绑定颜色
        if(!userBound){
            centerTab.setTextColor(getResources().getColor(R.color.color_font_package_name));
            rightTab.setTextColor(getResources().getColor(R.color.color_font_package_name));
        }else {
            centerTab.setTextColor(normalColor);
            rightTab.setTextColor(normalColor);

            // Reapplies the selected colour to the current tab, because the two lines above just
            // painted the center and right tabs with the normal colour.
            TextView currentTextView = getTabView(currentPage);
            currentTextView.setTextColor(selectedColor);
        }
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private void selectTab(final int index) {
        // Clears the old tab's colour now; the new tab is highlighted only when the slide
        // animation ends.
        TextView currentTextView = getTabView(currentPage);
        currentTextView.setTextColor(normalColor);

        // Slide indicator
        animateIndicator(index);

        // Updated after animateIndicator, which needs the old value as its start; swapping these
        // lines would make every slide start at its destination.
        currentPage = index;
        viewPager.setCurrentItem(index);
    }


    private void animateIndicator(final int index) {
        // The target x simplifies to tabWidth * index. For example, with tabWidth 120, currentPage
        // 0 and index 2, the slide goes from x 0 to 240, and y stays 0.
        TranslateAnimation animation = new TranslateAnimation(
                                                              Animation.ABSOLUTE,
                                                              tabWidth * currentPage,
                                                              Animation.ABSOLUTE,
                                                              tabWidth * currentPage + (index - currentPage) * tabWidth,
                                                              Animation.RELATIVE_TO_PARENT, 0,
                                                              Animation.RELATIVE_TO_PARENT, 0);

        // A TranslateAnimation does not move the view's layout, so fill-after keeps the indicator
        // drawn at the end position that the next slide will start from.
        animation.setFillAfter(true);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // All three tabs go back to normal text on a white background, so only the target
                // tab ends up highlighted, whatever was highlighted before.
                resetTabColors();
                TextView textView = getTabView(index);
                textView.setTextColor(selectedColor);
                textView.setBackgroundResource(R.drawable.bg_activity_details);
            }
        });
        indicator.startAnimation(animation);
        indicator.invalidate();
    }

    private void resetTabColors() {
        leftTab.setTextColor(normalColor);
        leftTab.setBackgroundColor(getResources().getColor(R.color.bg_white));

        centerTab.setTextColor(normalColor);
        centerTab.setBackgroundColor(getResources().getColor(R.color.bg_white));

        rightTab.setTextColor(normalColor);
        rightTab.setBackgroundColor(getResources().getColor(R.color.bg_white));
    }

    /**
     * Any index outside 0 to 2 maps to the left tab, so callers never receive null.
     */
    private TextView getTabView(int index) {
        TextView textView = null;
        switch (index) {
            case 0:
                textView =  leftTab;
                break;
            case 1:
                textView =  centerTab;
                break;
            case 2:
                textView =  rightTab;
                break;
            default:
                textView =  leftTab;
        }
        return textView;
    }

    private void findViews() {
        leftTab = (TextView) findViewById(R.id.textview_left);
        centerTab = (TextView) findViewById(R.id.textview_center);
        rightTab = (TextView) findViewById(R.id.textview_right);
        indicator = (ImageView) findViewById(R.id.imageview_action);
        viewPager = (LazyViewPager) findViewById(R.id.viewpager);
    }

    private void initTitleBar() {
        int leftImage = R.drawable.button_back_selector;
        int right = 0;
        android.view.View.OnClickListener clickListener = this;
        String title = this.getString(R.string.flow_detail_name);

        // The same listener is passed for both title buttons; onClick acts only on the left
        // button's id and ignores the other.
        DialogHelper.commondTitleBarConfiguration(this, title, leftImage, right,
                clickListener, clickListener);

        // INVISIBLE hides the divider but keeps its layout space, unlike GONE.
        findViewById(R.id.iv_line).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_left:
                if(userBound){
                    selectTab(0);
                }else {
                    openBindScreen();
                }
                break;
            case R.id.textview_center:
                if(userBound){
                    selectTab(1);
                }else {
                    openBindScreen();
                }
                break;
            case R.id.textview_right:
                if(userBound){
                    selectTab(2);
                }else{
                    openBindScreen();
                }
                break;
            // The title bar's back button closes this screen.
            case R.id.commond_imagebutton_title_leftbutton:
                finish();
                break;
            default:
                break;
        }
    }

    private void openBindScreen(){
        Intent intent = null;
        // The "SERVICE_CODE" switch is read on each call and chooses between the password-based
        // bind screen and the plain bind screen.
        if(PreferenceStore.getInstance(this).readFunctionSwitch("SERVICE_CODE")){
            intent = new Intent(TrafficDetailsActivity.this, BindServicePasswordActivity.class);
        }else{
            intent = new Intent(TrafficDetailsActivity.this, BindActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public void onServiceConnected(ComponentName cn, IBinder binder) {
        // Kept in the public trafficBinder field; the cast assumes the service returns a
        // TrafficBinder from onBind.
        trafficBinder = (NetTrafficService.TrafficBinder) binder;
        // Creating the adapter here, not in onCreate, means the pager has no pages until the
        // binding completes.
        pagerAdapter = new DetailsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // "2" opens the recharge tab and "1" the package tab, going through onClick via
        // performClick. Any other value, or none, stays on tab 0.
        String pageNumber = getIntent().getStringExtra("changepage");
        // performClick runs onClick, which checks userBound again; an unbound user goes straight
        // to the bind screen.
        if ("2".equals(pageNumber)){
            if(userBound){
                rightTab.performClick();
            }else{
                openBindScreen();
            }
        }else if ("1".equals(pageNumber)){
            if(userBound){
                centerTab.performClick();
            }else{
                openBindScreen();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService call in onCreate, so the connection ends when this activity
        // is destroyed.
        unbindService(this);
        super.onDestroy();
    }

}
