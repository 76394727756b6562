package com.valvalio.android.sjb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.valvalio.android.sjb.ui.DialogHelper;

import unnamed.AnalyticsAgent;

/**
 * 免责声明: shows the statement text of activity_about_statement under a back title bar.
 */
public class AboutStatementActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_statement);
		DialogHelper.commondTitleBarConfiguration(this, getString(R.string.about_statement),
				R.drawable.button_back_selector, 0, this, null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.commond_imagebutton_title_leftbutton) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		AnalyticsAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		AnalyticsAgent.onPause(this);
		super.onPause();
	}
}
