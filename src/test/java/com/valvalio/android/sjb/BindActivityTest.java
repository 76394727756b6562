package com.valvalio.android.sjb;

import static com.valvalio.android.sjb.TestEnv.IMSI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import mappserver.MappServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class BindActivityTest {
    private static final String NUMBER = "13800138001";

    @Test
    public void emptyNumberIsRefusedAndTheIssuedCodeBindsTheNumber() {
        PreferenceStore prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveSimOperatorCode(IMSI, "10086");
        prefs.saveSimProvinceCode(IMSI, "020"); // an area with online binding
        BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
        Button button = (Button) bind.findViewById(R.id.btn_bind_get_code);
        LinearLayout fields = (LinearLayout) bind.findViewById(R.id.ll_main);
        EditText phone = (EditText) fields.getChildAt(0), code = (EditText) fields.getChildAt(2);
        MappServer server = TestEnv.server();
        int asked = server.getRequests("carrierAuth").size();

        button.performClick();
        assertEquals(bind.getString(R.string.bind_ed_text_error_num), ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());

        phone.setText(NUMBER);
        button.performClick();
        assertFalse(button.isEnabled());
        TestEnv.await(() -> button.getText().toString().matches("请输入验证码\\((60|5\\d)\\)"));
        TestEnv.await(() -> server.getIssuedCode(NUMBER) != null);
        assertEquals(asked + 1, server.getRequests("carrierAuth").size());
        assertEquals(NUMBER, prefs.readBindPhoneNum(prefs.getCurrentSim()));

        code.setText(server.getIssuedCode(NUMBER));
        assertEquals(bind.getString(R.string.button_ok), button.getText().toString());
        button.performClick();
        TestEnv.await(() -> shadowOf(bind).peekNextStartedActivity() != null);
        Intent main = shadowOf(bind).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("ACTIVITY_PARAM", 0)); // first run: the main screen checks the data
        assertEquals(bind.getString(R.string.op_binding_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(NUMBER, prefs.getUserMDN(IMSI));
        assertEquals(NUMBER, server.getBoundNumber(IMSI));
        assertTrue(prefs.isSimInit(IMSI));
    }
}
