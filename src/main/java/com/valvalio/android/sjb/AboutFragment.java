/*
 * Builds the about screen: a title bar whose left button opens the main menu, a statement link, a
 * version label, and four tappable rows (version check, community, feedback, store rating)
 * assembled through SettingModuleLayout. onCreateView inflates the layout and passes it to
 * initViews, which creates versionOption and optionList; checkVersion's callback rewrites and
 * refreshes them later, so initViews must run first. The version row sends a VersionUpdateRequest
 * through AppController.callMapp and, on a zero error code, updates the row text and hands the
 * server's figures to AppController.versionUpdate. Resume and pause report page start and end to
 * the analytics agent.
 */
package com.valvalio.android.sjb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.android.sjb.SettingModuleLayout.AboutSumOption;
import com.valvalio.android.sjb.ui.DialogHelper;

import unnamed.AnalyticsAgent;
import unnamed.AppController;
import com.valvalio.json.message.BaseResponse;
import unnamed.LogUtils;
import com.valvalio.logic.TaskHandlerListener;
import unnamed.SimCardInfo;
import unnamed.PreferenceStore;
import com.valvalio.json.message.VersionUpdateRequest;
import com.valvalio.json.message.VersionUpdateResponse;

public class AboutFragment extends Fragment implements OnClickListener {

	
	/**
	 * Page name given to both onPageStart and onPageEnd, so the start and end events pair up under
	 * the same key.
	 */
	public static final String ABOUT_TAG = "AboutFragment";
	
