/*
 * Runs a two-stage traffic-protection check screen. On creation it binds to NetTrafficService.
 * Once connected, it picks up to three heavy-traffic apps for each of two traffic kinds (hideApps,
 * showApps), lays out summary panels, and computes a score from stored settings and those app
 * counts. The first press of the main button fades the screen out and runs a timed check: a
 * background thread streams progress to ProgressHandler while panels for each app, each unset
 * switch and each unset limit are animated in one at a time, with each animation end requesting
 * the next. A second press runs a three-second optimize pass that turns on the listed switches as
 * progress advances. The click handlers, the handler and onResume all share optimizeState,
 * canInteract and the two app lists.
 */
package com.valvalio.android.sjb;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvalio.nettraffic.NetTrafficService;
import com.valvalio.nettraffic.NetTrafficService.TrafficBinder;
import com.valvalio.android.sjb.nettraffic.TrafficStats2.AppTraffic;
import com.valvalio.android.sjb.ui.DialogHelper;
import com.valvalio.android.sjb.ui.DialogHelper.ValueCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AnalyticsAgent;
import unnamed.AppController;
import unnamed.AppTrafficComparator;
import unnamed.LogUtils;
import unnamed.SwitchSettings;
import unnamed.TimeUtils;
import unnamed.CarrierUtil;
import unnamed.PreferenceStore;

public class ProtectActivity extends Activity implements ServiceConnection, OnClickListener {

	private static final String TAG = "ProtectActivity";

	/**
	 * Sorts copies of the service's app list in selectTopApps; its sort parameters are reset
	 * before every sort.
	 */
	private AppTrafficComparator appSorter = new AppTrafficComparator();

	/**
	 * UI changes coming from the timing thread and from animation ends all go through this
	 * handler, so they run on the main thread in queue order.
	 */
	private ProgressHandler handler = new ProgressHandler();

	/**
	 * Null until onServiceConnected and again after a disconnect; refreshScores does nothing while
	 * it is null.
	 */
	private TrafficBinder trafficBinder;

	private ImageView faceImage;
	private TextView countText;
	private LinearLayout mainLayout;
	private Button mainButton;
	private ProgressBar progressBar;
	private SettingModuleLayout switchPanel;
	private SettingModuleLayout sumPanel;
	private PackageManager packageManager;
	/**
	 * Scratch holder reused by addAppPanel and buildAppPanel for the most recent package lookup.
	 */
	private ApplicationInfo appInfo;
	private PreferenceStore settings;
	private ActivityManager activityManager;
	private TextView descText;

	/**
	 * Replaced in onServiceConnected by at most three entries each. buildAppPanel indexes hideApps
	 * first and then showApps as one sequence, and onResume removes apps the user has handled.
	 */
	private List<AppTraffic> hideApps = new ArrayList<AppTraffic>();
	private List<AppTraffic> showApps = new ArrayList<AppTraffic>();

	/**
	 * Recomputed by refreshScores from 100 with no lower bound, e.g. all settings off and six apps
	 * give 100 - 78 - 30 = -8.
	 */
	private int score;
	/**
	 * The value 0 serves as the title bar's right-button argument, as the check-stage value of
	 * optimizeState tested in buildAppPanel, and as the stored panel value that makes
	 * addOptionPanels show a panel.
	 */
	private static final int NO_INDEX = 0;

	/**
	 * 0 before and during the check, 1 once the check has finished; only MSG_FINISH moves it from
	 * 0 to 1, and nothing moves it back.
	 */
	private int optimizeState;

	/**
	 * Top margin in pixels for every added panel; it is also added to the slide distance in
	 * animateChildIn.
	 */
	private int marginPx;

	/**
	 * False from MSG_START until MSG_FINISH, so the arrow and summary options ignore taps while a
	 * run is in progress.
	 */
	private boolean canInteract = true;

	/**
	 * Volatile because the timing thread reads it; set in onDestroy so that the thread loop and
	 * handleMessage stop touching views.
	 */
	private volatile boolean destroyed = false;

	/**
	 * Drives both runs: MSG_START prepares the button, MSG_PROGRESS moves the bar, MSG_NEXT_PANEL
	 * adds the next animated panel, and MSG_FINISH ends the run.
	 */
	private class ProgressHandler extends Handler {

		/**
		 * Position in the panel sequence: 0..lastIndex are app panels, lastIndex+1 is the switch
		 * panel and lastIndex+2 the limits panel. It is never reset, so the sequence plays once
		 * per activity.
		 */
		private int nextIndex = 0;
		/**
		 * Set in MSG_START during the check to the total app count minus one, e.g. 2 hidden plus 1
		 * shown gives 2; with no apps it is -1, so the switch panel comes first.
		 */
		private int lastIndex = 0;

		static final int MSG_START = 1;
		static final int MSG_PROGRESS = 2;
		static final int MSG_FINISH = 3;
		static final int MSG_NEXT_PANEL = 4;

