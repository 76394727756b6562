/*
 * Shows a dialog after an SMS reading, with either a used or a remaining amount passed in the
 * launching intent, and asks the user for the month's total in megabytes. On OK, the input is
 * converted to bytes and used traffic is derived from the mode. Both values are stored for the
 * current SIM, a UI-update broadcast is sent, and the pending receiver mode, value and update time
 * are reset. Cancel only finishes.
 */
package com.valvalio.android.sjb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvalio.nettraffic.NetTrafficUtils.NetTrafficSharePrefereces;

import unnamed.AnalyticsAgent;
import unnamed.AppPreferences;
import unnamed.CarrierUtil;
import unnamed.PreferenceStore;

public class SmsParseResultActivity extends Activity implements View.OnClickListener {

    private EditText totalInput;
    private Button okButton;
    private Button cancelButton;
    private TextView titleView;
    private int updateMode;
    private long updateValue;
    
    private NetTrafficSharePrefereces trafficPrefs;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Mode 2 shows the value with the used title and mode 3 with the remaining title; -1 and
        // any other mode leave that part of the title empty.
        updateMode = intent.getIntExtra("SMS_UPDATEUI_MODE", -1);
        updateValue = intent.getLongExtra("SMS_UPDATEUI_VALUE", 0);
        setContentView(R.layout.dialog_sms_receiver);
        init();
    }

    public void init() {
    	trafficPrefs = NetTrafficSharePrefereces.getPrefereces(this);
        okButton = (Button) findViewById(R.id.btn_ok_sms_activity);
        cancelButton = (Button) findViewById(R.id.btn_cancel_sms_activity);
        totalInput = (EditText) findViewById(R.id.dialog_input_total);
        titleView = (TextView) findViewById(R.id.dialog_tv_title);
        
    	String valueString = "";
		if (updateMode == 2) {
			valueString = getString(R.string.sms_checker_only_used_title)
					+ CarrierUtil.getFloatFormate(updateValue / 1048576f, 1) + "M";
		} else if (updateMode == 3) {
			valueString = getString(R.string.sms_checker_only_residual_title)
					+ CarrierUtil.getFloatFormate(updateValue / 1048576f, 1) + "M";
		}
        String titleString = String.format(getString(R.string.sms_checker_only_used_or_only_residual), valueString);
        titleView.setText(titleString);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
	        
    }

    private void saveTrafficInput() {
        String s = totalInput.getText().toString();
        if (!TextUtils.isEmpty(s)) {
            try {
                // Input is whole megabytes, and multiplying by a long keeps the product in long,
                // e.g. 2048 gives 2147483648 bytes. Non-numeric input throws and is caught, so
                // nothing is stored.
                long totalNum = Integer.parseInt(s) * 1048576L;
                long used = 0l;
                if (updateMode == 2) {
                    used = updateValue;
                } else if (updateMode == 3) {
                    // In remaining mode, used = total - remaining, e.g. 1024 MB total with 300 MB
                    // left gives 724 MB in bytes. Any other mode stores 0 as used.
                    used = totalNum - updateValue;
                }
                int id = PreferenceStore.getInstance(this).getCurrentSim();
                trafficPrefs.putTrafficTotalThisMonth(totalNum,id);
                trafficPrefs.putTrafficSumTotalThisMonth(used, id);
                sendBroadCastToUI(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs even when the input was empty or invalid: it stamps the current SIM's update time
        // and clears the receiver mode and value to 0.
        AppPreferences sharedPrefrence = AppPreferences.getInstance(this);
        PreferenceStore userConfig = PreferenceStore.getInstance(this);
        int sim = userConfig.getCurrentSim();
        sharedPrefrence.setGPRS_UPDATE_TIME(sim + "", System.currentTimeMillis());
        sharedPrefrence.setGprsReceiverSetMode(0);
        sharedPrefrence.setGprsReceiverSetValue(0L);
    }

    public void sendBroadCastToUI(Context context) {
        Intent intentt = new Intent();
        intentt.setAction("com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI");
        // Receivers get mode 1; this also overwrites the activity's own updateMode, after the
        // values were already stored.
        updateMode = 1;
        intentt.putExtra("SMS_UPDATEUI_MODE", updateMode);
        context.sendBroadcast(intentt);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.btn_ok_sms_activity:
            saveTrafficInput();
            break;

        default:
            break;
        }
        // Every click finishes the activity, including cancel, which saves nothing.
        finish();
    }

    protected void onResume() {
        AnalyticsAgent.onResume(this);
        super.onResume();

    }

    protected void onPause() {
        AnalyticsAgent.onPause(this);
        super.onPause();
    }

}