	private View rootView;
	private LinearLayout optionContainer;
	/**
	 * Kept as fields because the asynchronous check result in checkVersion rewrites the version
	 * row's value and then refreshes this list.
	 */
	private SettingModuleLayout optionList;
	private AboutSumOption versionOption;
	/**
	 * Read from a dimension resource in initViews and consumed by createTopMarginParams, so it
	 * must be set before that call.
	 */
	private int topMargin;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the XML root's layout params are not resolved against
		// container; the framework attaches the returned view itself.
		rootView = inflater.inflate(R.layout.fragment_about, null);
		initViews(rootView);
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsAgent.onResume(getActivity());
		AnalyticsAgent.onPageStart(ABOUT_TAG);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AnalyticsAgent.onPause(getActivity());
		AnalyticsAgent.onPageEnd(ABOUT_TAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void initViews(View main) {
		// The fragment is passed as listener; onClick below handles the left title button's id.
		DialogHelper.commondTitleBarConfiguration(main,
				getActivity().getString(R.string.about_name),
				R.drawable.button_menu_selector, 0,
				AboutFragment.this,this);
		TextView tvVersionTextView = (TextView) main.findViewById(R.id.tv_about_version);
		TextView tvStatement = (TextView) main.findViewById(R.id.tv_about_statement);
		tvStatement.setOnClickListener(this);

		optionContainer = (LinearLayout) main
				.findViewById(R.id.linearlayout_main);

		Resources resources = getResources();

		optionList = new SettingModuleLayout(getActivity());
		optionList.setTitle("");

		// 检查版本
		versionOption = new AboutSumOption();
		versionOption.setName(resources
				.getString(R.string.about_check_version));
		// Initial text only: a true updateAllowed shows the "latest" string and false shows the
		// "update" string, until a check replaces it.
		if(AppController.getInstance().updateAllowed){
			versionOption.setValue(getString(R.string.about_verion_last));
		}else{
			versionOption.setValue(getString(R.string.about_verion_update));
		}
		versionOption.setValueTypeFace(AppController.getInstance().normalFont);
		versionOption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 版本检测
				checkVersion();
				AnalyticsAgent.onEnvent(getActivity(), "event_about_check_version");
			}
		});
		// 社区
		AboutSumOption snsOption = new AboutSumOption();
		snsOption.setName(resources.getString(R.string.about_sns));
		snsOption.setValue("");
		snsOption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MySnsActivity.class);
				startActivity(intent);
				AnalyticsAgent.onEnvent(getActivity(), "event_about_sns");
			}
		});
		// 意见反馈
		AboutSumOption feedbackOption = new AboutSumOption();
		feedbackOption.setName(resources.getString(R.string.about_feedback));
		feedbackOption.setValue("");
		feedbackOption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AboutFeedbackActivity.class);
				startActivity(intent);
				AnalyticsAgent.onEnvent(getActivity(), "event_about_feedback");
			}
		});
		// 去市场评分
		AboutSumOption markOption = new AboutSumOption();
		markOption.setName(resources.getString(R.string.about_mark));
		markOption.setValue("");
		markOption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The market: URI asks for this app's own store listing; when nothing handles it,
				// the exception is only logged and the analytics event is still sent.
				intent.setData(Uri.parse("market://details?id="
						+ getActivity().getPackageName()));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					LogUtils.printThrowable(e);
				}
				AnalyticsAgent.onEnvent(getActivity(), "event_about_mark");
			}
		});
		
		// getDimension returns pixels as a float; the cast truncates the fraction.
		topMargin = (int) getResources().getDimension(
				R.dimen.protect_setting_margin);
		
		// 添加布局
		optionList.addOption(versionOption);
		optionList.addOption(snsOption);
		optionList.addOption(feedbackOption);
		optionList.addOption(markOption);
		optionContainer.addView(optionList.getView(), createTopMarginParams());
		
		tvVersionTextView.setText("版本: V"+PreferenceStore.getInstance(getActivity()).getAppVersionName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commond_imagebutton_title_leftbutton:
			((MainActivity) getActivity()).toggleMenu();
			break;
		case R.id.tv_about_statement:
			Intent intent = new Intent(getActivity(), AboutStatementActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 版本检测 **/
	private void checkVersion() {
		// Any exception while building or sending the request, such as an out-of-range SIM index
		// below, is caught at the end and only logged.
		try {
			PreferenceStore userConfig = PreferenceStore.getInstance(getActivity());
			SimCardInfo simCardInfo = SimCardInfo.getInstance(getActivity());
			String appUserId = userConfig.readAppUserId();
			// The current SIM index stored in preferences selects which IMSI is sent and which
			// province code is looked up.
			String currentImsi = simCardInfo.imsis[userConfig.getCurrentSim()];
			String currentProvinceCode = userConfig
					.readSimProvinceCode(currentImsi);

			VersionUpdateRequest request = new VersionUpdateRequest();
			request.setAppUserId(appUserId);
			request.setImsi(currentImsi);
			request.setCurrentVersion(AppController.currentVersion);
			request.setChannelId(AppController.channelId);
			request.setTag(AppController.appTag);
			request.setOs(0);
			request.setProvinceCode(currentProvinceCode);

			String loadingInfo = getActivity().getResources().getString(R.string.about_loading_check_version);
			// The loading view is shown before the call and dismissed in the callback's finally
			// block, which runs on every path through after().
			final View viewLoading = DialogHelper.loadingLayoutShow(getActivity(), loadingInfo);
			AppController.getInstance().callMapp(request,
					new TaskHandlerListener() {
						@Override
						public void before() {
						}
						
						@Override
						public void after(BaseResponse response) {
							try {
								// A null response is treated as a network error; the early return
								// still passes through finally, so the loading view is dismissed.
								if (response == null) {
									DialogHelper.showToast(getActivity(), getString(R.string.net_error));
									return;
								}
								// The cast assumes this request always yields a
								// VersionUpdateResponse; a ClassCastException is caught below and
								// logged.
								VersionUpdateResponse versionUpdateResponse = (VersionUpdateResponse) response;
								long errorCode = versionUpdateResponse.getErrorCode();
								// Any non-zero error code shows nothing to the user beyond
								// dismissing the loading view.
								if (0 == errorCode) {
									int versionLast = versionUpdateResponse.getVersionLast();
									int versionMin = versionUpdateResponse.getVersionMin();
									int currentVersion = AppController.currentVersion;
									int updateAction = versionUpdateResponse.getVersionUpdateAction();
									String desc = versionUpdateResponse.getVersionDescription();
									String url = versionUpdateResponse.getVersionUpdateUrl();
									String md5 = versionUpdateResponse.getAppMD5();
									
									// Example: current version 12 and latest 13 gives the "update"
									// text; current 13 or higher gives the "latest" text.
									if(currentVersion >= versionLast){
										versionOption.setValue(getString(R.string.about_verion_last));
										optionList.refresh();
									}else{
										versionOption.setValue(getString(R.string.about_verion_update));
										optionList.refresh();
									}
									
									// Called on every successful response, whichever text was
									// chosen above; what follows from the figures is decided
									// inside versionUpdate.
									AppController.getInstance().versionUpdate(
											getActivity(), versionLast, versionMin,currentVersion, updateAction, desc, url,md5);
								}
							} catch (Exception e) {
								LogUtils.printThrowable(e);
							}finally{
								DialogHelper.loadingLayoutDismiss(viewLoading);
							}
						}

					});

		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}
	}

	/**
	 * Both dimensions wrap content; only the top margin is set, from the topMargin field.
	 */
	private LinearLayout.LayoutParams createTopMarginParams() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = topMargin;
		return layoutParams;
	}

}