		static final String KEY_TIME = "time";

		@Override
		public void handleMessage(Message msg) {
			// Drops messages that were already being dispatched when onDestroy ran, or that the
			// timing thread posts after it.
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			// Blocks taps and disables the main button. During the check it fixes lastIndex before
			// the first MSG_NEXT_PANEL is handled, because startOptimizing queues that message
			// after this one.
			case MSG_START:
				canInteract = false;
				mainButton.setBackgroundResource(R.drawable.button_bg_medical_ing);
				int res;
				if (ProtectActivity.this.optimizeState == 0) {
					res = R.string.protect_bg_ing;
					lastIndex = showApps.size() + hideApps.size() - 1;
				} else {
					res = R.string.protect_bg_oping;
					// During the optimize run the existing panels are dimmed to 20% alpha over one
					// second and held there until MSG_FINISH.
					AlphaAnimation animation = new AlphaAnimation(1.0f, 0.2f);
					animation.setDuration(1000);
					animation.setFillAfter(true);
					mainLayout.startAnimation(animation);
				}
				mainButton.setText(getResources().getString(res));
				mainButton.getBackground().setAlpha(50);
				mainButton.setEnabled(false);
				break;

			case MSG_NEXT_PANEL:
				// App panel at nextIndex; its animation end posts the next MSG_NEXT_PANEL, which
				// is what chains the panels together.
				if (nextIndex <= lastIndex) {
					SettingModuleLayout appPanel = buildAppPanel(nextIndex);
					animateChildIn(appPanel.getView());
				} else if (nextIndex == lastIndex + 1) {
					SettingModuleLayout mSwitchPanel = buildSwitchPanel();
					// An empty panel has no animation to post the next message, so one is sent
					// here directly; nextIndex is still incremented below before that queued
					// message is handled.
					if (mSwitchPanel.getOptionSize() != 0) {
						animateChildIn(mSwitchPanel.getView());
					} else {
						sendEmptyMessage(MSG_NEXT_PANEL);
					}
				} else if (nextIndex == lastIndex + 2) {
					// Same skip applies to the limits panel when both limits are already set.
					SettingModuleLayout mSumPanel = buildSumPanel();
					if (mSumPanel.getOptionSize() != 0) {
						animateChildIn(mSumPanel.getView());
					} else {
						sendEmptyMessage(MSG_NEXT_PANEL);
					}
				} else {
					// Past the limits panel the chain stops without incrementing, so later
					// messages also land here.
					break;
				}
				nextIndex++;
				break;

			case MSG_PROGRESS:
				int currentTime = msg.getData().getInt(KEY_TIME);
				progressBar.setProgress(currentTime);
				// During optimize, progress 0..100 is split into equal parts per switch option.
				// For example, 3 options give part 33, so progress 0, 33, 66 and 99 pick indexes 0
				// to 3, and highlightOption ignores index 3.
				if (ProtectActivity.this.optimizeState == 1 && switchPanel != null) {
					int size = switchPanel.size();
					if (size != 0) {
						int part = 100 / size;
						if (currentTime % part == 0) {
							int index = currentTime / part;
							highlightOption(index);
						}
					}
				}
				break;

			// Check stage: moves to optimize and re-enables the button. Optimize stage: fades the
			// panels back in, rescores now that the switches are on, and leaves the button
			// disabled for good.
			case MSG_FINISH:
				ProtectActivity.this.canInteract = true;
				int resEnd;
				if (ProtectActivity.this.optimizeState == 0) {
					ProtectActivity.this.optimizeState = 1;
					resEnd = R.string.protect_bg_optimizin;
					mainButton.setEnabled(true);
					mainButton.getBackground().setAlpha(255);
				} else {
					resEnd = R.string.protect_bg_optimizin_finish;
					mainLayout.clearAnimation();
					AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
					animation.setDuration(500);
					animation.setFillAfter(true);
					mainLayout.startAnimation(animation);
					refreshScores();
					mainButton.getBackground().setAlpha(50);
					mainButton.setEnabled(false);
				}
				mainButton.setText(getResources().getString(resEnd));
				progressBar.setProgress(0);
				break;
			}
		}

		/**
		 * Wraps the percentage in a Bundle under KEY_TIME; called from the timing thread, so the
		 * value is applied only when handleMessage runs on the main thread.
		 */
		void sendProgress(int time) {
			Bundle b = new Bundle();
			b.putInt(KEY_TIME, time);
			Message m = obtainMessage();
			m.setData(b);
			m.what = MSG_PROGRESS;
			sendMessage(m);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newprotect);

		// The binder arrives later in onServiceConnected; until then no app panels or score are
		// shown.
		bindService(new Intent(this, NetTrafficService.class), this, Context.BIND_AUTO_CREATE);

		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		settings = PreferenceStore.getInstance(this);

