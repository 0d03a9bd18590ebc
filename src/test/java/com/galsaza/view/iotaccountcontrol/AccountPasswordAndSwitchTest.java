/*
 * Drives the account pages under Robolectric against an AccountCloud that is started before each
 * test and stopped after it, with the app launched fresh each time. The tests reuse the static
 * helpers of AccountSignUpTest. openFromMenu reaches the AccountLoginActivity, and type and click
 * drain the main looper after acting. waitFor polls conditions that depend on cloud replies
 * arriving off the main thread. Which page opens depends on what is saved in IOTLocalPreference
 * before openFromMenu: with nothing saved it is the sign-in page, and with a token and an account
 * saved it is the switch page.
 */
package com.galsaza.view.iotaccountcontrol;

import static com.galsaza.view.iotaccountcontrol.AccountSignUpTest.click;
import static com.galsaza.view.iotaccountcontrol.AccountSignUpTest.openFromMenu;
import static com.galsaza.view.iotaccountcontrol.AccountSignUpTest.type;
import static com.galsaza.view.iotaccountcontrol.AccountSignUpTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.cloud.AccountCloud;

/**
 * The account pages from the main menu's account entry, against the account-cloud stand-in: a forgotten password is reset with the
 * mailed code (an unknown account and a password without a digit refused); the signed-in account is shown and switched,
 * which signs the phone out of it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPasswordAndSwitchTest {
    /**
     * JUnit builds a new test object for each test method, so every test gets its own cloud and
     * accounts added in one test never reach another.
     */
    private final AccountCloud cloud = new AccountCloud();
    private AppLauncher launcher;

    @Before
    public void start() throws Exception {
        cloud.start();
        launcher = new AppLauncher();
        launcher.launch();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    @Test
    public void resetsAForgottenPassword() throws Exception {
        // The value addSignedIn returns serves as an access token in the switch test; here it is
        // dropped, so the phone keeps no account.
        cloud.addSignedIn("ann", "ann@example.com", "abcd1234");
        AccountLoginActivity host = openFromMenu(launcher); // no account kept: the sign-in page
        click(host, R.id.txt_forgot_password);
        type(host, R.id.edit_name, "bob@example.com"); // no such account: the cloud's answer shown, nothing mailed
        click(host, R.id.btn_next);
        // The toast is polled rather than asserted at once because the lookup is answered
        // asynchronously; an empty mail list for that address then shows that the refusal mailed
        // nothing.
        waitFor(() -> "Username/client id combination not found.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(cloud.mailTo("bob@example.com").isEmpty());
        type(host, R.id.edit_name, "ann@example.com");
        click(host, R.id.btn_next);
        waitFor(() -> host.findViewById(R.id.edit_code) != null);
        // The last mail is taken as the code, so an earlier mail to the same address can never be
        // typed by mistake.
        List<String> mail = cloud.mailTo("ann@example.com");
        type(host, R.id.edit_code, mail.get(mail.size() - 1));
        click(host, R.id.btn_next);
        // Both halves are needed: the sign-in page also has edit_pwd, so only the code field being
        // gone shows that the code step gave way to the new-password step.
        waitFor(() -> host.findViewById(R.id.edit_pwd) != null && host.findViewById(R.id.edit_code) == null);

        type(host, R.id.edit_pwd, "abcdefgh");
        click(host, R.id.btn_next);
        // Asserted straight after the click without polling, so the digit rule is checked on the
        // phone before any request goes out.
        assertEquals("Password strength failure", ShadowToast.getTextOfLatestToast());
        type(host, R.id.edit_pwd, "efgh5678");
        click(host, R.id.btn_next);
        waitFor(() -> cloud.hasPassword("ann", "efgh5678"));
        waitFor(() -> host.findViewById(R.id.btn_sign_in) != null);
    }

    @Test
    public void findsTheAccountOfAnEmailWithATrailingSpace() throws Exception {
        cloud.addSignedIn("ann", "ann@example.com", "abcd1234");
        AccountLoginActivity host = openFromMenu(launcher);
        click(host, R.id.txt_forgot_password);
        type(host, R.id.edit_name, "ann@example.com "); // the space a keyboard's suggestion leaves
        click(host, R.id.btn_next);
        waitFor(() -> host.findViewById(R.id.edit_code) != null);
        // Exactly one mail means the lookup matched the account despite the trailing space and
        // mailed a single code.
        assertEquals(1, cloud.mailTo("ann@example.com").size());
    }

    @Test
    public void showsAndSwitchesTheAccount() throws Exception {
        // Saving the token from addSignedIn together with the account name is what makes
        // openFromMenu land on the switch page.
        IOTLocalPreference.Companion.saveAccessToken(cloud.addSignedIn("ann", "ann@example.com", "abcd1234"));
        IOTLocalPreference.Companion.saveAccount("ann");
        AccountLoginActivity host = openFromMenu(launcher); // an account kept: the switch page
        waitFor(() -> host.findViewById(R.id.txt_account) != null);
        assertTrue(((TextView) host.findViewById(R.id.txt_account)).getText().toString().contains("ann"));
        click(host, R.id.btn_switch_account);
        waitFor(() -> host.findViewById(R.id.btn_sign_in) != null);
        // An empty stored token after the switch shows that the phone was signed out, and not
        // merely sent back to the sign-in page.
        assertTrue(IOTLocalPreference.Companion.getAccessToken().isEmpty());
    }
}
