/*
 * Shows three tabs of traffic analysis for the SIM chosen in preferences: this month's daily
 * traffic chart, a monthly fee summary and a six-month history. switchTab empties the content
 * area, shows a loading overlay and builds or requests the tab's content. Fee and history replies
 * are dropped if another tab has been chosen in the meantime. The daily chart data is computed on
 * a worker thread once the traffic service is bound and kept in dailyTraffic. It is delivered
 * through the main-thread handler, which applies it only while the flow tab is current.
 */
package com.valvalio.android.sjb;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valvalio.android.sjb.TrafficDrawView.TrafficData;
import com.valvalio.android.sjb.db.TrafficDbUtils;
import com.valvalio.nettraffic.NetTrafficService;
import com.valvalio.nettraffic.NetTrafficService.TrafficBinder;
import com.valvalio.nettraffic.NetTrafficUtils;
import com.valvalio.nettraffic.NetTrafficUtils.NetTrafficSharePrefereces;
import com.valvalio.android.sjb.ui.DialogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import unnamed.AppController;
import com.valvalio.json.message.BaseResponse;
import unnamed.CarrierUtil;
import unnamed.LogUtils;
import unnamed.MonthlyFeeRequest;
import unnamed.MonthlyFeeResponse;
import unnamed.PreferenceStore;
import com.valvalio.logic.TaskHandlerListener;
import unnamed.SimCardInfo;
import unnamed.TimeUtils;
import unnamed.TrafficHistoryRequest;
import unnamed.TrafficHistoryResponse;

/**
 * 流量分析页面
 */
public class FlowDetailsAnalysisActivity extends Activity implements ServiceConnection, View.OnClickListener {

	/**
	 * Tab ids are also used as the Message.what of chart updates, so the handler can tell whether
	 * the tab still matches.
	 */
	private static final int TAB_MONTHLY_FLOW = 0;
	private static final int TAB_MONTHLY_FEE = 1;
	private static final int TAB_HISTORY = 2;

	private LinearLayout contentLayout;

	/**
	 * 流量分析
	 */
	private PackageFlowView analysisView;
	/**
	 * 套餐消费比较
	 */
	private FeeSummaryView monthlyFlowView;
	/**
	 * 历史流量
	 */
	private HistoryFlowLayout historyView;

	private Button curMonthFlowBtn;
	private Button curMonthFeeBtn;
	private Button historyFlowBtn;

	/**
	 * Overlay for the current tab; switchTab dismisses the previous one before showing a new one.
	 */
	private View loadingView;

	// 用户信息
	private PreferenceStore simStore;
	/**
	 * Its userMdns and imsis arrays are indexed by the current SIM id.
	 */
	private SimCardInfo userInfo;

