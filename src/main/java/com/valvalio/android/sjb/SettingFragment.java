/*
 * Builds the settings screen as a vertical stack of option panels: float window, reminders,
 * traffic, auto-order and, when the current SIM has an active package, leisure time. Each row
 * reads its first state from PreferenceStore and writes changes back through SwitchSettings or
 * PreferenceStore. The traffic binder from MainActivity is captured in onCreateView before
 * setupViews runs, and without it no panel is built. Picking a monthly bolton opens a dialog and
 * asks ProductCache for packages. Its callback posts the filtered list as MSG_LIST_LOADED to a
 * Handler that lives from onStart to onStop, and the handler fills the list and saves the pick.
 */
package com.valvalio.android.sjb;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valvalio.android.sjb.SettingModuleLayout.SettingSumOption;
import com.valvalio.android.sjb.SettingModuleLayout.SwitchClickListener;
import com.valvalio.android.sjb.SettingModuleLayout.SwitchOption;
import com.valvalio.nettraffic.NetTrafficService;
import com.valvalio.android.sjb.nettraffic.TrafficStats2;
import com.valvalio.android.sjb.ui.DialogHelper;
import com.valvalio.android.sjb.ui.DialogHelper.OperatorCallback;
import com.valvalio.android.sjb.ui.DialogHelper.ValueCallback;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsAgent;
import unnamed.AppController;
import unnamed.AppPreferences;
import unnamed.CarrierUtil;
import com.valvalio.data.ProductInfo2;
import unnamed.ProductCache;
import unnamed.ProductCache.CacheCallback;
import com.valvalio.data.ProductPackage2;
import com.valvalio.json.message.GetProductPackage2Request;
import unnamed.SimCardInfo;
import unnamed.SwitchSettings;
import unnamed.TimeUtils;
import unnamed.PreferenceStore;

//设置面板
public class SettingFragment extends Fragment implements View.OnClickListener,BinderChangeListener {
	 
	/**
	 * Page name passed to AnalyticsAgent.onPageStart in onResume and onPageEnd in onPause, so both
	 * calls report the same page.
	 */
	public static final String PAGE_NAME = "SettingFragment";  
	
