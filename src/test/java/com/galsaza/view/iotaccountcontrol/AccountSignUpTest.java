package com.galsaza.view.iotaccountcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.cloud.AccountCloud;

/**
 * Sign up with e-mail and password, verify the mailed code, then sign in: through the account
 * pages as the main screen's "IOTAccount" entry opens them, against the account-cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSignUpTest {

    private final AccountCloud cloud = new AccountCloud();

    @Before
    public void startCloud() throws Exception {
        cloud.start();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void signsUpVerifiesAndSignsIn() throws Exception {
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        Activity main = launcher.started.stream().filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        // as the main menu's "IOTAccount" entry opens it with no stored account
        Intent intent = new Intent(main, AccountLoginActivity.class);
        intent.putExtra("IOT_FROM_LOCAL_SETTING", true);
        intent.putExtra("IOT_CURRENT_DEVICE", WAApplication.appInstance.currentDevice);
        intent.putExtra("FRAGMENT_TAG", "SIGN IN");
        main.startActivity(intent);
        AccountLoginActivity host = (AccountLoginActivity) launcher.follow();

        click(host, R.id.txt_sign_up);
        type(host, R.id.edit_email, "ann@example.com");
        type(host, R.id.edit_username, "ann");
        click(host, R.id.btn_sign_up);
        waitFor(() -> host.findViewById(R.id.edit_password) != null);

        // a password without a digit is refused before anything is sent
        type(host, R.id.edit_password, "abcdefgh");
        type(host, R.id.edit_confirm_password, "abcdefgh");
        click(host, R.id.btn_sign_up);
        assertEquals("Password strength failure", ShadowToast.getTextOfLatestToast());
        assertNull(cloud.account("ann"));

        type(host, R.id.edit_password, "abcd1234");
        type(host, R.id.edit_confirm_password, "abcd1234");
        click(host, R.id.btn_sign_up);
        waitFor(() -> host.findViewById(R.id.edit_code) != null);
        assertEquals(1, cloud.mailTo("ann@example.com").size());

        type(host, R.id.edit_code, cloud.mailTo("ann@example.com").get(0));
        click(host, R.id.btn_next);
        waitFor(() -> host.findViewById(R.id.edit_pwd) != null);

        type(host, R.id.edit_name, "ann");
        type(host, R.id.edit_pwd, "abcd1234");
        click(host, R.id.btn_sign_in);
        waitFor(host::isFinishing);
        assertEquals("ann", IOTLocalPreference.Companion.getLoginAccount());
        assertFalse(IOTLocalPreference.Companion.getAccessToken().isEmpty());
        assertTrue(cloud.hasPassword("ann", "abcd1234"));
    }

    static void click(Activity host, int id) {
        assertTrue(host.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity host, int id, String text) {
        ((EditText) host.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