	/**
	 * Set in onServiceConnected; loadDailyTraffic reads today's usage from it, so it runs only
	 * after the service connects.
	 */
	private TrafficBinder trafficService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_detail_analyze);

		initTitleBar();
		initViews();
	}

	private void initViews() {
		// Each tab view is built on first use and reused afterwards.
		monthlyFlowView = null;
		historyView = null;
		analysisView = null;
		
		curMonthFlowBtn = (Button) findViewById(R.id.cur_month_flow_btn);
		curMonthFlowBtn.setOnClickListener(this);
		curMonthFeeBtn = (Button) findViewById(R.id.cur_month_fee_btn);
		curMonthFeeBtn.setOnClickListener(this);
		historyFlowBtn = (Button) findViewById(R.id.history_flow_btn);
		historyFlowBtn.setOnClickListener(this);
		contentLayout = (LinearLayout) findViewById(R.id.linear_tabcontent);

		// Runs before simStore and userInfo are set. The flow tab needs neither, but the fee and
		// history loaders dereference both.
		switchTab(TAB_MONTHLY_FLOW);

		simStore = PreferenceStore.getInstance(this);
		userInfo = SimCardInfo.getInstance(this);

		// The daily chart data is loaded only after this binding connects, in onServiceConnected.
		bindService(new Intent(this, NetTrafficService.class), this, BIND_AUTO_CREATE);
	}

	private void initTitleBar() {
		DialogHelper.commondTitleBarConfiguration(FlowDetailsAnalysisActivity.this,
				getString(R.string.flow_detail_name), R.drawable.button_back_selector, 0,
				FlowDetailsAnalysisActivity.this, FlowDetailsAnalysisActivity.this);

		findViewById(R.id.iv_line).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		trafficService = (TrafficBinder) service;
		// The database and the service are read off the main thread; the handler then applies the
		// result to views on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<TrafficData> list = loadDailyTraffic();
				if (list != null && list.size() > 0) {
					Message msgMessage = handler.obtainMessage();
					// Stored so that switching back to the flow tab can resend it without
					// recomputing.
					dailyTraffic = list;
					msgMessage.obj = list;
					// Tagged with the tab current now; if another tab is current when it is
					// handled, the chart is not updated.
					msgMessage.what = currentTab;
					handler.sendMessage(msgMessage);
				}
			}
		}).start();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	protected void onDestroy() {
		unbindService(this);
		if (handler != null) {
			// Drops queued messages carrying the current tab id so they are not handled after
			// destruction.
			handler.removeMessages(currentTab);
		}
		super.onDestroy();
	}

	/**
	 * Overwritten by switchTab in initViews before any message is sent, so the handler never sees
	 * this initial value.
	 */
	protected int currentTab = TAB_MONTHLY_FEE;

	/**
	 * Written on the worker thread and read on the main thread in onClick, hence volatile. It
	 * stays null until a load returns at least one row.
	 */
	private volatile List<TrafficData> dailyTraffic;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Zero-based day index for the chart, from characters 8–9 of the current date string:
			// day 15 gives 14.
			int day =
					Integer.parseInt(NetTrafficUtils.getCurrentDate().substring(
							8, 10)) - 1;
			if (currentTab == msg.what) {
				try {
					// analysisView exists whenever the flow tab is current, since switching to
					// that tab builds it; the catch logs anything else.
					if (analysisView.getDrawView() != null) {
						if (msg.obj != null) {
							@SuppressWarnings("unchecked")
							List<TrafficData> list =
									(List<TrafficData>) msg.obj;
							analysisView.getDrawView().setTrafficData(list, day);
						}
					}
				} catch (Exception e) {
					LogUtils.printThrowable(e);
				}
			}
		}
	};

	private List<TrafficData> loadDailyTraffic() {
		if (simStore == null) {
			simStore = PreferenceStore.getInstance(FlowDetailsAnalysisActivity.this);
		}
		int simId = simStore.getCurrentSim();
		// Rows for the current month from the database; the steps below edit this list in place.
		List<TrafficData> list = TrafficDbUtils.getTrafficDatasThisMonth(this, simId);
		String currentTime = TimeUtils.getCurrentTime();
		NetTrafficSharePrefereces prefereces = NetTrafficSharePrefereces.getPrefereces(this);
		String firstTime = prefereces.getFirstCorrectionTime(simId);
		long firstValue = prefereces.getFirstCorrectionValue(simId);
		// Month-day part of the current date, the form TrafficData.date is compared with below.
		String today =
				NetTrafficUtils.getCurrentDate().substring(5, 10);
		// The correction branch runs only when a first correction value exists and its time string
		// shares its first eight characters with the current time.
		if (firstValue != 0 && !TextUtils.isEmpty(firstTime)
				&& currentTime.substring(0, 8).equals(
						firstTime.substring(0, 8))) {
			int date = Integer.parseInt(firstTime.substring(8, 10));
			// Spreads the corrected total evenly. firstValue is divided by the correction day in
			// long arithmetic, then converted to MB and rounded to two decimals. For example,
			// 31457280 bytes over day 10 gives 3145728, that is 3.0 MB a day.
			float everyDayFlow =
					CarrierUtil
							.getFloatFormate(
									firstValue / date / 1048576F, 2);
			// Fills days 1 through the day before the correction (days 1–9 for day 10), replacing
			// any stored row for each such day with the average. The key is the month part of
			// firstTime plus a two-digit day, so day 3 ends in "03".
			for (int i = 1; i < date; i++) {
				String dateString =
						firstTime.substring(5, 8)
								+ (i < 10 ? "0" + i : i);
				Iterator<TrafficData> iterator = list.iterator();
				List<TrafficData> sub = new ArrayList<TrafficData>();
				while (iterator.hasNext()) {
					TrafficData data = iterator.next();
					// Each pass also removes any stored row for today, leaving the live figure
					// appended below as today's only value in this branch.
					if (data.date.equals(dateString)
							|| data.date.equals(today)) {
						sub.add(data);
					}
				}
				list.removeAll(sub);
				list.add(new TrafficData(everyDayFlow, dateString));
			}
		}
		// Today's value comes from the service rather than the database, converted to MB with one
		// decimal.
		list.add(new TrafficData(CarrierUtil.getFloatFormate(
				trafficService.getTrafficUsedToday(simId) / 1048576F, 1), today));
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.commond_imagebutton_title_leftbutton:
				finishActivity();
				break;
			case R.id.cur_month_flow_btn:
				switchTab(TAB_MONTHLY_FLOW);
				// Resends the kept daily data because switchTab cleared the content area. Before
				// the first load finishes, dailyTraffic is null and the handler ignores the
				// message.
				Message msgMessage = handler.obtainMessage();
				msgMessage.obj = dailyTraffic;
				msgMessage.what = currentTab;
				handler.sendMessage(msgMessage);//重新设置一次
				break;
			case R.id.cur_month_fee_btn:
				switchTab(TAB_MONTHLY_FEE);
				break;
			case R.id.history_flow_btn:
				switchTab(TAB_HISTORY);
				break;
		}
	}

	private void switchTab(int index) {
		currentTab = index;
		contentLayout.removeAllViews();
		if (loadingView != null) {
			DialogHelper.loadingLayoutDismiss(loadingView);
		}
		// The overlay is dismissed by whichever loader runs for the tab. For fee and history it is
		// dismissed when the response arrives.
		loadingView = DialogHelper.loadingLayoutShow(FlowDetailsAnalysisActivity.this,
				getString(R.string.bolt_loading_data));
		updateTabButtons(index);
		loadTabContent(index);
	}

	private void updateTabButtons(int index) {
		// All three backgrounds are cleared first, so only the chosen tab stays highlighted.
		curMonthFlowBtn.setBackgroundResource(0);
		curMonthFeeBtn.setBackgroundResource(0);
		historyFlowBtn.setBackgroundResource(0);
		
		switch (index) {
		case TAB_MONTHLY_FLOW:
			curMonthFlowBtn.setBackgroundResource(R.drawable.rsg_backgroud_btn);
			break;
		case TAB_MONTHLY_FEE:
			curMonthFeeBtn.setBackgroundResource(R.drawable.rsg_backgroud_btn);
			break;
		case TAB_HISTORY:
			historyFlowBtn.setBackgroundResource(R.drawable.rsg_backgroud_btn);
			break;
		}
	}

	private void loadTabContent(int index) {
		switch (index) {
			case TAB_MONTHLY_FLOW:
				showFlowView(contentLayout);
				break;
			case TAB_MONTHLY_FEE:
				loadMonthlyFlow(contentLayout);
				break;

			case TAB_HISTORY:
				loadHistoryFlow(contentLayout);
				break;
		}
	}

	private void showFlowView(View parentView) {
		if (analysisView == null) {
			analysisView = new PackageFlowView(this, parentView);
		} else {
			analysisView.getView();
		}

		// The flow tab is built synchronously, so its overlay closes at once; the chart fills in
		// later from the handler.
		DialogHelper.loadingLayoutDismiss(loadingView);
	}

	private void loadMonthlyFlow(View parentView) {
		requestMonthlyFlow(parentView);

	}

	private void requestMonthlyFlow(final View parentView) {
		try {
			MonthlyFeeRequest request = new MonthlyFeeRequest();
			// Every lookup is keyed by the current SIM: that slot's IMSI selects the stored
			// province and operator codes, and the user id comes from userMdns.
			int simId = simStore.getCurrentSim();
			String imsi = SimCardInfo.getInstance(this).imsis[simId];
			String province = simStore.readSimProvinceCode(imsi);
			String operatorCode = simStore.readSimOperatorCode(imsi);
			request.setUserId(userInfo.userMdns[simId]);
			request.setOperators(operatorCode);
			request.setProvince(province);

			AppController.getInstance().callMapp(request, new TaskHandlerListener() {

				@Override
				public void before() {
				}

				@Override
				public void after(BaseResponse result) {
					// A late reply for a tab no longer shown returns without touching the overlay,
					// which now belongs to the newer tab.
					if (currentTab != TAB_MONTHLY_FEE) {
						return;
					}
					DialogHelper.loadingLayoutDismiss(loadingView);
					try {
						MonthlyFeeResponse response = (MonthlyFeeResponse) result;
						// On a non-zero error code, the overlay is closed but no view is built,
						// leaving the content area empty.
						if (0 == response.getErrorCode()) {
							if (monthlyFlowView == null) {
								monthlyFlowView = new FeeSummaryView(FlowDetailsAnalysisActivity.this, response,
										parentView);
							} else {
								monthlyFlowView.getView();
							}
						}
					} catch (Exception e) {
						LogUtils.printThrowable(e);
					}
				}
			});

		} catch (Exception e) {
			// Any exception while building or sending the request also closes the overlay.
			LogUtils.printThrowable(e);
			DialogHelper.loadingLayoutDismiss(loadingView);
		}
	}

	private void loadHistoryFlow(final View parentView) {
		requestHistoryFlow(parentView);
	}

	private void requestHistoryFlow(final View parentView) {
		try {
			TrafficHistoryRequest request = new TrafficHistoryRequest();
			int simId = simStore.getCurrentSim();
			String imsi = SimCardInfo.getInstance(this).imsis[simId];
			String province = simStore.readSimProvinceCode(imsi);
			String operatorCode = simStore.readSimOperatorCode(imsi);
			request.setUserId(userInfo.userMdns[simId]);
			request.setOperators(operatorCode);
			request.setProvince(province);

			Calendar c = Calendar.getInstance();
			// The six months the history chart shows, up to last month (December of the year
			// before in January).
			c.add(Calendar.MONTH, -1);
			// Calendar months are zero-based, hence the +1.
			int last_month = c.get(Calendar.MONTH) + 1;
			int last_year = c.get(Calendar.YEAR);
			int start_year = last_year;
			// Counting back five more months gives six in all, and a start at zero or below wraps
			// into the previous year. A last month of 2 gives -3, which becomes 9, so the range
			// runs from the previous year's month 9 to month 2. A last month of 7 gives months 2
			// to 7 of the same year.
			int start_month = last_month - 5;
			if (start_month <= 0) {
				start_month = start_month + 12;
				if (start_month > 12) {
					start_month = start_month - 12;
				}
				start_year = start_year - 1;
			}
			// Both bounds are formatted as the year, a dash and a two-digit month.
			String start_time = String.format("%d-%02d", start_year, start_month);
			request.setStartTime(start_time);

			String end_time = String.format("%d-%02d", last_year, last_month);
			request.setEndTime(end_time);

			AppController.getInstance().callMapp(request, new TaskHandlerListener() {

				@Override
				public void before() {
				}

				@Override
				public void after(BaseResponse result) {
					if (currentTab != TAB_HISTORY) {
						return;
					}
					DialogHelper.loadingLayoutDismiss(loadingView);
					try {
						TrafficHistoryResponse response = (TrafficHistoryResponse) result;
						if (0 == response.getErrorCode()) {
							List<RsgHistoryDrawView.TrafficData> trafficList = response.getTrafficList();
							if (historyView == null) {
								historyView = new HistoryFlowLayout(FlowDetailsAnalysisActivity.this, parentView);
							} else {
								historyView.getView();
							}
							// The chart data is set on every successful reply, whether the view is
							// new or reused.
							historyView.setTrafficData(trafficList);
						}
					} catch (Exception e) {
						LogUtils.printThrowable(e);
					}
				}
			});

		} catch (Exception e) {
			LogUtils.printThrowable(e);
			DialogHelper.loadingLayoutDismiss(loadingView);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Returning true consumes the back key, so closing goes only through finishActivity.
			result = true;
			finishActivity();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void finishActivity() {
		finish();
	}

}
