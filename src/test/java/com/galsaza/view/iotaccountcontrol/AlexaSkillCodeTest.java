package com.galsaza.view.iotaccountcontrol;

import static com.galsaza.view.iotaccountcontrol.AccountSignUpTest.openFromMenu;
import static com.galsaza.view.iotaccountcontrol.AccountSignUpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.cloud.AccountCloud;

/**
 * Enabling the Alexa skill by code: the page shows a code the cloud gave the signed-in account,
 * copies it, gives a new one only after its 30 s wait, and sends the user to the Alexa app's store
 * page where the app is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class AlexaSkillCodeTest {
    private final AccountCloud cloud = new AccountCloud();

    @After
    public void stop() {
        cloud.stop();
    }

    @Test
    public void showsTheAccountsCodeForTheAlexaApp() throws Exception {
        cloud.start();
        IOTLocalPreference.Companion.saveAccessToken(cloud.addSignedIn("ann", "ann@example.com", "abcd1234"));
        IOTLocalPreference.Companion.saveAccount("ann");
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        AccountLoginActivity host = openFromMenu(launcher);
        // nothing in the tree opens the page: shown in the account pages' host, as they show theirs
        host.showFragment(new FragIOTEnableSkill3PDA(), true);
        waitFor(() -> host.findViewById(R.id.tv_code) != null && ((TextView) host.findViewById(R.id.tv_code)).length() > 0);
        String code = ((TextView) host.findViewById(R.id.tv_code)).getText().toString();
        assertEquals("ann", cloud.accountOfSkillCode(code));

        host.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getText().toString());

        // a new code only after the wait; the old one then stands for nobody
        assertFalse(host.findViewById(R.id.btn_resend).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(host.findViewById(R.id.btn_resend).performClick());
        waitFor(() -> !code.equals(((TextView) host.findViewById(R.id.tv_code)).getText().toString()));
        assertNull(cloud.accountOfSkillCode(code));

        host.findViewById(R.id.btn_open_alexa).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.amazon.dee.app", store.getDataString());
    }
}
