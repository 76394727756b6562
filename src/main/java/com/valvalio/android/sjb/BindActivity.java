/*
 * Binds a phone number to the current SIM with a verification code, then opens MainActivity.
 * onCreate reads the launch mode and the SIM singletons, builds the phone and code fields in code,
 * and prefills the stored number. The single action button first stores the number, runs the
 * carrier auth call when BOSS is supported, and starts a 60-second countdown thread that posts to
 * the main-thread handler. Once the code field has text, the button submits both fields to
 * bindMdn. After a bind reply is handled without an exception, the screen hands over to
 * MainActivity with an extra chosen from fromType.
 */
package com.valvalio.android.sjb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valvalio.android.sjb.ui.DialogHelper;

import unnamed.AnalyticsAgent;
import unnamed.AppController;
import com.valvalio.json.message.BaseResponse;
import unnamed.BindCarrierRequest;
import unnamed.BindParams;
import unnamed.CarrierAuthRequest;
import unnamed.LogUtils;
import unnamed.PreferenceStore;
import com.valvalio.logic.TaskHandlerListener;
import unnamed.SimCardInfo;
import unnamed.TrafficInfo;

/**
 * 手机初始化界面
 */
public class BindActivity extends Activity implements View.OnClickListener,
        Runnable {
    /**
     * Extra set to true on the MainActivity intent when the screen was opened with a FROM mode
     * other than MODE_DEFAULT.
     */
    static public final String BIND_INTENT_KEY = "BIND_INTENT";

    /**
     * arg1 of this message carries the seconds left, shown on the button while no code has been
     * typed.
     */
    private static final int MSG_UPDATE_COUNTDOWN = 1;
    /**
     * Sent once when the countdown runs out; it restores the request label and re-enables the
     * button so another code can be requested.
     */
    private static final int MSG_RESET_BUTTON = 2;

    /**
     * The count starts here and goes down to 0, so update ticks show 60 through 0 before the reset
     * message, about 61 seconds in all.
     */
    private static final int COUNTDOWN_SECONDS = 60;

    // 验证信息提交Button
    private Button getCodeButton;

    /**
     * Both fields are built by createEditText and added to rootLayout at runtime, not inflated
     * from the layout.
     */
    private EditText phoneEdit, codeEdit;
    private LinearLayout rootLayout;
    // 是否已输入校验码
    private boolean hasCode;
    /**
     * Written on the main thread and read by the countdown thread on every pass; clearing it ends
     * the loop after the current one-second sleep.
     */
    private boolean countingDown;
    /**
     * Marks the live countdown run: a thread whose reference has been replaced here leaves its
     * loop, so starting a new countdown retires any older one.
     */
    private volatile Thread countdownThread;
    /**
     * Refreshed at the start of every onClick, so requestVerificationCode and submitInput always
     * see the value for the current click.
     */
    private boolean supportsBoss;

    private PreferenceStore simManager;
    private SimCardInfo simInfo;
    // 根据打开Activity 判断 界面操作后返回Activity
    private int fromType;

    /**
     * Created in a field initializer while the activity is built on the main thread, so it runs on
     * the main looper and the countdown thread's messages change the button on the UI thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_UPDATE_COUNTDOWN:
                    // If a code was typed meanwhile, the tick shows the OK label instead of the
                    // countdown and clears countingDown, which stops the thread.
                    if (!hasCode) {
                        getCodeButton.setText("请输入验证码(" + msg.arg1 + ")");
                    } else {
                        getCodeButton.setText(getString(R.string.button_ok));
                        countingDown = false;
                    }

                    break;

                case MSG_RESET_BUTTON:
                    getCodeButton.setText(getString(R.string.bind_btn_code));
                    getCodeButton.setEnabled(true);
                    break;
            }

        }
    };

    /**
     * These are the values of the FROM extra; MODE_FIRST_RUN is also the value passed to
     * MainActivity as ACTIVITY_PARAM.
     */
    public static final int MODE_FIRST_RUN = 1;
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_SETTINGS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);

        // initData must run first because initViews reads simManager and the SIM singleton it sets
        // up.
        initData();
        initViews();
    }


    private void initData() {

        Intent intent = getIntent();
        if (intent != null) {
            // Without a FROM extra fromType stays MODE_DEFAULT, which sends the user to
            // MainActivity in first-run mode later.
            fromType = intent.getIntExtra("FROM", MODE_DEFAULT);
        }
        simManager = PreferenceStore.getInstance(this);
        simInfo = SimCardInfo.getInstance(this);

    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_main);
        Button btnLeft = (Button) findViewById(R.id.commond_imagebutton_title_leftbutton);
        Button btnRight = (Button) findViewById(R.id.commond_imagebutton_title_Rightbutton);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);

        getCodeButton = (Button) findViewById(R.id.btn_bind_get_code);
        getCodeButton.setOnClickListener(this);

        // The addView order below stacks the phone field, the divider and the code field in
        // rootLayout.
        phoneEdit = createEditText();
        ImageView line = createDivider();
        codeEdit = createEditText();

        phoneEdit.setHint(R.string.bind_hint_phone_number);
        codeEdit.setHint(R.string.bind_hint_verification_code);

        rootLayout.addView(phoneEdit);
        rootLayout.addView(line);
        rootLayout.addView(codeEdit);

        // 读取已输入(未进行登录校验)的信息
        int simId = simManager.getCurrentSim();
        // Both SIM arrays are indexed by getCurrentSim; the stored operator code for this IMSI is
        // written into the simProvinces slot of the same index.
        String imsi = SimCardInfo.getInstance(this).imsis[simId];
        SimCardInfo.getInstance(this).simProvinces[simId] = simManager.readSimOperatorCode(imsi);

        String readPhoneNum = simManager.readBindPhoneNum(simManager
                .getCurrentSim());

        if (!TextUtils.isEmpty(readPhoneNum)) {
            phoneEdit.setText(readPhoneNum);
        }
        // Only the code field is watched, so hasCode tracks the code field alone and the phone
        // field never changes the button.
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                updateButtons(s);
            }
        });
    }

    /**
     * Both branches enable the button, so typing a code or clearing the field lifts the disabled
     * state set while a countdown runs.
     */
    private void updateButtons(Editable s) {

        if (s != null && s.length() > 0) {
            hasCode = true;
            // Typing a code ends any running countdown. Clearing the field also ends it, and no
            // thread is started here.
            countingDown = false;
            getCodeButton.setText(getString(R.string.button_ok));
            getCodeButton.setEnabled(true);

        } else {
            hasCode = false;
            countingDown = false;
            getCodeButton.setText(getString(R.string.bind_btn_code));
            getCodeButton.setEnabled(true);
        }
    }

    /**
     * 编辑框
     */
    private EditText createEditText() {

        // The field is built on the application context, while the divider below uses the
        // activity.
        EditText editText = new EditText(getApplicationContext());
        editText.setTextColor(getResources().getColor(R.color.conmmd_black));

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(lp);

        editText.setPadding(30, 20, 0, 20);
        editText.setBackgroundColor(getResources().getColor(
                R.color.operator_table_bg));
        // This colour replaces the one set from conmmd_black a few lines above.
        editText.setTextColor(getResources().getColor(
                R.color.operator_table_text));
        editText.setHintTextColor(getResources().getColor(
                R.color.operator_table_text));
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        // getDimension returns pixels, and setTextSize(float) takes sp, so the value is converted
        // first.
        float sf = getResources().getDimension(
                R.dimen.operator_province_box_left_title);
        float sizeFont = pxToSp(this, sf);

        editText.setTextSize(sizeFont);

        return editText;
    }

    /**
     * Divides by scaledDensity and rounds to the nearest whole number by adding 0.5 before
     * truncation; for example 45 px at scaledDensity 2 gives 22.5, plus 0.5 is 23.
     */
    private int pxToSp(Context context, float pxValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;

        return (int) (pxValue / fontScale + 0.5f);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Back finishes the screen on key up without saving or binding anything, then the event
        // still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyUp(keyCode, event);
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

    // 横线
    private ImageView createDivider() {
        Resources resources = getResources();
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(resources.getColor(R.color.conmmd_stroke));

        // The divider spans the full width and is commond_line_height pixels tall.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) resources.getDimension(R.dimen.commond_line_height));
        imageView.setLayoutParams(lp);

        return imageView;
    }

    // 通过校验码绑定服务号码
    private void bindMdn(final String mdn, String code) {
        // The request carries the stored operator and province codes for the current IMSI, an
        // empty password, and the typed number and code.
        final int simId = simManager.getCurrentSim();

        // simInfo is fetched again if it is null, since the reply callback below writes into it.
        if (simInfo == null) {
            simInfo = SimCardInfo.getInstance(this);
        }
        final String imsi = simInfo.imsis[simId];

        String operator = simManager.readSimOperatorCode(imsi);
        String province = simManager.readSimProvinceCode(imsi);

        BindCarrierRequest request = new BindCarrierRequest();
        request.setImsi(imsi);
        request.setOperators(operator);
        request.setProvince(province);
        BindParams bindPara = new BindParams();
        bindPara.setServiceNum(mdn);
        bindPara.setPassword("");
        bindPara.setCode(code);
        request.setBindPara(bindPara);

        // after runs later with the reply; the result toasts and the navigation both happen inside
        // it.
        AppController.getInstance().callMapp(request,
                new TaskHandlerListener() {

                    @Override
                    public void before() {

                    }
                    @Override
                    public void after(BaseResponse response) {

                        try {
                            if (response != null) {
                                // A reply of any other type throws here and is caught by the outer
                                // catch, which only logs, so the screen then stays open.
                                TrafficInfo bindCarrierResponse = (TrafficInfo) response;
                                // An error code of 0 counts as success; any other code gives the
                                // failure toast.
                                if (0 == bindCarrierResponse.getErrorCode()) {
                                    Toast.makeText(getApplicationContext(),
                                            getString(R.string.op_binding_ok),
                                            Toast.LENGTH_LONG).show();
                                    // The number is stored both in the in-memory SIM info and
                                    // persistently for this IMSI.
                                    simInfo.userMdns[simId] = mdn;
                                    simManager.setUserMDN(imsi, mdn);
                                    // 重置流量同步数据
                                    simManager.saveVersionDate2("1900-01-01 00:00:00");
                                    //自动修正时间
                                    try {
                                    // The last four digits are read as seconds; for example "1234"
                                    // gives hour 0, minute 20 and second 34, formatted as
                                    // "21:20:34", and "9999" gives "23:46:39".
                                    String secondString=mdn.substring(mdn.length()-4);
                                    // substring throws when mdn has fewer than four characters and
                                    // valueOf throws on non-digits; either case lands in the catch
                                    // below, which only logs, and the navigation still runs.
                                    int secondInt=Integer.valueOf(secondString);
                                    int  hour=secondInt/3600;
                                    int  minute=(secondInt-hour*3600)/60;
                                    int  second=secondInt-minute*60-hour*3600;
                                    String timeString=String.format("%02d:%02d:%02d",hour+21,minute,second);
                                    simManager.saveAutoCorrectTime(timeString);
                                    } catch (Exception e) {
                                        LogUtils.printThrowable(e);
                                    }
                                }

                                else {

                                    Toast.makeText(
                                            getApplicationContext(),
                                            getString(R.string.op_binding_fail),
                                            Toast.LENGTH_LONG).show();

                                }
                            } else {

                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.op_network_error),
                                        Toast.LENGTH_LONG).show();
                            }
                            // This runs after success, failure and a null reply alike, so the
                            // screen closes whatever the bind result was.
                            if (fromType != MODE_DEFAULT) {
                                startMainActivity();

                            } else {
                                startMainActivityWithParam(MODE_FIRST_RUN);

                            }
                        } catch (Exception e) {

                            LogUtils.printThrowable(e);
                        }

                    }
                });
    }

    // 带宽领校验
    private void checkCarrierAuth(String userId) {
        // Only a null reply is reported to the user; any non-null reply is ignored, and the
        // countdown started by the caller does not wait for this call.
        int simId = simManager.getCurrentSim();
        String imsi = simInfo.imsis[simId];
        String operators = simManager.readSimOperatorCode(imsi);
        String province = simManager.readSimProvinceCode(imsi);
        CarrierAuthRequest request = new CarrierAuthRequest();
        request.setCarrierAuth(0);
        request.setOperators(operators);
        request.setProvince(province);
        request.setUserId(userId);
        request.setType(0);

        AppController.getInstance().callMapp(request,
                new TaskHandlerListener() {
                    @Override
                    public void before() {

                    }
                    @Override
                    public void after(BaseResponse response) {

                        if (response == null) {
                            // 网络出错
                            DialogHelper.showToast(getApplicationContext(),
                                    getString(R.string.net_error));
                        }
                    }
                });
    }

    private void startMainActivity() {
        // 进入主Activity
        Intent intent = new Intent(this, MainActivity.class);
        // The first-run launch below sends ACTIVITY_PARAM instead of this flag.
        intent.putExtra(BIND_INTENT_KEY, true);
        startActivity(intent);
        finish();

    }

    /**
     * 启动mainActivity 附带参数
     */
    public void startMainActivityWithParam(int param) {
        // 进入主Activity
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("ACTIVITY_PARAM", param);
        startActivity(intent);
        finish();

    }

    /**
     * 点击回调
     */
    @Override
    public void onClick(View v) {

        // The IMSI is looked up before the switch because the title buttons and the action button
        // all pass it on.
        int simId = simManager.getCurrentSim();
        String imsi = simInfo.imsis[simId];
        // 是否支持BOSS

        supportsBoss = AppController.isSupportBoss(this);

        switch (v.getId()) {

            case R.id.commond_imagebutton_title_leftbutton:
                finishSetup(imsi);
                break;

            case R.id.commond_imagebutton_title_Rightbutton:
                submitInput(imsi);

                break;
            case R.id.btn_bind_get_code:

                // hasCode decides the button's role: submit when the code field has text, request
                // a code otherwise.
                if (hasCode) {
                    // 提交校验码
                    submitInput(imsi);
                } else {
                    // 获取验证码
                    requestVerificationCode();
                }
                break;

        }

    }

    // 请求或重新获取校验码
    private void requestVerificationCode() {
        // The button is disabled during a countdown, so repeated taps are ignored until the reset
        // message or an edit to the code field enables it again.
        if (getCodeButton.isEnabled()) {

            String mdn = phoneEdit.getText().toString();
            if (TextUtils.isEmpty(mdn)) {

                DialogHelper.showToast(getApplicationContext(),
                        getString(R.string.bind_ed_text_error_num));
            } else {

                // 如果不支持boss,跳过带宽领校验验证
                if (supportsBoss) {

                    checkCarrierAuth(mdn); // 带宽领检测
                }
                // 存储手机号
                simManager.saveBindPhoneNum(simManager.getCurrentSim(), mdn);

                getCodeButton.setEnabled(false);
                countingDown = true;
                startCountdown();
            }
        }

    }

    // 关闭初始化设置 进入主界面
    private void finishSetup(String imsi) {

        // 进入主界面
        simManager.setSimInit(imsi, true);

        // Only a stored "0" is changed to "1"; any other value is left as it is.
        if ("0".equals(simManager.readBindNotification())) {

            simManager.putBindNotification("1");
        }

        if (fromType != MODE_DEFAULT) {

            startMainActivity();

        } else {

            startMainActivityWithParam(MODE_FIRST_RUN);
        }

    }

    private void submitInput(String imsi) {

        // The SIM is marked initialised before validation, so it stays marked even when a field is
        // empty and nothing is submitted.
        simManager.setSimInit(imsi, true);
        if (supportsBoss) {

            String phoneNum = phoneEdit.getText().toString();
            String verficationCode = codeEdit.getText().toString();
            if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(verficationCode)) {
                validateInput(phoneNum, verficationCode);
            }
            else {
                // BOSS服务绑定
                bindMdn(phoneNum, verficationCode);
            }

        }
        else {

            // 进入主界面
            startMainActivityWithParam(MODE_FIRST_RUN);

        }

    }

    /**
     * 输入前提交判断
     */
    private void validateInput(String phoneNum, String verficationCode) {
        // Only the first empty field is reported; the phone number is checked before the code.
        if (TextUtils.isEmpty(phoneNum)) {
            DialogHelper.showToast(getApplicationContext(),
                    getString(R.string.bind_ed_text_error_num));
        }
        else if (TextUtils.isEmpty(verficationCode)) {
            DialogHelper.showToast(getApplicationContext(),
                    getString(R.string.bind_ed_text_error_code));
        }
    }

    // 开始倒计时
    private void startCountdown() {
        // Each call starts a new thread and replaces the field, which makes any previous countdown
        // thread leave its loop.
        countdownThread = new Thread(this);
        countdownThread.start();
    }

    // 更新倒计时ui
    public void run() {

        int cd = COUNTDOWN_SECONDS;

        // The loop ends when countingDown is cleared, when this thread has been replaced, or when
        // the count falls below -1.
        while (countingDown && Thread.currentThread() == countdownThread) {
            Message msg = handler.obtainMessage();
            msg.arg1 = cd;
            // cd from 60 to 0 sends update ticks and cd of -1 sends the reset message; the
            // decrement to -2 then breaks before another sleep.
            if (cd >= 0) {
                msg.what = MSG_UPDATE_COUNTDOWN;
            } else {
                msg.what = MSG_RESET_BUTTON;
            }

            handler.sendMessage(msg);
            cd--;
            if (cd < -1) {
                break;
            }
            try {
                // An interrupt only prints its stack trace; the loop goes on with the next tick.
                Thread.sleep(1000);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }

    }

}