		initViews();
	}

	/**
	 * Caches views and the package manager, starts the main button at full background alpha, and
	 * routes the title bar's back button to onClick.
	 */
	private void initViews() {
		packageManager = getPackageManager();
		faceImage = (ImageView) findViewById(R.id.imageview_face);
		mainLayout = (LinearLayout) findViewById(R.id.linearlayout_main);
		mainButton = (Button) findViewById(R.id.button_main);
		countText = (TextView) findViewById(R.id.textview_count);
		countText.setTypeface(AppController.getInstance().normalFont);
		mainButton.setOnClickListener(this);
		mainButton.getBackground().setAlpha(255);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		marginPx = (int) getResources().getDimension(R.dimen.protect_setting_margin);

		DialogHelper.commondTitleBarConfiguration(this, getString(R.string.protect_title),
				R.drawable.button_back_selector, NO_INDEX, this, null);
		findViewById(R.id.iv_line).setVisibility(View.INVISIBLE);
		descText = (TextView) findViewById(R.id.tv_protect_des);

	}

	/**
	 * Lists only switches that are currently off, so a fully configured device yields an empty
	 * panel that MSG_NEXT_PANEL skips. Options go in this order: excess, roaming, auto-disconnect,
	 * three prompt sub-options and, last, the master prompt switch; each tap stores the new state
	 * and rescores. The result is kept in switchPanel for MSG_PROGRESS and highlightOption.
	 */
	private SettingModuleLayout buildSwitchPanel() {

		final Resources resources = getResources();

		SettingModuleLayout.SwitchOption closeSubNetOption = null;
		SettingModuleLayout.SwitchOption closeSubDateOption = null;
		SettingModuleLayout.SwitchOption closeSubLockOption = null;

		switchPanel = new SettingModuleLayout(ProtectActivity.this);

		switchPanel.setTitle(resources.getString(R.string.exam_switch_title));

		boolean excess = SwitchSettings.getSwitch(settings.getExcessDisconnectStatus());
		if (!excess) {
			final SettingModuleLayout.SwitchOption switchOption = new SettingModuleLayout.SwitchOption();
			switchOption.setName(resources.getString(R.string.autodownline_overflow_name));
			switchOption.enabled = excess;
			switchOption.setOnClickListener(new SettingModuleLayout.SwitchClickListener(switchOption) {

				@Override
				public void onClick(View v) {
					super.onClick(v);
					SwitchSettings.excessDisconnectSwitchOperation(ProtectActivity.this, switchOption.enabled);
					refreshScores();
				};
			});
			switchPanel.addOption(switchOption);
		}

		boolean internationalRoaming = SwitchSettings.getSwitch(settings
				.readAutoDisconnectByInternationalRoamingPromptStatus());
		if (!internationalRoaming) {
			final SettingModuleLayout.SwitchOption switchOption = new SettingModuleLayout.SwitchOption();
			switchOption.setName(resources.getString(R.string.autodownline_inter_name));
			switchOption.enabled = SwitchSettings.getSwitch(settings.readAutoDisconnectByInternationalRoamingPromptStatus());
			switchOption.setOnClickListener(new SettingModuleLayout.SwitchClickListener(switchOption) {
				@Override
				public void onClick(View v) {
					super.onClick(v);
					SwitchSettings.interDownLineSwitchOperation(ProtectActivity.this, switchOption.enabled);
					refreshScores();
				};
			});
			switchPanel.addOption(switchOption);
		}

		boolean autoDownLine = SwitchSettings.getSwitch(settings.readAutoDisconnectStatus());
		if (!autoDownLine) {
			final SettingModuleLayout.SwitchOption switchOption = new SettingModuleLayout.SwitchOption();
			switchOption.setName(resources.getString(R.string.autodownline_setting_mode_name));
			switchOption.enabled = autoDownLine;
			switchOption.setOnClickListener(new SettingModuleLayout.SwitchClickListener(switchOption) {
				@Override
				public void onClick(View v) {
					super.onClick(v);
					SwitchSettings.autoDisconnectionSwitchOperation(ProtectActivity.this, switchOption.enabled);
					refreshScores();
				};
			});
			switchPanel.addOption(switchOption);
		}

		// 流量提醒
		boolean promptSwitch = SwitchSettings.getSwitch(settings.readUserFlowPromptStatus());

		// The three prompt sub-options are greyed out while the master traffic prompt is off, so
		// they can only be changed after it is turned on.
		boolean net3gChange = SwitchSettings.getSwitch(settings.read3gChangePrompt());
		if (!net3gChange) {
			closeSubNetOption = new SettingModuleLayout.SwitchOption();
			closeSubNetOption.enabled = net3gChange;
			closeSubNetOption.setName(resources.getString(R.string.prompt_3gchange_name));
			closeSubNetOption.setOnClickListener(new SettingModuleLayout.SwitchClickListener(closeSubNetOption) {
				@Override
				public void onClick(View v) {
					super.onClick(v);
					SwitchSettings.change3gPromptSwitchOperation(ProtectActivity.this, switchOption.enabled);
					refreshScores();
				};
			});
			switchPanel.addOption(closeSubNetOption);
			if (!promptSwitch) {
				closeSubNetOption.setEnable(false);
			}
		}

		boolean date = SwitchSettings.getSwitch(settings.readdatePrompt());
		if (!date) {
			closeSubDateOption = new SettingModuleLayout.SwitchOption();
			closeSubDateOption.enabled = date;
			closeSubDateOption.setName(resources.getString(R.string.prompt_date_name));
			closeSubDateOption.setOnClickListener(new SettingModuleLayout.SwitchClickListener(closeSubDateOption) {
				@Override
				public void onClick(View v) {
					super.onClick(v);
					SwitchSettings.endOfMonthPromptSwitchOperation(ProtectActivity.this, switchOption.enabled);
					refreshScores();
				};
			});
			switchPanel.addOption(closeSubDateOption);
			if (!promptSwitch) {
				closeSubDateOption.setEnable(false);
			}
		}

		boolean lock = SwitchSettings.getSwitch(settings.readStringLockPrompt());
		if (!lock) {
			closeSubLockOption = new SettingModuleLayout.SwitchOption();
			closeSubLockOption.enabled = lock;
			closeSubLockOption.setName(resources.getString(R.string.prompt_lock_name));
			closeSubLockOption.setOnClickListener(new SettingModuleLayout.SwitchClickListener(closeSubLockOption) {
				@Override
				public void onClick(View v) {
					super.onClick(v);
					SwitchSettings.lockPromptSwitchOperation(ProtectActivity.this, switchOption.enabled);
					refreshScores();
				};
			});
			switchPanel.addOption(closeSubLockOption);
			if (!promptSwitch) {
				closeSubLockOption.setEnable(false);
			}
		}

		// The master option is added only when it is off. When a tap turns it off, each sub-option
		// still on is clicked to turn it off first; then every sub-option's enabled state follows
		// the master.
		if (!promptSwitch) {
			final SettingModuleLayout.SwitchOption subNetOption = closeSubNetOption;
			final SettingModuleLayout.SwitchOption subDateOption = closeSubDateOption;
			final SettingModuleLayout.SwitchOption subLockOption = closeSubLockOption;
			SettingModuleLayout.SwitchOption switchPannel = new SettingModuleLayout.SwitchOption();
			switchPannel.setName(resources.getString(R.string.prompt_name));
			switchPannel.enabled = promptSwitch;
			switchPannel.setOnClickListener(new SettingModuleLayout.SwitchClickListener(switchPannel) {
				@Override
				public void onClick(View v) {
					super.onClick(v);
					SwitchSettings.flowPromptSwitchOperation(ProtectActivity.this, switchOption.enabled);
					if (subNetOption != null) {
						if ((switchOption.enabled == false) && (subNetOption.enabled == true)) {
							subNetOption.getView().performClick();
						}
					}
					if (subNetOption != null) {
						subNetOption.setEnable(switchOption.enabled);
					}
					if (subDateOption != null) {
						if ((switchOption.enabled == false) && (subDateOption.enabled == true)) {
							subDateOption.getView().performClick();
						}
					}
					if (subDateOption != null) {
						subDateOption.setEnable(switchOption.enabled);
					}
					if (subLockOption != null) {
						if ((switchOption.enabled == false) && (subLockOption.enabled == true)) {
							subLockOption.getView().performClick();
						}
					}
					if (subLockOption != null) {
						subLockOption.setEnable(switchOption.enabled);
					}
					refreshScores();
				}

			});
			switchPanel.addOption(switchPannel);
		}

		return switchPanel;
	}

	/**
	 * Adds an arrow option for each traffic limit not yet set; taps do nothing during a run or
	 * while the traffic prompt is off. The month limit is tested numerically, the day limit
	 * against the exact text "0.00".
	 */
	private SettingModuleLayout buildSumPanel() {
		final Resources resources = getResources();
		sumPanel = new SettingModuleLayout(ProtectActivity.this);

		sumPanel.setTitle(resources.getString(R.string.exam_sum_title));

		String valueMonth = settings.readUserMonthFlowValue();

		if (Float.parseFloat(valueMonth) == 0f) {
			final SettingModuleLayout.ArrowOption monthSumPannel = new SettingModuleLayout.ArrowOption();
			monthSumPannel.setName(resources.getString(R.string.prompt_month_name));
			final String[] array = getResources().getStringArray(R.array.month_prompt);
			monthSumPannel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (canInteract) {
						boolean bool = SwitchSettings
								.getSwitch(ProtectActivity.this.settings.readUserFlowPromptStatus());
						if (bool) {
							DialogHelper.showAlertDialog(ProtectActivity.this,
									getString(R.string.prompt_month_dilog_title), array,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Stores the chosen list index, not the text, then
											// lets SwitchSettings apply the new month limit
											// through the binder before rescoring.
											monthSumPannel.setValue(array[which]);
											ProtectActivity.this.settings.saveUserMonthPer(which);
											SwitchSettings.monthPromptOnChange(ProtectActivity.this, trafficBinder);
											monthSumPannel.settingOptionOver();
											refreshScores();
										}
									});
						}
					}
				}
			});
			sumPanel.addOption(monthSumPannel);
		}

		if (settings.readUserDayFlowValue().equals("0.00")) {
			final SettingModuleLayout.ArrowOption daySumPannel = new SettingModuleLayout.ArrowOption();
			daySumPannel.setName(resources.getString(R.string.prompt_day_name));
			daySumPannel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (canInteract) {
						boolean bool = SwitchSettings.getSwitch(ProtectActivity.this.settings
								.readUserFlowPromptStatus());
						if (bool) {
							// The dialog starts from the stored day value; the callback hands the
							// entered value to SwitchSettings along with the binder, then
							// rescores.
							DialogHelper.showSettingFlowDialog(ProtectActivity.this,
									resources.getString(R.string.prompt_day_dilog_title),
									ProtectActivity.this.settings.readUserDayFlowValue(), new ValueCallback() {
										@Override
										public void OnClick(String value) {
											daySumPannel.settingOptionOver();
											SwitchSettings.dayPromptOnChange(ProtectActivity.this, trafficBinder, value);
											refreshScores();
										}
									});
						}
					}
				}
			});
			sumPanel.addOption(daySumPannel);
		}

		return sumPanel;
	}

	private void fadeOutAndOptimize() {
		fadeOutLayout();
	}

	/**
	 * Starts the check: its length depends on the app counts, and the first MSG_NEXT_PANEL is
	 * queued after MSG_START so that lastIndex is already set.
	 */
	private void startOptimizing() {
		int examTime = estimateOptimizeTime();
		runProgressThread(examTime);
		scheduleNextStep();
	}

	private void scheduleNextStep() {
		handler.sendEmptyMessage(ProgressHandler.MSG_NEXT_PANEL);
	}

	/**
	 * The optimize run always takes about three seconds: 101 steps with 30 ms sleeps.
	 */
	private void startOptimizeProgress() {
		runProgressThread(3000);
	}

	/**
	 * Turns on the switch option at index by clicking it, which goes through its listener to save
	 * the setting and rescore. Options already on, non-switch options and out-of-range indexes are
	 * left alone.
	 */
	private void highlightOption(int index) {
		if (index < switchPanel.size()) {
			SettingModuleLayout.SettingOption option = switchPanel.getOption(index);
			if (option instanceof SettingModuleLayout.SwitchOption
					&& !((SettingModuleLayout.SwitchOption) option).enabled) {
				option.view.performClick();
			}
		}
	}

	/**
	 * Posts MSG_START, then a new thread posts progress 0 to 100 inclusive, sleeping totalTime/100
	 * ms between steps, and finally MSG_FINISH. E.g. 4700 ms gives 47 ms sleeps, about 4.75 s over
	 * 101 steps.
	 */
	private void runProgressThread(final int totalTime) {
		handler.sendEmptyMessage(ProgressHandler.MSG_START);
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int progress = 0; progress <= 100; progress++) {
					if (destroyed) {
						return;
					}
					handler.sendProgress(progress);
					try {
						Thread.sleep(totalTime / 100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Skipped when the destroyed check returns early, so a run is never finished for a
				// closed screen.
				handler.sendEmptyMessage(ProgressHandler.MSG_FINISH);
			}
		}).start();
	}

	/**
	 * Handles both the title bar's back button and the main button; what the main button does
	 * depends on optimizeState.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commond_imagebutton_title_leftbutton:
			finish();
			break;

		case R.id.button_main:
			switch (optimizeState) {
			case 0:
				// A perfect score has nothing to check, so only a toast is shown and the state
				// stays 0; the event is logged either way.
				if (score == 100) {
					DialogHelper.showToast(this, getResources().getString(R.string.protect_bg_optimizin_message));
				} else {
					fadeOutAndOptimize();
				}
				AnalyticsAgent.onEnvent(this, "event_protect_test");
				break;

			case 1:
				startOptimizeProgress();
				AnalyticsAgent.onEnvent(this, "event_protect_optimize");
				break;
			}
			break;
		}
	}

	/**
	 * Adds the hidden-traffic summary panel first, then the shown-traffic one; an empty list adds
	 * nothing.
	 */
	private void refreshPanels() {
		addAppPanel(true, hideApps);
		addAppPanel(false, showApps);
	}

	/**
	 * Builds one panel showing the icons of up to three apps in list order. A package no longer
	 * installed leaves its slot unset rather than shifting later icons. Tapping opens the flow
	 * estimate screen with the matching sort type. Returns false for a null or empty list.
	 */
	private boolean addAppPanel(boolean isHide, List<AppTraffic> list) {
		if (list == null || list.size() == 0) {
			return false;
		}
		Resources resources = getResources();
		SettingModuleLayout panel = new SettingModuleLayout(this);
		String title;
		if (isHide) {
			title = resources.getString(R.string.protect_sub_app1_title);
		} else {
			title = resources.getString(R.string.protect_sub_app2_title);
		}

		panel.setTitle(title);

		final SettingModuleLayout.ProtectAppOption imageViewOption = new SettingModuleLayout.ProtectAppOption();
		final boolean finalIsHide = isHide;

		int size = list.size();
		for (int i = 0; i < size; i++) {
			try {
				appInfo = packageManager.getApplicationInfo(list.get(i).packageName, PackageManager.GET_ACTIVITIES);
			} catch (NameNotFoundException e) {
				continue;
			}

			Drawable drawable = appInfo.loadIcon(packageManager);
			switch (i) {
			case 0:
				imageViewOption.setFirstBg(drawable);
				break;
			case 1:
				imageViewOption.setSecondBg(drawable);
				break;
			case 2:
				imageViewOption.setThirdBg(drawable);
				break;
			}

		}
		imageViewOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openFlowEstimate(finalIsHide);
			}

		});
		panel.addOption(imageViewOption);
		mainLayout.addView(panel.getView(), newPanelLayoutParams());

		return true;
	}

	/**
	 * Builds the check-stage panel for one app: indexes below hideApps.size() come from hideApps,
	 * the rest from showApps, e.g. with 2 hidden apps index 2 is showApps[0]. An uninstalled
	 * package falls back to the default icon and its package name.
	 */
	private SettingModuleLayout buildAppPanel(int index) {
		SettingModuleLayout panel = new SettingModuleLayout(this);
		panel.setTitle("");

		List<AppTraffic> list;
		AppTraffic app;
		int contentRes;

		int size = hideApps.size();
		if (index < size) {
			list = hideApps;
			app = list.get(index);
			contentRes = R.string.exam_sum_appdhide_content;
		} else {
			list = showApps;
			app = showApps.get(index - size);
			contentRes = R.string.exam_sum_app_content;
		}

		final List<AppTraffic> operationList = list;
		final AppTraffic operationApp = app;

		final SettingModuleLayout.AppOption option = new SettingModuleLayout.AppOption();

		String packageName = app.packageName;

		try {
			appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
			option.setDrawable(appInfo.loadIcon(packageManager));
			option.setName(appInfo.loadLabel(packageManager).toString());
		} catch (NameNotFoundException e) {
			LogUtils.printThrowable(e);
			option.setDrawable(packageManager.getDefaultActivityIcon());
			option.setName(packageName);
		}

		option.setContent(getResources().getString(contentRes));

		option.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping does nothing until the check has finished. Afterwards it records which
				// app and list were touched and opens the system app details screen; onResume
				// applies the result on return.
				if (optimizeState != NO_INDEX) {
					pendingOperation = new PendingOperation();

					pendingOperation.app = operationApp;
					pendingOperation.apps = operationList;
					pendingOperation.option = option;

					CarrierUtil.showInstalledAppDetails(ProtectActivity.this, operationApp.packageName);
				}
			}
		});

		panel.addOption(option);
		panel.getView().setTag("clear");
		return panel;
	}

	/**
	 * Returns a new list of at most three apps. A sorted copy of the input is walked from the top
	 * and the walk stops at the first app below the threshold or at the fourth app. Any exception
	 * is logged and whatever was collected so far is returned, so the result is never null; it is
	 * mutable, which onResume relies on when removing handled apps.
	 */
	private List<AppTraffic> selectTopApps(List<AppTraffic> appTraffics, boolean isHide, int simId) {
		ArrayList<AppTraffic> apps = new ArrayList<AppTraffic>();
		try {
			appSorter.setSortParam(isHide ? 1 : 0, simId);
			ArrayList<AppTraffic> list = new ArrayList<AppTraffic>();
			list.addAll(appTraffics);
			Collections.sort(list, appSorter);
			if (list.size() != 0) {
				int size = list.size();
				for (int i = 0; i < size; i++) {
					AppTraffic app = list.get(i);
					if (i < 3 && isAboveThreshold(app, simId, isHide)) {
						apps.add(app);
					} else {
						break;
					}
				}
			}
		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}
		return apps;
	}

	/**
	 * Hidden traffic qualifies when up plus down for the SIM reaches 10*1024*1024/1000.0 =
	 * 10485.76. Other traffic qualifies at a tenth of today's total for the SIM, e.g. 5000000
	 * today needs 500000. A total of zero or less is replaced by 1048576, giving a threshold of
	 * 104857.6.
	 */
	private boolean isAboveThreshold(AppTraffic appTraffic, int simId, boolean isHide) {
		if (isHide) {
			return appTraffic.hide_mobileRecord.up_flow[simId] + appTraffic.hide_mobileRecord.down_flow[simId] >= 10 * 1024 * 1024 / 1000.0;
		} else {
			long value = trafficBinder.getTrafficUsedToday(simId);
			if (value <= 0) {
				value = 1048576;
			}
			return (appTraffic.mobileRecord.up_flow[simId] + appTraffic.mobileRecord.down_flow[simId] >= value * 0.1);
		}
	}

	/**
	 * Check duration in ms: 3200 plus 500 per listed app, e.g. 2 hidden and 1 shown apps give 3200
	 * + 1000 + 500 = 4700.
	 */
	private int estimateOptimizeTime() {
		int showTime = 200 * 16;
		int hideTime = 500 * hideApps.size();
		int visitTime = showApps.size() * 500;
		return showTime + hideTime + visitTime;
	}

	/**
	 * Builds new wrap-content params on each call, with marginPx as the top margin.
	 */
	private final LinearLayout.LayoutParams newPanelLayoutParams() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = marginPx;
		return params;
	}

	/**
	 * Set when an app panel opens the details screen and consumed once in the next onResume; a
	 * second tap before returning replaces it.
	 */
	private PendingOperation pendingOperation;

	@Override
	protected void onResume() {
		// Runs before refreshScores so the removed app no longer costs its 5 points, and its panel
		// option is marked done.
		if (pendingOperation != null) {
			pendingOperation.apps.remove(pendingOperation.app);
			pendingOperation.option.settingOptionOver();
			pendingOperation = null;
		}
		refreshScores();
		AnalyticsAgent.onResume(this);
		updateInstallDays();
		super.onResume();
	}

	@Override
	protected void onPause() {
		AnalyticsAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Set first so the timing thread and any message being dispatched stop before views are
		// torn down.
		destroyed = true;
		unbindService(this);
		// A null token removes every pending message, including a chained MSG_NEXT_PANEL.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Carries the app, its list and its option from the moment the details screen opens until
	 * onResume.
	 */
	private class PendingOperation {
		AppTraffic app;
		List<AppTraffic> apps;
		SettingModuleLayout.AppOption option;
	}

	/**
	 * The callback runs on the main thread. Both lists are picked for the same SIM before
	 * addOptionPanels, because the summary panels and the first score are built from them.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		trafficBinder = (TrafficBinder) service;
		int simId = settings.getCurrentSim();
		hideApps = selectTopApps(trafficBinder.getAppTraffics(), true, simId);
		showApps = selectTopApps(trafficBinder.getAppTraffics(), false, simId);
		addOptionPanels();
		refreshScores();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Later refreshScores calls become no-ops; the lists and panels already shown stay as they
		// are.
		trafficBinder = null;
	}

	/**
	 * Adds the app summary panels, then shortcuts to the auto-disconnect and prompt settings
	 * screens. Each shortcut shows only when its stored value equals NO_INDEX, and taps are
	 * ignored during a run.
	 */
	private void addOptionPanels() {
		Resources resources = getResources();

		refreshPanels();

		int connetPanelValue = settings.readProjectConnectPanel();
		int alertPanelValue = settings.readProjectAlertPanel();

		if (connetPanelValue == NO_INDEX) {
			SettingModuleLayout disConnectPanel = new SettingModuleLayout(this);
			disConnectPanel.setTitle(resources.getString(R.string.protect_autodisconnect_title));
			SettingModuleLayout.SettingSumOption disConnectOption = new SettingModuleLayout.SettingSumOption();
			disConnectOption.setName(resources.getString(R.string.protect_autodisconnect_name));
			disConnectOption.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (canInteract) {
						startActivity(new Intent(ProtectActivity.this, AutoDiscconnectedOptionActivity.class));
					}
				}
			});
			disConnectPanel.addOption(disConnectOption);
			mainLayout.addView(disConnectPanel.getView(), newPanelLayoutParams());
		}

		if (alertPanelValue == NO_INDEX) {
			SettingModuleLayout promptPanel = new SettingModuleLayout(this);
			promptPanel.setTitle(resources.getString(R.string.protect_prompt_title));
			SettingModuleLayout.SettingSumOption promptOption = new SettingModuleLayout.SettingSumOption();
			promptOption.setName(resources.getString(R.string.protect_prompt_name));
			promptOption.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (canInteract) {
						startActivity(new Intent(ProtectActivity.this, PromptActivity.class));
					}
				}
			});
			promptPanel.addOption(promptOption);
			mainLayout.addView(promptPanel.getView(), newPanelLayoutParams());
		}
	}

	/**
	 * Starts at 100 and subtracts fixed points per disabled setting: auto-disconnect 20, roaming
	 * 8, excess 20, then 5 per listed app. E.g. everything on except an unset month limit, with
	 * one hidden app: 100 - 15 - 5 = 80.
	 */
	private void refreshScores() {
		if (trafficBinder != null) {
			score = 100;

			deductScore(settings.readAutoDisconnectStatus(), 20);

			deductScore(settings.readAutoDisconnectByInternationalRoamingPromptStatus(), 8);

			deductScore(settings.getExcessDisconnectStatus(), 20);

			// With the prompt off its sub-settings are not counted; the flat 30 equals their
			// combined maximum of 3 + 3 + 9 + 15.
			String userFlowPrompt = settings.readUserFlowPromptStatus();
			if (!SwitchSettings.getSwitch(userFlowPrompt)) {
				deductScore(userFlowPrompt, 30);
			} else {
				deductScore(settings.read3gChangePrompt(), 3);
				deductScore(settings.readdatePrompt(), 3);
				score -= settings.readUserDayFlowValue().equals("0.00") ? 9 : 0;
				score -= settings.readUserMonthFlowValue().equals("0.00") ? 15 : 0;
			}

			int hide = hideApps.size();
			score -= hide * 5;
			int show = showApps.size();
			score -= show * 5;

			// Below 75 shows the low face image; the score is also saved to settings.
			if (score < 75) {
				faceImage.setBackgroundResource(R.drawable.button_bg_protect_low);
			} else {
				faceImage.setBackgroundResource(R.drawable.button_bg_protect_high);
			}

			countText.setText(String.valueOf(score));

			settings.setScore(score);
		}
	}

	/**
	 * The parameter shadows the field, hence this.score; it deducts only when the stored switch
	 * text reads as off.
	 */
	private void deductScore(String switchOption, int score) {
		boolean switchValue = SwitchSettings.getSwitch(switchOption);
		if (!switchValue)
			this.score -= score;
	}

	/**
	 * Fades the panels out over 500 ms and holds them invisible. On the animation's end it removes
	 * them all and clears the animation so the layout is opaque again for the new panels, then
	 * starts the check.
	 */
	private void fadeOutLayout() {
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500);
		animation.setFillAfter(true);
		mainLayout.startAnimation(animation);

		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mainLayout.removeAllViews();
				mainLayout.clearAnimation();
				startOptimizing();
			}
		});
	}

	/**
	 * Adds child invisibly at the end and slides the existing children down with a reverse-ordered
	 * layout animation. It then moves child to the top and scales it up from its centre over 400
	 * ms; the end of the scale posts the next MSG_NEXT_PANEL.
	 */
	private void animateChildIn(final View child) {

		// An unconstrained measure gives the natural height before layout, e.g. a 120 px panel
		// with a 16 px margin makes the others slide 136 px.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		child.measure(w, h);
		int length = child.getMeasuredHeight();

		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.ABSOLUTE, marginPx + length);
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(200);
		LayoutAnimationController layoutAnimationController = new LayoutAnimationController(translateAnimation);
		layoutAnimationController.setOrder(LayoutAnimationController.ORDER_REVERSE);
		layoutAnimationController.setDelay(0.1f);

		mainLayout.addView(child, newPanelLayoutParams());
		child.setVisibility(View.INVISIBLE);

		mainLayout.setLayoutAnimation(layoutAnimationController);
		mainLayout.setLayoutAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Clearing the fill-after translations snaps the children back; re-inserting child
				// at index 0 then pushes them down by the same amount in the real layout.
				int size = mainLayout.getChildCount();
				for (int i = 0; i < size; i++) {
					View v = mainLayout.getChildAt(i);
					v.clearAnimation();
				}

				mainLayout.removeView(child);

				child.setVisibility(View.VISIBLE);

				mainLayout.addView(child, 0, newPanelLayoutParams());

				ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF,
						0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(400);
				scaleAnimation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						child.clearAnimation();
						ProtectActivity.this.handler.sendEmptyMessage(ProgressHandler.MSG_NEXT_PANEL);
					}
				});
				child.startAnimation(scaleAnimation);
			}
		});
		mainLayout.startLayoutAnimation();
	}

	/**
	 * Sort type 1 is for hidden traffic, 2 for the rest.
	 */
	private void openFlowEstimate(boolean isHide) {
		final Intent intent = new Intent(ProtectActivity.this, FlowEstimateActivity.class);
		if (isHide) {
			intent.putExtra("FLOW_SORT_TYPE", 1);
		} else {
			intent.putExtra("FLOW_SORT_TYPE", 2);
		}
		startActivity(intent);
	}

	/**
	 * Formats the description with the days between now and the stored first install date; it is
	 * called on each resume so the count stays current.
	 */
	private void updateInstallDays() {
		String strDeString = getString(R.string.protect_des_distance_time_from_fisrt_install);
		strDeString = String.format(strDeString,
				TimeUtils.getDistancelastDay(TimeUtils.getCurrentTime(), settings.readTimeFirstInstallDate()));
		descText.setText(strDeString);
	}
}
