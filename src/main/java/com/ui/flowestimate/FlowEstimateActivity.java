/*
 * Shows this month's mobile-data usage for the current SIM and a per-app traffic list, with the
 * data taken from a bound NetTrafficService. onCreate builds the views and the popup, then binds
 * the service. When the service connects, and again on each resume or type switch, asynLoadData
 * shows the spinner and runs load on a worker thread, which then posts message 1000 to MyHandler.
 * render attaches the adapter, prints the figures and restarts LoopRunnable, which posts message
 * 1001 once per frame so the progress image grows until it reaches the used percentage. List items
 * open an uninstall/manage popup, and the limit button opens a dialog that stores a per-app byte
 * limit.
 */
package com.ui.flowestimate;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvalio.android.sjb.MySnsActivity;
import com.valvalio.android.sjb.R;
import com.valvalio.android.sjb.TabTopActivity;
import com.valvalio.data.UserConfig;
import unnamed.LogUtils;
import com.valvalio.nettraffic.NetTrafficRecord;
import com.valvalio.nettraffic.NetTrafficService;
import unnamed.CarrierUtil;
import com.valvalio.view.progress.MyProgressDialogSpinner;
import com.ui.base.BaseActivity;
import unnamed.AnalyticsAgent;

public class FlowEstimateActivity extends TabTopActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Both values are in bytes (render divides by 1024 * 1024); they are written by the worker
	 * thread in load and read on the UI thread.
	 */
	private long totalFlow = 0;
	private long currentFlow = 0;
	/**
	 * 0 goes with the flow_type_3g button and the visible usage overview; 1 goes with
	 * flow_type_wifi and hides it. load refreshes the totals only when this is 0.
	 */
	private int flowType = 0; // 0 -- 3G
	private LinearLayout flow_overview_layout = null;
	/**
	 * Animation frame counter, 0 to 100: LoopRunnable advances it, and render and onPause reset
	 * it.
	 */
	private int num = 0;
	private ImageView flowProgressBar = null;
	private ListView appFlowList = null;
	private PopupWindow popupWindow = null;
	private LinearLayout popupPanelLayout = null;
	/**
	 * Package of the last clicked list row; the popup's uninstall and app-manager buttons act on
	 * it.
	 */
	private String uninstallPkg = null;
	/**
	 * Measured popup height, used both as the window height and to place the popup above a row.
	 */
	private int popupPanelViewHeight = 0;
	private MyProgressDialogSpinner pdialog = null;

	private Handler handler = null;

	private  AppFlowAdapter appflowAdapter = null;

	private NetTrafficService.TrafficBinder mService;

	private final LoopRunnable loopRunnable = new LoopRunnable();
	
	/**
	 * Created in onCreate on the UI thread, so handleMessage runs there: 1000 means loading
	 * finished, 1001 means one animation frame.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (1000 == msg.what) {
				render();
				if (pdialog.isShowing()) {
					pdialog.dismiss();
				}
			} else if (1001 == msg.what) {

				int currentPercentage = 0;
				if (0 < totalFlow) {
					// Example: 150 MB used of 500 MB gives 0.3 * 100 = 30; usage above the package
					// is clamped to 100.
					currentPercentage = (int) (1.0 * currentFlow / totalFlow * 100);
				}
				if (100 < currentPercentage) {
					currentPercentage = 100;
				}

				if (currentPercentage == 0) {

					// 如果数据使用没有那么，只显示底层图片
					Drawable progressImage = new BitmapDrawable(
							getResources(), getProgressBitmap(0));
					flowProgressBar.setBackgroundDrawable(progressImage);
				} else {

					// Frames past the used percentage skip the redraw, so the bar stays at e.g. 30
					// while num keeps counting.
					if (num <= currentPercentage) {

						// 显示流量使用比例图片
						Drawable progressImage = new BitmapDrawable(
								getResources(), getProgressBitmap(num));
						flowProgressBar.setBackgroundDrawable(progressImage);
					}

				}

			}

			super.handleMessage(msg);
		}
	}

	private class LoopRunnable implements Runnable {
		@Override
		public void run() {

			// The handler reads num when it processes the message, which is after the increment
			// below, because both run on the main thread. Reposting itself gives up to 100 frames;
			// the chain stops once num reaches 100.
			if (100 > num) {
				handler.sendEmptyMessage(1001);
				flow_overview_layout.post(this);
				num++;
			}
		}
	}
	
	/**
	 * The first load is triggered here, because an earlier onResume call to asynLoadData did
	 * nothing while mService was still null.
	 */
	private ServiceConnection mServiceConnected = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = (NetTrafficService.TrafficBinder) service;
			// 装载数据
			asynLoadData();
		}
	};

	
	/**
	 * Does nothing until the service is connected.
	 */
	private void asynLoadData()
	{
		if (null != mService)
		{
			// 显示容易耗时动作
			if (!pdialog.isShowing()) {
				pdialog.show();
			}
			
			// 装载数据
			Thread t = new Thread() {
				public void run() {
					load();
					handler.sendEmptyMessage(1000);
				}
			};

			t.start();
		}
	}
	
	
	private void load() {

		// With flowType 1 the totals keep their previous values; the overview that shows them is
		// hidden in that mode.
		if (flowType == 0) {
			int simid = UserConfig.getInstance(this).getCurrentSim();
			totalFlow = mService.getTotalThisMonth(simid);
			currentFlow = mService.getTrafficUsedThisMonth(simid);
		} 
		
		appflowAdapter.setFlowType(flowType);
		// The adapter gets the flow type before loading, so it loads the list for the selected
		// mode.
		appflowAdapter.loadData(mService);
		
	}

	private void render() {
		this.appFlowList.setAdapter(appflowAdapter);
		
		TextView currentFlowDisp = (TextView) findViewById(R.id.current_flow);
		// Bytes to megabytes with two decimals, e.g. 157286400 gives "150.00".
		String currentFlowStr = String.format("%.2f",
				(1.0 * currentFlow / (1024 * 1024)));
		currentFlowDisp.setText(currentFlowStr);

		TextView packageTotal = (TextView) findViewById(R.id.package_total);
		// Integer division truncates, e.g. 524288000 gives "500 MB" and 1048575 gives "0 MB".
		String packageTotalStr = String.format("%d MB", (totalFlow
				/ (1024 * 1024)));
		packageTotal.setText(packageTotalStr);

		// Removing pending callbacks before resetting num keeps only one animation chain running
		// when loads overlap.
		flow_overview_layout.removeCallbacks(loopRunnable);
		num = 0;
		flow_overview_layout.post(loopRunnable);

	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsAgent.onResume(this);

		// Reloads each time the activity comes back; on the first resume the service may not be
		// bound yet.
		asynLoadData();
	}

	@Override
	protected void onPause() {
		
		AnalyticsAgent.onPause(this);
		
		// Resetting num stops the animation chain's next step from advancing and makes the next
		// render start from 0.
		num = 0;
		flow_overview_layout.postInvalidate();
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.flow_estimate);
		
		bindService();
		initNavigationBar();
		

		Button flowType3GButton = (Button) findViewById(R.id.flow_type_3g);
		flowType3GButton.setOnClickListener(this);
		flowType3GButton.setTextColor(getResources().getColor(
				R.color.color_current_flow));
		flowType3GButton.setBackgroundResource(R.drawable.flow_type_button);
		// The 3G button starts out selected and disabled, matching the initial flowType of 0.
		flowType3GButton.setEnabled(false);

		Button flowTypeWifiButton = (Button) findViewById(R.id.flow_type_wifi);
		flowTypeWifiButton.setOnClickListener(this);

		this.appFlowList = (ListView) findViewById(R.id.app_flow_list);
		this.appFlowList.setOnItemClickListener(this);

		// 添加卸载弹出框
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout popupPanelView = (LinearLayout) inflater.inflate(
				R.layout.pop_panel, null, false);
		this.popupPanelLayout = (LinearLayout) popupPanelView
				.findViewById(R.id.pop_panel_layout1);
		Button uninstall = (Button) popupPanelView.findViewById(R.id.uninstall);
		uninstall.setOnClickListener(this);
		
		
		Button appMgr = (Button) popupPanelView.findViewById(R.id.app_manager);
		appMgr.setOnClickListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int popupWindowWidth = dm.widthPixels;
		// measure(0, 0) passes UNSPECIFIED specs, which gives the panel's natural height before
		// the window is shown.
		popupPanelView.measure(0, 0);
		this.popupPanelViewHeight = popupPanelView.getMeasuredHeight();

		this.popupWindow = new PopupWindow(this);
		this.popupWindow.setContentView(popupPanelView);
		this.popupWindow
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.pop_window_transparent_bg));

		this.popupWindow.setWidth(popupWindowWidth);
		this.popupWindow.setHeight(this.popupPanelViewHeight);

		this.popupWindow.setFocusable(true);
		this.popupWindow.setTouchable(true);
		// Together with the background drawable, this lets a touch outside the popup close it.
		this.popupWindow.setOutsideTouchable(true);

		// 用于流量数据展示
		flow_overview_layout = (LinearLayout) findViewById(R.id.flow_overview);
		
		
		flowProgressBar = (ImageView) findViewById(R.id.flow_progress_bar);

		// 进度条
		pdialog = builderProgressDialogSpinner("正在加载数据，请稍候...", false, null);
		pdialog.setPosition(0, 0);

		handler = new MyHandler();
		
		appflowAdapter = new AppFlowAdapter(this);
		appflowAdapter.setListener(this);
	}

	@Override
	public void init()
	{
		
	}
	
	@Override
	public void loadData() {
		
	}

	private void initNavigationBar() {
		setTitleString(this.getResources().getString(
				R.string.text_bottom_bar_suan));
		setLeftButtonIsShow(false);
		setRightButtonIsShow(true);
		setRightButtonBg(R.drawable.navigation_bar_share_icon_xml);
		setRightButtonListener(this);
	}

	/**
	 * Draws the background bar, then overlays the leftmost percentage of the foreground bar. For
	 * 0, or when an exception is thrown, the plain background decoded first is returned.
	 */
	private Bitmap getProgressBitmap(int percentage) {
		Bitmap temBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.app_flow_total_progress);

		try {
			Bitmap bitmapBgLayer = BitmapFactory.decodeResource(this
					.getResources(), R.drawable.app_flow_total_progress);
			Bitmap bitmapTopLayerTemplate = BitmapFactory.decodeResource(this
					.getResources(), R.drawable.app_flow_current_progress);

			// 创建要输出的图片(最下边那张图片)
			Paint paint = null;
			Bitmap outputBitmap = Bitmap.createBitmap(bitmapBgLayer.getWidth(),
					bitmapBgLayer.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(outputBitmap);
			canvas.drawARGB(0x00, 0x00, 0x00, 0x00); // 4个参数为alpha, red, green, blue
			// 2.1 底部图层
			paint = new Paint();
			paint.setAntiAlias(true);
			canvas.rotate(0, bitmapBgLayer.getWidth() / 2, bitmapBgLayer.getHeight() / 2);
			canvas.clipRect(0, 0, bitmapBgLayer.getWidth(), bitmapBgLayer.getHeight());
			canvas.drawBitmap(bitmapBgLayer, 0, 0, paint);

			if (percentage > 0) {
				// 2.2 顶部图层
				int MIDDLE_LAYER_WIDTH = (int) (1.0 * bitmapBgLayer.getWidth()
						* percentage / 100);
				Bitmap bitmaptopLayer = Bitmap.createBitmap(
						MIDDLE_LAYER_WIDTH, bitmapTopLayerTemplate.getHeight(),
						Bitmap.Config.ARGB_8888);
				Canvas topLayerCanvas = new Canvas(bitmaptopLayer);
				topLayerCanvas.drawARGB(0x00, 0x00, 0x00, 0x00); // 4个参数为alpha, red, green, blue
				Paint topLayerMiddlePaint = new Paint();
				topLayerMiddlePaint.setAntiAlias(true);
				topLayerCanvas.rotate(0, bitmapTopLayerTemplate.getWidth() / 2,
						bitmapTopLayerTemplate.getHeight() / 2);
				topLayerCanvas.clipRect(0, 0, MIDDLE_LAYER_WIDTH, bitmapTopLayerTemplate.getHeight());
				topLayerCanvas.drawBitmap(bitmapTopLayerTemplate, 0, 0,
						topLayerMiddlePaint);

				// 顶部图层加入输出图片中
				canvas.drawBitmap(bitmaptopLayer, 0, 0, paint);
				// The composed image replaces the plain background only when an overlay was drawn.
				temBitmap = outputBitmap;
			}

		} catch (Exception ex) {
			// 发生错误时，原图输出
			LogUtils.printThrowable(ex);
		}

		return temBitmap;
	}

	public void onClick(View v) {
		// The right navigation button (set in initNavigationBar) saves a screenshot as share.png
		// and then opens MySnsActivity.
		if (getRightButton().getId() == v.getId()) 
		{
			Bitmap bmp = CarrierUtil.takeScreenShot(this);
			CarrierUtil.savePic(this, bmp, "share.png");
			Intent mIntent = new Intent(this, MySnsActivity.class);
			
			Bundle mBundle = new Bundle();
			mBundle.putString("Title", getString(R.string.sns_platform_title));
			mIntent.putExtras(mBundle);
			startActivity(mIntent);
			
		} else if (R.id.flow_type_3g == v.getId()) {
			Button button = (Button) v;
			flow_overview_layout.setVisibility(View.VISIBLE);
			// Tapping the type that is already selected only sets the overview's visibility; it
			// does not reload.
			if (flowType != 0) {
				flowType = 0;
				AnalyticsAgent.onEnvent(this, "event_click3GFlow");
				asynLoadData();

		        // 点击事件后修改按钮颜色
		        button.setBackgroundResource(R.drawable.flow_type_button);
				button.setTextColor(getResources().getColor(R.color.color_current_flow));
				button.setEnabled(false);
				
				Button flowTypeWifiButton = (Button) findViewById(R.id.flow_type_wifi);
				flowTypeWifiButton.setBackgroundResource(R.drawable.flow_type_button_unselect);
				flowTypeWifiButton.setTextColor(getResources().getColor(R.color.color_flow_note_and_detail));
				flowTypeWifiButton.setEnabled(true);
			}

		} else if (R.id.flow_type_wifi == v.getId()) {
			Button button = (Button) v;
			
			flow_overview_layout.setVisibility(View.GONE);
			if (1 != flowType) {
				flowType = 1;
				AnalyticsAgent.onEnvent(this, "event_click3GHideFlow");
				asynLoadData();
				
		        // 点击事件后修改按钮颜色
				button.setBackgroundResource(R.drawable.flow_type_button);
				button.setTextColor(getResources().getColor(R.color.color_estimate_flow));
				button.setEnabled(false);
				
				Button flow3GButton = (Button) findViewById(R.id.flow_type_3g);
				flow3GButton.setBackgroundResource(R.drawable.flow_type_button_unselect);
				flow3GButton.setTextColor(getResources().getColor(R.color.color_flow_note_and_detail));
				flow3GButton.setEnabled(true);
			}

		} else if (R.id.flow_limit_setting == v.getId()) {
			int simid = UserConfig.getInstance(this).getCurrentSim();
			// The view's tag is read as the row position. Limits are stored per SIM index in bytes
			// and converted to MB with two decimals for the dialog hint.
			int limitPosition = (Integer) v.getTag();
			long limitbyte = (((NetTrafficRecord.AppTraffic)this.appflowAdapter.getItem(limitPosition)).limit[simid]);
			float limitfloat = CarrierUtil.getFloatFormate(((float) limitbyte / (1024 * 1024)), 2);
			showLimitEditDialog(limitPosition, limitfloat);
			
		} else if (R.id.uninstall == v.getId()) {
			// Both popup buttons act only once an item click has stored a non-empty package name.
			if (null != uninstallPkg && uninstallPkg.length() > 0) {
				CarrierUtil.showDeleteAppUI(this, uninstallPkg);
			}
			
		} else if (R.id.app_manager == v.getId()) {
			if (null != uninstallPkg && uninstallPkg.length() > 0) {
				CarrierUtil.showInstalledAppDetails(this, uninstallPkg);
			}
		}
	}
	
	private void showPopupWindowView(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Rows in the bottom 30 percent of the screen get the popup above them, using the up
		// background; other rows get it below. Example: with a screen height of 1000 the threshold
		// is 300, and a row at y = 800 leaves 200, so the popup goes at 800 minus the panel
		// height.
		int heightThreshold = (BaseActivity.screenHeight) * 3 / 10;
		int heightTemp = (BaseActivity.screenHeight) - location[1];
		if (heightTemp <= heightThreshold) {
			this.popupPanelLayout.setBackgroundResource(R.drawable.fire_menu_up);
			this.popupWindow.showAtLocation(this.appFlowList,
					Gravity.TOP | Gravity.CENTER_HORIZONTAL, -location[0],
					location[1] - this.popupPanelViewHeight);
		} else {
			this.popupPanelLayout
					.setBackgroundResource(R.drawable.fire_menu_down);
			this.popupWindow.showAtLocation(this.appFlowList,
					Gravity.TOP | Gravity.CENTER_HORIZONTAL, -location[0],
					location[1] + v.getMeasuredHeight());
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NetTrafficRecord.AppTraffic app = (NetTrafficRecord.AppTraffic)this.appflowAdapter.getItem(position);
		
		this.uninstallPkg = app.packageName;
		showPopupWindowView(view);
	}

	private void showLimitEditDialog(final int position, final float limit) {
		final View dialogContex = this.getLayoutInflater().inflate(
				R.layout.settings_dialog_view, null);
		TextView titleView = (TextView) dialogContex.findViewById(R.id.settings_dialog_title);
		titleView.setText(R.string.title_flow_limit_setting);
		final EditText inputFlowEdit = (EditText) dialogContex.findViewById(R.id.settings_dialog_input_exit);
		
		// 显示提示值
		if (0 < limit) {
			inputFlowEdit.setHint(String.format("%.2f", limit));
		}

		inputFlowEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void afterTextChanged(Editable editable) {
				String tem = editable.toString();
				final int intLength = 6;
				// Keeps at most 6 digits without a dot and at most 2 after one by deleting the
				// extra character; a leading dot clears the field. Example: "1234567" becomes
				// "123456", and "12.345" becomes "12.34".
				int posDot = tem.indexOf(".");
				if (posDot < 0) {
					if (tem.length() > intLength) {
						editable.delete(intLength, intLength + 1);
						return;
					}
				} else {
					int fractionLength = 2;
					if (posDot == 0) {
						editable.clear();
						return;
					}
					if (tem.length() - posDot - 1 > fractionLength) {
						editable.delete(posDot + (fractionLength + 1),
								posDot + (fractionLength + 2));
						return;
					}
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogContex);
		// // Add action buttons
		builder.setPositiveButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int id) {
						di.dismiss();
						try {
							String inputString = inputFlowEdit.getText()
									.toString();
							// Empty input leaves the existing limit unchanged.
							if (null == inputString || inputString.length() <= 0) {
								return;
							}

							float limitfloat = Float.valueOf(inputString);
							// MB to bytes, e.g. 1.5 becomes 1572864.
							long limitbyte = (long) (limitfloat * 1024 * 1024);

							final int simid = UserConfig.getInstance(FlowEstimateActivity.this).getCurrentSim();
							final NetTrafficRecord.AppTraffic app = (NetTrafficRecord.AppTraffic)appflowAdapter.getItem(position);
							app.limit[simid] = limitbyte;
							// The row's copy is updated here for the redraw below, and the new
							// limit is passed to the service for this uid and SIM. Any exception,
							// e.g. from parsing, is caught and only printed.
							app.promptOver[simid] = 0;
							
							mService.setPromptForApp(app.uid, limitbyte, simid);
														
							ListView listView = (ListView) findViewById(R.id.app_flow_list);
							AppFlowAdapter flowAdapter = (AppFlowAdapter) listView.getAdapter();
							flowAdapter.notifyDataSetChanged();
							AnalyticsAgent.onEnvent(FlowEstimateActivity.this, "event_clickAppThresholdSet");
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				});
		builder.setNegativeButton(R.string.button_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int id) {
						di.dismiss();
					}
				});
		AlertDialog flowDialog = builder.create();
		flowDialog.show();

		// The keyboard is requested 200 ms after the dialog is shown.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				showSoftInput(inputFlowEdit);
			}
		}, 200);

	}
	
	private void bindService()
	{
		Intent it = new Intent(this, NetTrafficService.class);
		// The binding is made on the application context, so onDestroy unbinds on that same
		// context.
		getApplicationContext().bindService(it, mServiceConnected, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onDestroy()
	{
		getApplicationContext().unbindService(mServiceConnected);
		
		super.onDestroy();
	}
}