	private LinearLayout container;//设置面板容器
	/**
	 * Pixel gap read in setupViews and copied into every panel's layout params by
	 * createLayoutParams, so it must be set before any panel is built.
	 */
	private int topMargin;//面板间距
	private PreferenceStore userConfig;
	/**
	 * Set only through onBinderChange and possibly null; when null at setupViews time, the
	 * container stays empty.
	 */
	private NetTrafficService.TrafficBinder trafficBinder;//流量binder
	private SettingModuleLayout notifyPanel,flowPanel,autoOrderPanel,leisurePanel,floatWindowPanel;//面板
	/**
	 * Message code posted by the product-list callback and removed from the queue in onStop.
	 */
	private static final int MSG_LIST_LOADED = 1;//套餐列表加载完成消息
	/**
	 * Replaced on each showOrderBoltonDialog call; ProductListHandler and the cache callback
	 * always act on the latest dialog, list and loading view.
	 */
	private Dialog orderBoltonDialog;//选择套餐列表
	private ListView orderBoltonList;//套餐列表
	private View loadingView;
	private SettingSumOption boltonOption;
	private SettingSumOption operatorBindOption;//营业厅服务
	/**
	 * Created in onStart and set to null in onStop; the cache callback posts only while it is
	 * non-null, so a product list that arrives after stop is dropped.
	 */
	Handler handler;//更新信息
	/**
	 * Set only by checkActivePackage, which only ever sets it to true; setupViews reads it to
	 * decide whether the leisure-time panel is built.
	 */
	private boolean hasActivePackage;//是否有套餐标志
	/**
	 * Tab index handed to MainActivity.showBindActivity when the operator-bind row is tapped.
	 */
	protected static final int BIND_TAB_INDEX = 2;//绑定页面index

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fetched before anything else runs, because every panel builder and callback reads
		// settings through this store.
		userConfig=PreferenceStore.getInstance(getActivity());
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View mainView=inflater.inflate(R.layout.fragment_setting, null);
		 // Must run before setupViews: it stores the binder and computes hasActivePackage, and
		 // setupViews checks both. The cast requires the host activity to be a MainActivity.
		 onBinderChange(((MainActivity)getActivity()).trafficBinder);//绑定流量binder
		 setupViews(mainView);
		 return mainView;
	}
	@Override
	public void onStart() {
		// A no-argument Handler binds to the looper of the thread that creates it, here the main
		// thread, so product lists are handled on the UI thread.
		handler = new ProductListHandler();
		super.onStart();
	}
	
	/**加载面板*/
	private void setupViews(View main) {
		        // getDimension returns pixels as a float; the cast drops any fraction.
		        topMargin= (int)getResources().getDimension(R.dimen.protect_setting_margin);
		        container=(LinearLayout)main.findViewById(R.id.linearlayout_main);
		        // Registers this fragment as the title bar's click listener; onClick below reacts
		        // to the left button.
		        DialogHelper.commondTitleBarConfiguration(main,getResources().getString(R.string.setting_name), R.drawable.button_menu_selector, 0, this, null);
		        // Each builder appends its panel to the container, so the call order here is the
		        // on-screen order.
		        if (trafficBinder != null) {
		        	buildFloatWindowPanel();//悬浮窗面板
		        	buildNotifyPanel();//提醒面板
		        	buildFlowPanel();//流量面板
		        	buildAutoOrderPanel();//自动套餐面板
		        	if (hasActivePackage) {//只有有套餐的情况下才有闲时面板
		        		buildLeisureTimePanel();//闲时面板
					}
				}
	}
	 
	@Override
	public void onClick(View v) {
		// Only the title bar's left button is handled, and it toggles the side menu; clicks from
		// any other id fall through and do nothing.
		switch (v.getId()) 
		{
		        case R.id.commond_imagebutton_title_leftbutton:	
		             ((MainActivity)getActivity()).toggleMenu();
		        break;
		}
	}
	
	//==========悬浮窗面板(floatWindow)===========//
	
	//悬浮窗面板
	 private void buildFloatWindowPanel() 
	 {
			final Resources resources= getResources();
			floatWindowPanel=new SettingModuleLayout(getActivity());
			floatWindowPanel.setTitle(resources.getString(R.string.float_window_title));
			
			// Both switches are created before either listener is attached, so each listener can
			// reach the other switch.
			final SwitchOption openFloatWindowSwitchOption = new SwitchOption();
			final SwitchOption desktopShowFloatWindowsSwitchOption = new SwitchOption();
			
			openFloatWindowSwitchOption.setName(resources.getString(R.string.float_window_open_name));
			// Initial state comes from the stored float-window status, converted to a boolean by
			// SwitchSettings.getSwitch.
			openFloatWindowSwitchOption.enabled=SwitchSettings.getSwitch(userConfig.readUserDropzoneStatus());
			openFloatWindowSwitchOption.setOnClickListener(new SwitchClickListener(openFloatWindowSwitchOption) 
			{
				@Override
				public void onClick(View v) 
				{
					// switchOption.enabled is read only after the base handler has run, so the
					// operation gets the state that handler leaves behind.
					super.onClick(v);
					SwitchSettings.openFloatWindowSwitchOperation(getActivity(), switchOption.enabled);
					if (desktopShowFloatWindowsSwitchOption != null) {
						// When the float window ends up off while desktop display is on, the
						// desktop row is clicked programmatically, so that switch passes through
						// its own listener and is stored as off too.
						if (!switchOption.enabled && desktopShowFloatWindowsSwitchOption.enabled) {
							desktopShowFloatWindowsSwitchOption.getView().performClick();
						}
					}
				}
			});
			desktopShowFloatWindowsSwitchOption.setName(resources.getString(R.string.float_window_show_desktop_name));
			desktopShowFloatWindowsSwitchOption.enabled = SwitchSettings.getSwitch(userConfig.readUserDropzoneDesktopStatus());
			desktopShowFloatWindowsSwitchOption.setOnClickListener(new SwitchClickListener(desktopShowFloatWindowsSwitchOption) {
				@Override
				public void onClick(View v) {
					super.onClick(v);
					// When the float window is off and the desktop switch has just become enabled,
					// the row clicks itself again to undo the change. On that second pass enabled
					// is false, so the else branch stores the off state. Desktop display therefore
					// cannot be turned on while the float window is off.
					if (openFloatWindowSwitchOption != null) {
						if (!openFloatWindowSwitchOption.enabled) {
							if (desktopShowFloatWindowsSwitchOption != null && switchOption.enabled) {
								desktopShowFloatWindowsSwitchOption.getView().performClick();
							} else {
								SwitchSettings.desktopShowFloatWindowSwitchOperation(getActivity(), switchOption.enabled);
							}
						} else {
							SwitchSettings.desktopShowFloatWindowSwitchOperation(getActivity(), switchOption.enabled);
						}
					} else {
						SwitchSettings.desktopShowFloatWindowSwitchOperation(getActivity(), switchOption.enabled);
					}
				}
			});

			// Rows appear in the order they are added: the main switch first, then desktop
			// display.
			floatWindowPanel.addOption(openFloatWindowSwitchOption);
			floatWindowPanel.addOption(desktopShowFloatWindowsSwitchOption);
			container.addView(floatWindowPanel.getView(),createLayoutParams());
	 }
	
	
	//==========提醒面板(NOTIFY)===========//
	
	//提醒面板
	private void buildNotifyPanel() 
	{
		final Resources resources= getResources();
		notifyPanel=new SettingModuleLayout(getActivity());
		notifyPanel.setTitle(resources.getString(R.string.remind_title));
		
		//开启或者关闭通知栏
		SwitchOption openNotifSwitchPannel = new SwitchOption();
		openNotifSwitchPannel.setName(resources.getString(R.string.remind_open_name));
		// The notification-bar switch and the new-message switch below keep separate stored
		// statuses and separate SwitchSettings operations.
		openNotifSwitchPannel.enabled=SwitchSettings.getSwitch(userConfig.readOpenNotifiBarStatus());
		openNotifSwitchPannel.setOnClickListener(new SwitchClickListener(openNotifSwitchPannel) 
		{
			@Override
			public void onClick(View v) 
			{
				super.onClick(v);
				SwitchSettings.openNotifcationSwitchOperation(getActivity(), switchOption.enabled);
			}
		});
		//开启或者关闭新信息提醒
		SwitchOption newMessageNotifSwitchPannel = new SwitchOption();
		newMessageNotifSwitchPannel.setName(resources.getString(R.string.remind_newmessage_name));
		newMessageNotifSwitchPannel.enabled=SwitchSettings.getSwitch(userConfig.readUserNotifiBarStatus());
		newMessageNotifSwitchPannel.setOnClickListener(new SwitchClickListener(newMessageNotifSwitchPannel) 
		{
			@Override
			public void onClick(View v) 
			{
				super.onClick(v);
				SwitchSettings.newMessageNotifcationSwitchOperation(getActivity(), switchOption.enabled);
			}
		});
		
		notifyPanel.addOption(openNotifSwitchPannel);
		notifyPanel.addOption(newMessageNotifSwitchPannel);
		container.addView(notifyPanel.getView(),createLayoutParams());
	}
	//===============流量面板==================//
	@Override 
	public void onResume() {
			AnalyticsAgent.onResume(getActivity());
			AnalyticsAgent.onPageStart(PAGE_NAME);
			// Visibility and bind state are recomputed on every resume, so a binding made in the
			// bind screen shows up when the user returns. A page built without a binder has no row.
			if (operatorBindOption != null) visableLNOrNot();
			super.onResume();
	}
	/**
	 * 营业厅服务
	 */
	private void buildOperatorBindOption() {
		final Resources resources= getResources();
		// Creates only the row and its click target. Its value, enabled state and visibility are
		// set by visableLNOrNot, and buildFlowPanel adds it to the traffic panel.
		operatorBindOption=new SettingSumOption();
		operatorBindOption.setName(resources.getString(R.string.flowsetting_operatorbind_name));
		operatorBindOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showBindActivity(BIND_TAB_INDEX);
			}
		});	
	}
	/**
	 * "用户绑定"、"营业厅服务"显示逻辑
	 */
	public void visableLNOrNot() {
		// The SIM index from settings selects the IMSI, and the stored user MDN for that IMSI
		// decides the row's state.
		int simId = userConfig.getCurrentSim();
		String imsi=SimCardInfo.getInstance(getActivity()).imsis[simId];
		String mdn = userConfig.getUserMDN(imsi);
		// With no stored MDN, the row is enabled and shows the unbound text. With an MDN, it is
		// disabled and shows the bound text.
		if(TextUtils.isEmpty(mdn)){
			this.operatorBindOption.setEnable(true);
			this.operatorBindOption.setValue(getString(R.string.flowsetting_operatorbind_unbind));
		}else{
			this.operatorBindOption.setEnable(false);			
			this.operatorBindOption.setValue(getString(R.string.flowsetting_operatorbind_bind));			
		}
		// Visibility follows BOSS support, and the bind-notification flag follows along. With
		// support, a stored "0" becomes "1" and any other value is kept. Without support, the flag
		// is forced to "0" and the row is hidden.
		if (AppController.isSupportBoss(getActivity())) {// 判断是否支持BOSS
			operatorBindOption.view.setVisibility(View.VISIBLE);
			if ("0".equals(userConfig.readBindNotification())) {
				userConfig.putBindNotification("1");
			}
		} else {
			operatorBindOption.view.setVisibility(View.GONE);
			userConfig.putBindNotification("0");
		}

	}

	//流量面板
	private void buildFlowPanel() {

		final Resources resources = getResources();
		flowPanel = new SettingModuleLayout(getActivity());
		flowPanel.setTitle(resources.getString(R.string.flowsetting_title));

		// 运营商 & 省
		final SettingSumOption operatorOption = new SettingSumOption();
		operatorOption.setName(resources.getString(R.string.flowsetting_operator_name));
		// simId and imsi are fixed when the panel is built, so every callback in this panel uses
		// the SIM that was current at build time.
		final int simId = userConfig.getCurrentSim();
		final String imsi = SimCardInfo.getInstance(getActivity()).imsis[simId];

		String province = SwitchSettings.readProvice(getActivity());
		String operator = SwitchSettings.readOperator(getActivity());

		// 如果没保存过运营商信息，则显示当前卡的运营商为默认值
		if (TextUtils.isEmpty(operator))
			operator = SimCardInfo.getInstance(getActivity()).simBrands[simId];
		if (TextUtils.isEmpty(operator))
			operator = "无卡";

		operatorOption.setValue(province + "-" + operator);
		operatorOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The dialog is seeded with the stored province and operator, not with the
				// fallback text shown on the row.
				DialogHelper.dialogSetImsiInfo(getActivity(),
						SwitchSettings.readProvice(getActivity()),
						SwitchSettings.readOperator(getActivity()),
						new OperatorCallback() {
							@Override
							public void OnClick(String operator, String province) {
								// Province and operator are saved under the IMSI captured at build
								// time. The row label is then rebuilt in the same
								// province-operator form, and the bind row is re-evaluated.
								SwitchSettings.saveProvice(getActivity(), imsi,
										province);
								SwitchSettings.saveOperator(getActivity(), imsi,
										operator);
								operatorOption.setValue(province + "-" + operator);
								visableLNOrNot();
							}
						});

			}
		});
		// Order matters: visableLNOrNot dereferences operatorBindOption, so the row must be built
		// first.
		buildOperatorBindOption();
		visableLNOrNot();
		//流量日账期设置
		final SettingSumOption operatorOptionAccountDay = new SettingSumOption();
		operatorOptionAccountDay.setName(resources.getString(R.string.flowsetting_operator_name_account_day));
		// The billing day is stored per SIM slot as a 1-based day of the month.
		int selectDay = userConfig.readCurrentDayAccount(simId);
		operatorOptionAccountDay.setValue(selectDay + "日");
		operatorOptionAccountDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Labels run from "1日" up to the day count returned by TimeUtils.getMonthDays. For
				// example, a count of 30 gives "1日" through "30日".
				int n = TimeUtils.getMonthDays();
				String[] s = new String[n];
				for (int i = 0; i < s.length; i++) {
					s[i] = (i + 1) + "日";
				}
				// Converts the stored 1-based day to the dialog's 0-based index: day 15 opens at
				// index 14, and a stored 0 stays at index 0.
				int index = userConfig.readCurrentDayAccount(simId);
				if (index > 0)
					index--;
				DialogHelper.dialogSelectAccountDay(getActivity(), index, s, new ValueCallback() {
					
					@Override
					public void OnClick(String value) {
						// This callback updates only the row's label.
						operatorOptionAccountDay.setValue(value + "日");
					}
				});
			}
		});

		SwitchOption autoSwitchPannel = new SwitchOption();
		autoSwitchPannel.setName(resources.getString(R.string.flowsetting_auto_name));
		// The auto-correct switch is stored as a global status, not per SIM, and is toggled
		// through SwitchSettings.autoCorrectSwitchOperation.
		autoSwitchPannel.enabled = SwitchSettings.getSwitch(userConfig.readUserFlowAutoCorrectStatus());
		autoSwitchPannel.setOnClickListener(new SwitchClickListener(autoSwitchPannel) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				SwitchSettings.autoCorrectSwitchOperation(getActivity(), switchOption.enabled);
			}
		});

		final SettingSumOption usedMonthSumOption = new SettingSumOption();
		// Converts bytes to MB by dividing by 1048576. For example, 52428800 bytes shows as 50.0
		// before CarrierUtil formatting, followed by "M".
		float used = trafficBinder.getTrafficUsedThisMonth(simId) / (1024f * 1024);
		String usedMessage = CarrierUtil.getFloatFormate(used);

		usedMonthSumOption.setName(resources.getString(R.string.flowsetting_usemonthflow_name));
		usedMonthSumOption.setValue(usedMessage + "M");
		usedMonthSumOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The dialog is prefilled with a value read from the binder at click time, so it
				// can differ from the label drawn when the panel was built.
				DialogHelper.showSettingFlowDialog(getActivity(),resources.getString(R.string.dialog_flowsetting_usedmonthflow_title),
						CarrierUtil.getFloatFormate(trafficBinder.getTrafficUsedThisMonth(simId) / (1024f * 1024)),
						new ValueCallback() {
							@Override
							public void OnClick(String value) {
								// The entered text is parsed as megabytes; text that
								// Float.parseFloat cannot read throws NumberFormatException here.
								SwitchSettings.setUsedMonthFlowValue(getActivity(), Float.parseFloat(value));
								usedMonthSumOption.setValue(value + "M");
								// Stamps the current time as the traffic update time for the
								// current SIM.
								setSaveTime(getActivity());
							}
						});
			}
		});

		final SettingSumOption monthSumOption = new SettingSumOption();
		// Same bytes-to-MB conversion as the used value above, applied to the month's total
		// allowance.
		final float total = trafficBinder.getTotalThisMonth(simId) / (1024f * 1024);
		String message = CarrierUtil.getFloatFormate(total);

		monthSumOption.setName(resources.getString(R.string.flowsetting_monthflow_name));
		monthSumOption.setValue(message + "M");
		monthSumOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper.showSettingFlowDialog(getActivity(),resources.getString(R.string.dialog_flowsetting_monthflow_title),
						CarrierUtil.getFloatFormate(trafficBinder.getTotalThisMonth(simId) / (1024f * 1024)),
						new ValueCallback() {
							@Override
							public void OnClick(String value) {
								SwitchSettings.setMonthFlowValue(getActivity(), Float.parseFloat(value));
								// After the new total is saved, the binder is passed to
								// SwitchSettings.monthPromptOnChange so the month prompt can react
								// to the changed allowance.
								SwitchSettings.monthPromptOnChange(getActivity(), trafficBinder);
								monthSumOption.setValue(value + "M");
								setSaveTime(getActivity());
							}
						});
			}
		});

		flowPanel.addOption(operatorOption);
		// When present, the bind row sits directly under the operator row.
		if (operatorBindOption != null) {
			flowPanel.addOption(operatorBindOption);
		}
		flowPanel.addOption(operatorOptionAccountDay);
		flowPanel.addOption(autoSwitchPannel);
		flowPanel.addOption(usedMonthSumOption);
		flowPanel.addOption(monthSumOption);
		container.addView(flowPanel.getView(), createLayoutParams());
	}
	
	/**
	 * Builds a new params object on each call, because every child view needs its own; both sizes
	 * wrap content and only the top margin is set.
	 */
	private LinearLayout.LayoutParams createLayoutParams(){
		 LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		 layoutParams.topMargin=topMargin;
		 return layoutParams;
	}
	
	//==========其它===========//
	
	//绑定服务
	@Override
	public void onBinderChange(NetTrafficService.TrafficBinder binder) 
	{
		// A null binder is stored as is, and checkActivePackage then does nothing. A later call
		// updates the fields but does not rebuild panels that already exist.
		this.trafficBinder = binder;
		checkActivePackage();//检查是否有执行中的套餐
	}
    
	@Override 
	public void onPause() {
			AnalyticsAgent.onPause(getActivity());
			AnalyticsAgent.onPageEnd(PAGE_NAME);
			super.onPause();
		}
	
    /**
     * Uses instances obtained from the given context rather than this fragment's fields. The
     * update time is stored under the SIM index as a string: SIM 1 gives key "1" and the value is
     * the current epoch milliseconds.
     */
    public void setSaveTime(Context context){
    	AppPreferences sharedPrefrence = AppPreferences.getInstance(context);
    	final PreferenceStore mUserConfig = PreferenceStore.getInstance(context);
    	int simId = mUserConfig.getCurrentSim();
    	sharedPrefrence.setGPRS_UPDATE_TIME(""+simId, System.currentTimeMillis());
    }
	
    //==========闲时设置===========//
    
    //闲时面板
    private void buildLeisureTimePanel()
    {
    	Resources resources = getResources();
    	
    	
    	//当前卡
    	int simId = userConfig.getCurrentSim();
    	// The leisure switch and both times are stored per IMSI of the SIM that is current when
    	// the panel is built.
    	final String imsi = SimCardInfo.getInstance(getActivity()).imsis[simId];
    	
		leisurePanel = new SettingModuleLayout(getActivity());
		leisurePanel.setTitle(resources.getString(R.string.setting_leisure_time_panel_title));
		
		//自动管理流量面板
		SwitchOption itemLeisureTimeSwitchOption = new SwitchOption();
		itemLeisureTimeSwitchOption.setName(resources.getString(R.string.setting_leisure_time_panel_item_set_name));
		itemLeisureTimeSwitchOption.enabled = SwitchSettings.getSwitch(userConfig.readOpenAutoLeisureTime(imsi));
		
		
		//设置开启时间值管理
		final SettingSumOption itemTimeStart = new SettingSumOption();
		itemTimeStart.setName(resources.getString(R.string.setting_leisure_time_panel_item_start_name));
		// Start and end times are shown exactly as stored; times saved here use the hour:minute:00
		// form.
		final String timeStart = userConfig.readAutoLeisureTimeStart(imsi);
		itemTimeStart.setValue(timeStart);
		itemTimeStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored time must have at least two colon-separated numeric parts, because
				// hour and minute are parsed from parts 0 and 1. It is read again, so a time set
				// since the panel was built is the one the picker opens at.
				String[] currentTime = userConfig.readAutoLeisureTimeStart(imsi).split(":");
				DialogHelper.showTimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
					
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Both hour and minute go through TimeUtils.padingTime, and seconds are
						// always written as 00.
						String time = TimeUtils.padingTime(hourOfDay)+":"+TimeUtils.padingTime(minute)+":00";
						userConfig.saveAutoLeisureTimeStart(imsi, time);
						// Reads the value back after saving, so the label shows the stored string.
						itemTimeStart.setValue(userConfig.readAutoLeisureTimeStart(imsi));
					}
				}, Integer.parseInt(currentTime[0]), Integer.parseInt( currentTime[1]));
			}
		});
		
		//设置结束时间值管理
		final SettingSumOption itemTimeEnd = new SettingSumOption();
		itemTimeEnd.setName(resources.getString(R.string.setting_leisure_time_panel_item_end_name));
		final String timeEnd = userConfig.readAutoLeisureTimeEnd(imsi);
		itemTimeEnd.setValue(timeEnd);
		itemTimeEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same precondition as the start picker: the stored end time must have at least
				// two colon-separated numeric parts.
				String[] currentTime = userConfig.readAutoLeisureTimeEnd(imsi).split(":");
				DialogHelper.showTimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
					
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						String time = TimeUtils.padingTime(hourOfDay)+":"+TimeUtils.padingTime(minute)+":00";
						userConfig.saveAutoLeisureTimeEnd(imsi, time);
						itemTimeEnd.setValue(userConfig.readAutoLeisureTimeEnd(imsi));
					}
				}, Integer.parseInt(currentTime[0]), Integer.parseInt( currentTime[1]));
			}
		});
		
    	//自动管理流量开关
    	itemLeisureTimeSwitchOption.setOnClickListener(new SwitchClickListener(itemLeisureTimeSwitchOption)
		{
			@Override
			public void onClick(View v)
			{
				super.onClick(v);
				// The new state is converted by SwitchSettings.getSwitchValue and saved under this
				// IMSI; readOpenAutoLeisureTime reads it back at the next build.
				userConfig.saveOpenAutoLeisureTime(imsi,SwitchSettings.getSwitchValue(switchOption.enabled));
				if (switchOption.enabled) 
				{
					itemTimeStart.setEnable(true);
					itemTimeEnd.setEnable(true);
				}
				else
				{
					itemTimeStart.setEnable(false);
					itemTimeEnd.setEnable(false);
				}
			}
		});
		// Applies the stored switch state to both time rows once at build time, because the
		// listener above runs only on clicks.
		if (itemLeisureTimeSwitchOption.enabled)  
		{
			itemTimeStart.setEnable(true);
			itemTimeEnd.setEnable(true);
		}
		else
		{
			itemTimeStart.setEnable(false);
			itemTimeEnd.setEnable(false);
		}
		
		leisurePanel.addOption(itemLeisureTimeSwitchOption);
		leisurePanel.addOption(itemTimeStart);
		leisurePanel.addOption(itemTimeEnd);
		container.addView(leisurePanel.getView(), createLayoutParams());
    }


	//==========自动订购===========//


	//自动订购包月流量报警面板
	private void buildAutoOrderPanel() {
		final Resources resources= getResources();
		//当前卡
		final int simId = userConfig.getCurrentSim();
		final String imsi = SimCardInfo.getInstance(getActivity()).imsis[simId];
		
		autoOrderPanel=new SettingModuleLayout(getActivity());
		autoOrderPanel.setTitle(resources.getString(R.string.setting_auto_order_panel_title));

		//自动订购包月流量报警面板开关
		SwitchOption itemOrderSwitchOption = new SwitchOption();
		itemOrderSwitchOption.setName(resources.getString(R.string.setting_auto_order_panel_item_set_name));	
		// The auto-order switch and the chosen product are stored per IMSI, but the alert
		// percentage index is stored per SIM slot.
		itemOrderSwitchOption.enabled = SwitchSettings.getSwitch(userConfig.readOpenAutoOrder(imsi));
		
		//流量百分比报警点
		final SettingSumOption itemOrderAlert = new SettingSumOption();
		itemOrderAlert.setName(resources.getString(R.string.setting_auto_order_panel_item_alert_name));
		// The stored index is used directly as an array position, so it must be lower than the
		// number of entries in auto_order_alert_percent.
		final String[] items = resources.getStringArray(R.array.auto_order_alert_percent);
		itemOrderAlert.setValue(items[userConfig.readAutoPercentAlertIndex(simId)]);
		itemOrderAlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped position in items. It updates the label and the
						// saved index, and then SwitchSettings.saveAutoOrderBoltonOnChange is
						// given the binder.
						itemOrderAlert.setValue(items[which]);
						userConfig.saveAutoOrderPercentAlertIndex(simId, which);
						SwitchSettings.saveAutoOrderBoltonOnChange(getActivity(), trafficBinder);
					}
				};
				DialogHelper.showAlertDialog(getActivity(), getString(R.string.setting_auto_order_panel_alert_dialog_title), items, listener);
			}
		});
		
		//包月流量设置
		boltonOption = new SettingSumOption();
		boltonOption.setName(resources.getString(R.string.setting_auto_order_panel_item_bolton_name));
		// With no saved product, the row shows an empty value; otherwise it shows volume and price
		// separated by a space.
		ProductInfo2 item = userConfig.readAutoOrderProductInfo(imsi);
		if (item != null) {
			boltonOption.setValue(item.getProductVolume()+" "+item.getProductPrice());
		}else{
			boltonOption.setValue("");
		}
		boltonOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOrderBoltonDialog(boltonOption);
			}
		});
		
    	//是否自动订购包月开关
    	itemOrderSwitchOption.setOnClickListener(new SwitchClickListener(itemOrderSwitchOption)
		{
			@Override
			public void onClick(View v)
			{
				super.onClick(v);
				userConfig.saveOpenAutoOrder(imsi,SwitchSettings.getSwitchValue(switchOption.enabled));
				// itemOrderSwitchOption is the same object as switchOption, so this reads the
				// state the base handler left.
				if (itemOrderSwitchOption.enabled) 
				{
					itemOrderAlert.setEnable(true);
					boltonOption.setEnable(true);
				}
				else
				{
					itemOrderAlert.setEnable(false);
					boltonOption.setEnable(false);
				}
			}
		});
		// Mirrors the stored switch onto the alert and bolton rows at build time, as the leisure
		// panel does.
		if (itemOrderSwitchOption.enabled)  
		{
			itemOrderAlert.setEnable(true);
			boltonOption.setEnable(true);
		}
		else
		{
			itemOrderAlert.setEnable(false);
			boltonOption.setEnable(false);
		}
		
		autoOrderPanel.addOption(itemOrderSwitchOption);
		autoOrderPanel.addOption(itemOrderAlert);
		autoOrderPanel.addOption(boltonOption);
		container.addView(autoOrderPanel.getView(), createLayoutParams());
	}
	
	//弹出包月流量设置对话框
	protected void showOrderBoltonDialog(SettingSumOption itemOrderBolton) {
		// A new dialog is built on each tap and replaces the field, so the handler always fills
		// the most recent dialog's list.
		orderBoltonDialog = new Dialog(getActivity());
		orderBoltonDialog.setContentView(R.layout.dialog_order_bolton_list);
		orderBoltonDialog.setTitle(getActivity().getString(R.string.setting_auto_order_panel_alert_bolton_title));
		orderBoltonDialog.show();
		// Looked up after setContentView, because findViewById searches the dialog's content.
		orderBoltonList = (ListView) orderBoltonDialog.findViewById(R.id.lv_order_bolton);
		//加载弹出对话框提示
		String loadingInfo = getResources().getString(R.string.bolt_loading_data);
		// The returned loading view is kept so that ProductListHandler can dismiss it once the
		// list arrives.
		loadingView = DialogHelper.loadingLayoutShow(orderBoltonDialog, loadingInfo);
		requestProductList();
	}
	
	private void requestProductList() {
		
		int simId = userConfig.getCurrentSim();
		
		//当前卡号
		String simImsiString = SimCardInfo.getInstance(getActivity()).imsis[simId];
		//用户号码
		String simMdnString;
		// When a carrier is bound, the MDN comes from the stored user MDN for this IMSI; otherwise
		// it comes from the SIM info for the slot. A null result becomes "".
		if (AppController.isBindCarrier(getActivity())) {
			simMdnString = userConfig.getUserMDN(simImsiString);
		}else{
			simMdnString = SimCardInfo.getInstance(getActivity()).userMdns[simId];
		}
		if (simMdnString == null) simMdnString = "";
		//应用版本号
		int versionCode = AppController.currentVersion;
		//版本日期
		String versionDate =  userConfig.readVersionDate2();
		//手机imsi号
		String simImsi = simImsiString;
		//用户的手机号
		String simMdn = simMdnString;
		//运营商编号
		String operators = userConfig.readSimOperatorCode(simImsiString);
		//省份编号
		String province = userConfig.readSimProvinceCode(simImsiString);
		//是否绑定运营商
		int carrierAuth = AppController.isBindCarrier(getActivity()) == true?1:0;
		//总月流量，单位byte
		long totalAmount = trafficBinder.getTotalThisMonth(simId);
		//已用月流量，单位byte
		long useAmount = trafficBinder.getTrafficUsedThisMonth(simId);
		//app版本信息
		int appVersion = versionCode;
		//设备操作系统
		int os = 0;
		
		// TextUtils.isEmpty is true for null as well as for "", so each of these string fields
		// reaches the request as a non-null string.
		if(TextUtils.isEmpty(versionDate)) versionDate = "";
		if(TextUtils.isEmpty(simImsi)) simImsi = "";
		if(TextUtils.isEmpty(simMdn)) simMdn = "";
		if(TextUtils.isEmpty(operators)) operators = "";
		if(TextUtils.isEmpty(province)) province = "";
		
		GetProductPackage2Request request = new GetProductPackage2Request();
		request.setVersionDate(versionDate);//版本日期
		request.setSimImsi(simImsi);
		request.setSimMdn(simMdn);
		request.setOperators(operators);
		request.setProvince(province);
		request.setTotalAmount(totalAmount);
		request.setUseAmount(useAmount);
		request.setAppVersion(appVersion);
		request.setOs(os);
		request.setCarrierAuth(carrierAuth);//是否捆绑运营商权限 0未捆绑，1已捆绑
		
		// ProductCache handles the request and returns the result through OnCacheObject.
		ProductCache.getInstance(getActivity()).getProductInfo(request, new CacheCallback() {
			
			@Override
			public void OnCacheObject(Object object) {
				try {
					//加油包信息
					List<ProductPackage2> productPackageInfo = (List<ProductPackage2>) object;
					List<ProductInfo2> list = new ArrayList<ProductInfo2>();
					// Only the first package with type 2 is used, and its products are copied
					// before the loop stops. For example, package types [1, 2, 2] yield only the
					// second package's products.
					for (int i = 0; i < productPackageInfo.size(); i++) {
						ProductPackage2 productPackage2Item = productPackageInfo.get(i);
						if (productPackage2Item.getPackageType() == 2) {
							List<ProductInfo2> productInfo2List = productPackage2Item.getProductList();
							for (int j = 0; j < productInfo2List.size(); j++) {
								list.add(productInfo2List.get(j));
							}
							break;
						}
					}
					// A null handler means onStop has run; the list is then not posted at all.
					if (handler != null) {
						Message msg = handler.obtainMessage();
						msg.what = MSG_LIST_LOADED;
						msg.obj = list;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					orderBoltonDialog.dismiss();
				}
			}
		});

	}
	class ProductListHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// getActivity returns null once the fragment is detached; the message is then ignored.
			if (getActivity() != null) {
				DialogHelper.loadingLayoutDismiss(loadingView);
				//当前卡
				int simId = userConfig.getCurrentSim();
				//当前卡号
				final String simImsiString = SimCardInfo.getInstance(getActivity()).imsis[simId];
				List<ProductInfo2> list;
				list = (List<ProductInfo2>) msg.obj;
				final List<ProductInfo2> list2 = list;
				ProductAdapter adapter = new ProductAdapter(getActivity(), list2);
				orderBoltonList.setAdapter(adapter);
				orderBoltonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// arg2 is the tapped position, so it indexes the same list that backs the
						// adapter.
						ProductInfo2 item = list2.get(arg2);
						boltonOption.setValue(item.getProductVolume()+" "+item.getProductPrice());
						orderBoltonDialog.dismiss();
						userConfig.saveAutoOrderProductInfo(simImsiString, item);
					}
				});
				// An empty result closes the dialog, shows a toast and saves null as the
				// auto-order product for this IMSI.
				if (list2.size() <= 0) {
					orderBoltonDialog.dismiss();
					DialogHelper.showToast(getActivity(), "暂无叠加包");
					userConfig.saveAutoOrderProductInfo(simImsiString, null);
				}
			}
		}
	}
	/**
	 * Adapter for the bolton list. Each product is drawn as one text row in the same "volume
	 * price" form used by the bolton option's label.
	 */
	class ProductAdapter extends BaseAdapter{

		Context context;
		List<ProductInfo2> products;

		ProductAdapter(Context context,List<ProductInfo2> products) {
			this.context = context;
			this.products = products;
		}

		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public Object getItem(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder kept in the view tag, so tv_name is looked up
			// only when a row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_text, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			ProductInfo2 item = products.get(position);
			holder.nameView.setText(item.getProductVolume()+" "+item.getProductPrice());
			return convertView;
		}

		class ViewHolder{
			TextView nameView;
		}
	}
	//检查是否有执行中的套餐
	private void checkActivePackage() {
		// Walks the binder's package quotas and looks for one on the current SIM with type 1. For
		// example, quotas [(sim 0, type 1), (sim 1, type 1)] with current SIM 1 match the second
		// entry.
		if (trafficBinder != null) {
			int simId = userConfig.getCurrentSim();
			List<TrafficStats2.PackageQuota> packageInfos = trafficBinder.getAllPackageUsedData();
			for (int i = 0; i < packageInfos.size(); i++) {
				TrafficStats2.PackageQuota packageInfo = packageInfos.get(i);
				if (packageInfo.simId == simId && 1 == packageInfo.type) {
					//当前卡有执行中己绑定的套餐
					hasActivePackage = true;
					break;
				}
			}
		}
	}
	@Override 
	public void onStop() {
		if (handler != null) {
			// Drops any list still queued. Nulling the field stops the cache callback from
			// posting, and onStart creates a fresh handler on the next start.
			handler.removeMessages(MSG_LIST_LOADED);
			handler=null;
		}
		super.onStop();
	}
}
