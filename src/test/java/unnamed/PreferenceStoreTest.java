package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valvalio.android.sjb.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings stores: what a screen saves is what the next reader gets. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theFlowPromptSwitchAndTheCorrectionFrequencyAreReadAsSaved() {
        SwitchSettings.flowPromptSwitchOperation(app, false);
        SwitchSettings.setAutoCorrectFre(app, 103);
        TestEnv.newProcess(); // read back as a later start of the app would
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        assertEquals("0", prefs.readUserFlowPromptStatus());
        assertEquals(103, prefs.readAutoCorrectFrequency());
    }

    @Test
    public void theLoginStateOfASimIsOneFlagForBothStores() {
        PreferenceStore.getInstance(app).setSimLogin(TestEnv.IMSI, true); // as the SIM setup saves it
        AppPreferences splash = AppPreferences.getInstance(app); // as the splash screen reads it
        assertTrue(splash.isSimLogin(TestEnv.IMSI));
        assertFalse(splash.isSimLogin("460009999999999"));
        splash.setSimLogin("460009999999999", true); // the older login screens write here
        assertTrue(PreferenceStore.getInstance(app).isSimLogin("460009999999999"));
    }
}
