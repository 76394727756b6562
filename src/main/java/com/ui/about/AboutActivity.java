/*
 * Shows the about screen. onCreate sets the layout, then sets up the navigation bar and fills the
 * name and version labels. The version text comes from the shared business data held by
 * AppController. onResume and onPause report to AnalyticsAgent before calling the superclass.
 */
package com.ui.about;

import android.os.Bundle;
import android.widget.TextView;

import com.valvalio.android.sjb.R;
import com.ui.base.BaseActivity;
import unnamed.AppController;
import unnamed.AnalyticsAgent;

public class AboutActivity extends BaseActivity {
	
	private TextView appNameTextView;
	private TextView appVersionTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_view);
		
		initNavigationBar();
		initTextView();
	}

	private void initNavigationBar()
	{
		setTitleString(this.getResources().getString(R.string.about_title));
		
		setLeftButtonBg(R.drawable.navigation_bar_back_icon_xml);
		setLeftButtonListener(backListener);
		
		// Only a back button on the left is used here, so the right-hand navigation button is
		// hidden.
		setRightButtonIsShow(false);
	}
	
	private void initTextView()
	{
		appNameTextView = (TextView) findViewById(R.id.about_appname_textview);
		appNameTextView.setText(this.getResources().getString(R.string.app_name));
		
		appVersionTextView = (TextView) findViewById(R.id.about_appversion_textView);
		// The third entry of phoneInfo is shown as the version, followed by a fixed label. The
		// array must hold at least three entries or this line throws.
		String[] phoneInfo = AppController.getInstance().businessData.phoneInfo;
		appVersionTextView.setText(phoneInfo[2] + " 正式版");
	}

	/**
	 * Both overrides are required by the superclass but have no work to do, because everything is
	 * set up in onCreate.
	 */
	@Override
	public void init() {
	
	}

	@Override
	public void loadData() {
		
	}
	
	@Override
	protected void onResume() {
		/**
		 * 友盟数据统计
		 */
		AnalyticsAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		AnalyticsAgent.onPause(this);
		super.onPause();
	}

}
