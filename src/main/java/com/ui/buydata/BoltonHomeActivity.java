/*
 * Shows data-plan packages as swipeable pages, each with a row of tappable products, and opens a
 * detail screen for the tapped product. The activity binds to NetTrafficService, and once
 * connected it reads this month's total and used traffic for the current SIM. It then asks
 * AppController for packages, over the network when a connection is up and otherwise from local
 * storage. AppController reports back through after(), which falls back to the local request when
 * the remote one fails and rebuilds the pager from the cached response on success.
 * mSelectedPagerIndex, kept by the page listener, tells the product click handler which package's
 * list to index.
 */
package com.ui.buydata;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.android.sjb.BoltonDetailActivity;
import com.valvalio.android.sjb.R;
import com.valvalio.android.sjb.TabTopActivity;
import com.valvalio.data.ProductInfo2;
import com.valvalio.data.ProductPackage2;
import com.valvalio.data.SIMCardInfo;
import unnamed.AppPreferences;
import com.valvalio.data.UserConfig;
import unnamed.LogUtils;
import com.valvalio.json.message.BaseResponse;
import com.valvalio.json.message.GetProductPackage2Request;
import com.valvalio.json.message.GetProductPackage2Response;
import com.valvalio.nettraffic.NetTrafficService;
import com.valvalio.view.progress.MyProgressDialogSpinner;
import unnamed.AppController;
import unnamed.AnalyticsAgent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class BoltonHomeActivity extends TabTopActivity {

	/**
	 * Request code for the detail screen; onActivityResult reads the refresh flag only for results
	 * carrying this code.
	 */
	public static final int BOLTON_REQUEST_CODE = 1000;

	private static final String BOLTON_HOME_ACTIVITY_TAG = "Bolt_On_Home_Activity_tag";
	
	private ViewPager mBoltonHomeViewPager;
	private LinearLayout mBoltonBottomLayout;
	
	private List<ProductPackage2> mProductPackage2List;
	private int mSelectedPagerIndex = 0;
	
	private UserConfig mUserConfig;
	private AppPreferences mSharedPrefrence;
	
	/**
	 * Set in onServiceConnected and cleared on disconnect; it stays null until binding completes,
	 * which is why onResume skips its refresh until then.
	 */
	private NetTrafficService.TrafficBinder mService;
	
	/**
	 * Traffic figures for the current SIM this month, filled by refreshFlowData with negatives
	 * clamped to zero; total and used go out in the remote request, and the remaining value feeds
	 * the label on type-0 pages.
	 */
	private long mTotalByMonthReal = 0;
	private long mUsedByMonthReal = 0;
	private long mLaveByMonthReal = 0;
	
	/**
	 * When false, the next onResume skips one package fetch and then resets this to true; it is
	 * set from the detail screen's result.
	 */
	private Boolean isRefreshBoolean = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bolt_on_home_view);
		
		// Binding is asynchronous, so the first traffic read and package fetch happen in
		// onServiceConnected, not here.
		bindService();
		
		init();
		initNavigationBar();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);    
        // On the first resume the binder is usually not connected yet, so nothing is fetched here;
        // later resumes reread traffic and refetch unless the detail screen asked not to.
        if( mService != null )
        {
			refreshFlowData();
			if (isRefreshBoolean == true)
				getProductPackage();
			else
				isRefreshBoolean = true;
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPause(this);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds through the application context because that is the context bindService used,
		// and the two must match.
		getApplicationContext().unbindService(mServiceConnected);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if( BOLTON_REQUEST_CODE == requestCode )
		{
			// A missing extra counts as false, so the next onResume skips its fetch.
			isRefreshBoolean = data.getBooleanExtra("intent_refresh_boolean_data", false);
		}
	}
	
	@Override
	public void init() {
		super.init();
		mUserConfig = UserConfig.getInstance(this);
		mSharedPrefrence = AppPreferences.getInstance(this);
		
		mBoltonBottomLayout = (LinearLayout)findViewById(R.id.bolt_on_home_bottom_layout);
		mBoltonHomeViewPager = (ViewPager)findViewById(R.id.bolt_on_home_viewpager);
	}

	@Override
	public void loadData() {
		super.loadData();
	}
	
	private void initNavigationBar()
	{
		setTitleString(getResources().getString(R.string.text_bottom_bar_jfdh));
		
		setLeftButtonIsShow(false);
		setRightButtonIsShow(false);
	}
	
	private void refreshFlowData()
	{
		int simId = mUserConfig.getCurrentSim();
		// Negative readings from the service count as zero, and remaining is total minus used,
		// floored at zero: total 100 and used 150 give 0.
		mTotalByMonthReal = mService.getTotalThisMonth(simId) < 0 ? 0 : mService.getTotalThisMonth(simId);
		mUsedByMonthReal = mService.getTrafficUsedThisMonth(simId) < 0 ? 0 : mService.getTrafficUsedThisMonth(simId);
		mLaveByMonthReal = (mTotalByMonthReal - mUsedByMonthReal >= 0) ? (mTotalByMonthReal - mUsedByMonthReal) : 0;
	}
	
	private String refreshLaveFlowData()
	{
		// Picks a binary unit by size and formats the value to two decimals: 0 gives 0.00MB, 500
		// gives 500.00B, 1536 gives 1.50KB, 3221225472 gives 3.00GB.
		double resultRealTemp = mLaveByMonthReal * 1.0;
		String resultRealUnit = "MB";
		
		if (mLaveByMonthReal == 0)
		{
			resultRealUnit = "MB";

			resultRealTemp = mLaveByMonthReal * 1.0;
		}
		else if (mLaveByMonthReal >= 1 && mLaveByMonthReal < 1024)
		{
			resultRealUnit = "B";

			resultRealTemp = (mLaveByMonthReal * 1.0) / 1.0;
		}
		else if (mLaveByMonthReal >= 1024 && mLaveByMonthReal < 1048576)
		{
			resultRealUnit = "KB";

			resultRealTemp = (mLaveByMonthReal * 1.0) / 1024.0;
		}
		else if (mLaveByMonthReal >= 1048576 && mLaveByMonthReal < 1073741824)
		{
			resultRealUnit = "MB";

			resultRealTemp = (mLaveByMonthReal * 1.0) / 1.048576E06;
		}
		else if (mLaveByMonthReal >= 1073741824)
		{
			resultRealUnit = "GB";

			resultRealTemp = (mLaveByMonthReal * 1.0) / 1.073741824E09;
		}
		return "您当前剩余" + String.format("%.2f", resultRealTemp) + resultRealUnit;
	}
	
	/**
	 * Rebuilds every page and dot from the cached package response and resets the selection to the
	 * first page. Does nothing when no response is cached. Null packages get no page, and
	 * mProductPackage2List keeps only the packages that got one, so it lines up with the pages.
	 */
	private void refreshPagerViewData()
	{
		GetProductPackage2Response productPackage2Response = AppController.getInstance().businessData.productPackage2Response;
		if( productPackage2Response != null )
		{
			List<ProductPackage2> productPackage2List = productPackage2Response.getProductPackageList();
			mProductPackage2List = new ArrayList<ProductPackage2>();
			mSelectedPagerIndex = 0;

			List<View> pagerViews = new ArrayList<View>();
			for( int i = 0; i < productPackage2List.size(); i++ )
			{
				ProductPackage2 productPackage2Item = productPackage2List.get(i);
				if( productPackage2Item != null )
				{
					mProductPackage2List.add(productPackage2Item);
					View pagerItemView = View.inflate(this, R.layout.bolt_on_pager_item_view, null);
					TextView topTextView = (TextView)pagerItemView.findViewById(R.id.bolt_on_pager_item_top_textview);
					TextView bottomTextView = (TextView)pagerItemView.findViewById(R.id.bolt_on_pager_item_bottom_textview);
					TextView nameTextView = (TextView)pagerItemView.findViewById(R.id.bolt_on_pager_item_top_packagename_textview);
					TextView descTextView = (TextView)pagerItemView.findViewById(R.id.bolt_on_pager_item_top_packagedesc_textview);
					ImageView packageImageView = (ImageView)pagerItemView.findViewById(R.id.bolt_on_pager_item_top_imageview);
					ImageView tagImageView = (ImageView)pagerItemView.findViewById(R.id.bolt_on_pager_item_top_tag_imageview);
					
					int type = 0;
					int imageResId = R.drawable.bolt_on_package_type0_icon;
					int imageTagResId = R.drawable.bolt_on_right_top_tag_bg;
					topTextView.setText(productPackage2Item.getTopTitle());
					bottomTextView.setText(productPackage2Item.getBottomTitle());
					nameTextView.setText(productPackage2Item.getPackageName());
					descTextView.setText(productPackage2Item.getPackageDesc());
					
					type = productPackage2Item.getPackageType();
					// Type 0 shows the remaining traffic in place of the server's description,
					// type 6 also swaps the corner tag, and unknown types fall back to the type-0
					// icon without changing the description.
					switch (type) 
					{
						case 0:
							imageResId = R.drawable.bolt_on_package_type0_icon;
							
							descTextView.setText(refreshLaveFlowData());
							
							break;
						case 1:
							imageResId = R.drawable.bolt_on_package_type1_icon;
							break;
						case 2:
							imageResId = R.drawable.bolt_on_package_type2_icon;
							break;
						case 3:
							imageResId = R.drawable.bolt_on_package_type3_icon;
							break;
						case 4:
							imageResId = R.drawable.bolt_on_package_type4_icon;
							break;
						case 5:
							imageResId = R.drawable.bolt_on_package_type5_icon;
							break;
						case 6:
							imageResId = R.drawable.bolt_on_package_type6_icon;
							imageTagResId = R.drawable.bolt_on_right_top_integral_bg;
							break;
						default:
							imageResId = R.drawable.bolt_on_package_type0_icon;
							break;
					}
					
					packageImageView.setImageResource(imageResId);
					tagImageView.setImageResource(imageTagResId);
					
					List<ProductInfo2> productInfo2List = productPackage2Item.getProductList();
					if( productInfo2List != null )
					{
						BoltOnClickListener boltOnClickListener = new BoltOnClickListener();
						
						BoltonHorizontalScrollView horizontalScrollView = (BoltonHorizontalScrollView)pagerItemView.findViewById(R.id.bolt_on_pager_item_bottom_horizontalScrollView);
						horizontalScrollView.setViewPager(mBoltonHomeViewPager);
						LinearLayout horizontalLayout = (LinearLayout)pagerItemView.findViewById(R.id.bolt_on_pager_item_bottom_horizontalScrollView_layout);
						for( int j = 0; j < productInfo2List.size(); j++ )
						{
							View gridItemView = View.inflate(this,R.layout.bolt_on_grid_item_view,null);
							TextView sizeTextView = (TextView)gridItemView.findViewById(R.id.bolt_on_grid_item_size_textview);
							TextView priceTextView = (TextView)gridItemView.findViewById(R.id.bolt_on_grid_item_price_textview);
							
							ProductInfo2 productInfo2Item = productInfo2List.get(j);
							// A null product still gets a tile with the unknown placeholder, so
							// tile indexes stay equal to list indexes.
							if( productInfo2Item != null )
							{
								sizeTextView.setText(productInfo2Item.getProductVolume());
								priceTextView.setText(productInfo2Item.getProductPrice());
							}
							else
							{
								sizeTextView.setText("未知");
								priceTextView.setText("未知");
							}	
							
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							
							// Every tile gets a 20 left margin, and the last one also gets 20 on
							// the right so the row ends with the same gap.
							if( j == productInfo2List.size() - 1 )
							{
								params.setMargins(20, 0, 20, 0);
							}
							else
							{
								params.setMargins(20, 0, 0, 0);
							}
							
							gridItemView.setLayoutParams(params);
							// The tag holds the tile's index in this package's product list, which
							// the click listener combines with the selected page to find the
							// product.
							gridItemView.setTag(j);
							// One listener instance serves all tiles of this page.
							gridItemView.setOnClickListener(boltOnClickListener);
							horizontalLayout.addView(gridItemView);
						}
					}
					pagerViews.add(pagerItemView);
				}
			}
			
			// A fresh adapter over the prebuilt views replaces any previous one.
			mBoltonHomeViewPager.setAdapter(new BoltonPagerAdapter(pagerViews));
			mBoltonHomeViewPager.setCurrentItem(0);
			mBoltonHomeViewPager.setOnPageChangeListener(new OnBoltonPageChangeListener());
			
			// Dots are rebuilt as one per page; with zero pages none is added and none is
			// highlighted.
			mBoltonBottomLayout.removeAllViews();
			
			for( int i = 0; i < pagerViews.size(); i++ )
			{
				ImageView imageItem = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	            params.setMargins(10, 0, 10, 0);
				imageItem.setLayoutParams(params);
				
				imageItem.setTag(i);
				imageItem.setBackgroundResource(R.drawable.bg_selector);
				mBoltonBottomLayout.addView(imageItem);
			}
			
			if( mBoltonBottomLayout.getChildCount() > 0 )
			{
				// The first dot is highlighted to match the selection index reset to zero above.
				mBoltonBottomLayout.getChildAt(0).setBackgroundResource(R.drawable.bg_selector_h);
			}
		}
	}
	
	// Returns 1 for connected Wi-Fi, 0 for connected mobile data, -1 otherwise
	private int getCurrentNetType(Context aContext)
	{  
	    int type = -1;  
	    ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = cm.getActiveNetworkInfo();  
	    if (info == null) 
	    {  
	        type = -1;  
	    }  
	    else if (info.getType() == ConnectivityManager.TYPE_WIFI && info.getState() == NetworkInfo.State.CONNECTED) 
	    {  
	        type = 1;  
	    } 
	    else if ( (info != null) && (info.getType() == ConnectivityManager.TYPE_MOBILE) && (info.getState() == NetworkInfo.State.CONNECTED) ) 
	    {  
	        type = 0;  
	    }  
	    return type;  
	} 
	
	
	private void getProductPackage()
	{
		// With no active network, or one that is neither connected Wi-Fi nor connected mobile, the
		// package list comes from the local source.
		if (-1 == getCurrentNetType(this))
		{
			sendGetProductPackage2MessageByLocal();
		}
		else
		{
			sendGetProductPackage2Message();
		}
	}
	
	private void sendGetProductPackage2Message()
	{
		// This dialog is cancelable, unlike the one for the local request.
		MyProgressDialogSpinner pdialog = builderProgressDialogSpinner("正在获取数据，请稍候...", false, null);
		pdialog.setCancelable(true);
		pdialog.setPosition(0, 0);
		
		int simId = mUserConfig.getCurrentSim();
		// The current SIM index selects the entry in the per-SIM IMSI and MDN arrays, and a null
		// entry becomes an empty string so the Hashtable put accepts it.
		String simImsiString = SIMCardInfo.getInstance(getApplicationContext()).imsi[simId];
		simImsiString = (simImsiString == null) ? "" : simImsiString;
		
		String simMdnString = SIMCardInfo.getInstance(getApplicationContext()).mdn[simId];
		simMdnString = (simMdnString == null) ? "" : simMdnString;
		
		// The fourth phone-info entry must be a decimal integer string, or Integer.valueOf throws
		// NumberFormatException.
		int currentVersionCode = Integer.valueOf(AppController.getInstance().businessData.phoneInfo[3]);
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		
		params.put("versionDate", mUserConfig.readVersionDate2());
		params.put("simImsi", simImsiString);	
		params.put("simMdn", simMdnString);
		// Hashtable takes no null value: an unset operator or province is sent as "".
		String operators = mSharedPrefrence.getCurrentYunyinshang();
		String province = mSharedPrefrence.getCurrentProvince(simImsiString);
		params.put("operators", operators == null ? "" : operators);
		params.put("province", province == null ? "" : province);
		// Sends the figures from the last refreshFlowData, which is why onServiceConnected and
		// onResume call it before fetching.
		params.put("totalAmount", mTotalByMonthReal);
		params.put("useAmount", mUsedByMonthReal);
		params.put("appVersion", currentVersionCode);
		params.put("os", 0);
				
		// The result arrives later through after().
		AppController.getInstance().requestGetProductPackage2Message(pdialog, this, params);
	}
	
	private void sendGetProductPackage2MessageByLocal()
	{
		MyProgressDialogSpinner pdialog = builderProgressDialogSpinner("正在获取数据，请稍候...", false, null);
		pdialog.setPosition(0, 0);
		AppController.getInstance().requestGetProductPackage2MessageByLocal(pdialog, this);
	}
	
	private void bindService()
	{
		Intent it = new Intent(this, NetTrafficService.class);
		getApplicationContext().bindService(it, mServiceConnected, Context.BIND_AUTO_CREATE);
	}
	
	private ServiceConnection mServiceConnected = new ServiceConnection(){

		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// This is the first point where traffic can be read, so the first fetch starts here.
			mService = (NetTrafficService.TrafficBinder) service;
			refreshFlowData();
			getProductPackage();
		}
	};
	
	class BoltOnClickListener implements View.OnClickListener
	{
        public void onClick(View v) 
        {
        	// The tag is the tile index set when the page was built.
        	int position = (Integer)v.getTag();
        	LogUtils.info(BOLTON_HOME_ACTIVITY_TAG, "HorizontalScrollIndex:" + position);
			if( mProductPackage2List != null )
			{
				// Uses the page the pager last reported as selected.
				ProductPackage2 productPackage2Item = mProductPackage2List.get(mSelectedPagerIndex);
				if( productPackage2Item != null )
				{
					List<ProductInfo2> productInfo2ListItem = productPackage2Item.getProductList();
					if( productInfo2ListItem != null )
					{
						Intent intent = new Intent(BoltonHomeActivity.this, BoltonDetailActivity.class);
						intent.putExtra("intent_serializable_data", productInfo2ListItem.get(position));
						// The detail screen's result comes back through onActivityResult with this
						// code.
						startActivityForResult(intent, BOLTON_REQUEST_CODE);
						
						AnalyticsAgent.onEnvent(BoltonHomeActivity.this, "event_clickflowPackage");
					}
				}
			}
		}
	}
	
	private class OnBoltonPageChangeListener implements ViewPager.OnPageChangeListener 
	{
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int pageIndex) {
			// Clears the old dot before highlighting the new one, then records the index for the
			// click listener.
			mBoltonBottomLayout.getChildAt(mSelectedPagerIndex).setBackgroundResource(R.drawable.bg_selector);
			mBoltonBottomLayout.getChildAt(pageIndex).setBackgroundResource(R.drawable.bg_selector_h);
			mSelectedPagerIndex = pageIndex;
			
			LogUtils.info(BOLTON_HOME_ACTIVITY_TAG, "PagerIndex:" + mSelectedPagerIndex);
		}
    }

	private class BoltonPagerAdapter extends PagerAdapter 
	{
		private List<View> mListViews;
		
		public BoltonPagerAdapter(List<View> aListViews) {
			mListViews = aListViews;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		public void finishUpdate(View container) {
		}

		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Views are built ahead of time, so this only attaches one and returns the view itself as
		 * its key, which is why isViewFromObject compares identity.
		 */
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			
			return mListViews.get(position);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) 
		{
		}

		public Parcelable saveState() {
			// No pager state is saved or restored.
			return null;
		}

		public void startUpdate(View container) 
		{
			
		}
	}

	public void before() {
	}

	/**
	 * Routes by interface name. Remote success rebuilds the pager unless the error message is
	 * "0000", which sends the local request instead, and remote failure also falls back to local.
	 * Local success rebuilds, local failure shows a toast, and a null response is ignored.
	 */
	public void after(BaseResponse baseResponse) 
	{
		if( baseResponse != null )
		{
			if( baseResponse.getErrorCode() == 0 )
			{
				if( baseResponse.getInterfaceName().equals(GetProductPackage2Request.getMethodString()) )
				{
					if("0000".equals(baseResponse.getErrorMsg()))
					{
						sendGetProductPackage2MessageByLocal();	
					}
					else
					{
						refreshPagerViewData();	
					}
				}
				else if( baseResponse.getInterfaceName().equals("ProductPackage2_Local_Method") )
				{
					refreshPagerViewData();
				}
			}
			else 
			{
				if( baseResponse.getInterfaceName().equals(GetProductPackage2Request.getMethodString()) )
				{
					sendGetProductPackage2MessageByLocal();	
				}
				else if( baseResponse.getInterfaceName().equals("ProductPackage2_Local_Method") )
				{
					showToast("敬请期待!");
				}
			}
			
		}
	}
}
