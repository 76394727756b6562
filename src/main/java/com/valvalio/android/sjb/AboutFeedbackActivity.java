package com.valvalio.android.sjb;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.umeng.fb.FeedbackAgent;
import com.valvalio.android.sjb.ui.DialogHelper;

import unnamed.AnalyticsAgent;

/**
 * 意见反馈: the text typed in ed_about_feedback is handed to the feedback SDK as a user reply of
 * the default conversation and sent by sync. The right title button submits, the left one goes
 * back.
 */
public class AboutFeedbackActivity extends Activity implements View.OnClickListener {

	private EditText feedbackEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_feedback);
		feedbackEdit = (EditText) findViewById(R.id.ed_about_feedback);
		DialogHelper.commondTitleBarConfiguration(this, getString(R.string.about_feedback),
				R.drawable.button_back_selector, R.drawable.icon_setting_ok, this, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commond_imagebutton_title_leftbutton:
			finish();
			break;
		case R.id.commond_imagebutton_title_Rightbutton:
			submitFeedback();
			break;
		}
	}

	private void submitFeedback() {
		String content = feedbackEdit.getText().toString().trim();
		// Nothing is sent for empty text.
		if (TextUtils.isEmpty(content)) {
			DialogHelper.showToast(this, getString(R.string.about_feedback_content_alarm));
			return;
		}
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.getDefaultConversation().addUserReply(content);
		agent.sync();
		DialogHelper.showToast(this, getString(R.string.about_feedback_submit_ok));
		finish();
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
