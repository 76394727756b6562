/*
 * Shows a fixed disclaimer text, read from string resources, in a scrollable TextView under a
 * navigation bar whose only button is back.
 */
package com.ui.settings;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.valvalio.android.sjb.R;
import com.ui.base.BaseActivity;

/**
 * 免责声明界面
 * 
 */
public class DisclaimerActivity extends BaseActivity {
	private TextView disclaimerTextView;
	private String disclaimerContentString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclaimer_view);

		// init runs after setContentView because it looks up the TextView in that layout.
		init();
		initNavigationBar();
	}

	@Override
	public void init() {
		disclaimerTextView = (TextView) findViewById(R.id.disclaimer_textview);
		// The scrolling movement method lets the TextView scroll long text by itself, without a
		// surrounding ScrollView.
		disclaimerTextView.setMovementMethod(ScrollingMovementMethod
				.getInstance());

		disclaimerContentString = getResources().getString(
				R.string.disclaimer_textview);
		disclaimerTextView.setText(disclaimerContentString);
	}

	@Override
	public void loadData() {

	}

	private void initNavigationBar() {
		setTitleString(getResources().getString(R.string.disclaimer_title));
		setLeftButtonIsShow(true);
		setLeftButtonBg(R.drawable.navigation_bar_back_icon_xml);
		setLeftButtonListener(backListener);
		setRightButtonIsShow(false);
	}
}
