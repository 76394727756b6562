package com.valvalio.android.sjb;

import android.content.Intent;
import android.speech.RecognizerIntent;

import com.ui.base.BaseActivity;
import com.valvalio.json.message.BaseResponse;
import com.valvalio.logic.TaskHandlerListener;

import unnamed.AppConstants;

/**
 * Base of the screens that once were tabs of the main screen. A tab may send its requests with
 * itself as the listener; a tab that handles no reply keeps the empty before/after here.
 */
public class TabTopActivity extends BaseActivity implements TaskHandlerListener {

	@Override
	public void init() {
	}

	@Override
	public void loadData() {
	}

	@Override
	public void before() {
	}

	@Override
	public void after(BaseResponse response) {
	}

	/** Asks the speech recognizer for words; the answer comes back to onTabActivityResult. */
	public void startSpeechRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		startActivityForResult(intent, AppConstants.REQUEST_CODE);
	}

	/** Passes results on to a tab that takes them, as the tab host once did. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (this instanceof MainActivity.OnTabAactivityListener) {
			((MainActivity.OnTabAactivityListener) this).onTabActivityResult(requestCode,
					resultCode, data);
		}
	}
}
