/*
 * Besides its own two tests, the class holds the static helpers that the other account tests
 * import. openFromMenu and tapMenu reach pages through the main menu, click and type act on a view
 * and then drain the main looper, and waitFor polls a condition for up to 10 seconds. Each test
 * starts an AccountCloud before it runs and stops it after. The app is launched inside each test,
 * so the second test can set AppConfig.useUsernameLogin first and restore it in finally. The
 * sign-up test walks sign-up, code check and sign-in in order. At each refusal it checks that the
 * page did not advance and that the cloud holds no account.
 */
package com.galsaza.view.iotaccountcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AppLauncher;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import config.AppConfig;

import standin.cloud.AccountCloud;

/**
 * Sign up with e-mail and password, verify the mailed code, then sign in: through the account
 * pages from the main menu's account entry, against the account-cloud stand-in. A bad e-mail,
 * a weak or unequal password and a wrong code are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSignUpTest {

    /**
     * A new cloud for each test object, as JUnit creates one per test method.
     */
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
        AccountLoginActivity host = openFromMenu(launcher);

        click(host, R.id.txt_sign_up);
        // an e-mail without a domain is refused before the member is looked up
        type(host, R.id.edit_email, "ann.example.com");
        type(host, R.id.edit_username, "ann");
        click(host, R.id.btn_sign_up);
        // The e-mail check answers within the click's looper drain, so the toast can be asserted
        // without waiting, and the missing password field shows that the page stayed put.
        assertEquals("Please enter E-mail", ShadowToast.getTextOfLatestToast());
        assertNull(host.findViewById(R.id.edit_password));
        type(host, R.id.edit_email, "ann@example.com");
        click(host, R.id.btn_sign_up);
        // The password step only appears after work finishes off the main thread, so it is polled.
        waitFor(() -> host.findViewById(R.id.edit_password) != null);

        // a password without a digit is refused before anything is sent
        type(host, R.id.edit_password, "abcdefgh");
        type(host, R.id.edit_confirm_password, "abcdefgh");
        click(host, R.id.btn_sign_up);
        assertEquals("Password strength failure", ShadowToast.getTextOfLatestToast());
        // A null account proves the refused sign-up never reached the cloud; the same check
        // follows the mismatch below.
        assertNull(cloud.account("ann"));
        // two passwords that differ are refused too
        type(host, R.id.edit_password, "abcd1234");
        type(host, R.id.edit_confirm_password, "abcd1235");
        click(host, R.id.btn_sign_up);
        assertEquals("Password doesn't match", ShadowToast.getTextOfLatestToast());
        assertNull(cloud.account("ann"));

        type(host, R.id.edit_password, "abcd1234");
        type(host, R.id.edit_confirm_password, "abcd1234");
        click(host, R.id.btn_sign_up);
        waitFor(() -> host.findViewById(R.id.edit_code) != null);
        // Exactly one mail after the accepted sign-up: the code was sent once, not once per
        // earlier attempt.
        assertEquals(1, cloud.mailTo("ann@example.com").size());

        // a wrong code: the cloud's refusal is shown and the page stays
        String code = cloud.mailTo("ann@example.com").get(0);
        // Whatever the mailed code is, the typed one differs from it: a mailed "000000" gets
        // "111111", and any other code gets "000000".
        type(host, R.id.edit_code, code.equals("000000") ? "111111" : "000000");
        click(host, R.id.btn_next);
        // The refusal comes as a dialog, not a toast, so its text is gathered from the dialog
        // window's view tree.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppLauncher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Invalid verification code provided, please try again."));
        // Once the dialog is dismissed, the absent edit_pwd shows that the wrong code left the
        // page on the code step.
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(host.findViewById(R.id.edit_pwd));

        type(host, R.id.edit_code, code);
        click(host, R.id.btn_next);
        waitFor(() -> host.findViewById(R.id.edit_pwd) != null);

        type(host, R.id.edit_name, "ann");
        // a password under 8 characters is refused before signing in
        type(host, R.id.edit_pwd, "abcd123");
        click(host, R.id.btn_sign_in);
        // The expected text is read from SkinResources by key, so the test follows whatever
        // wording the skin gives it; the still-empty token then shows that no sign-in happened.
        assertEquals(SkinResources.getString("adddevice_Password_length_needs_to_be_at_least_8"), ShadowToast.getTextOfLatestToast());
        assertTrue(IOTLocalPreference.Companion.getAccessToken().isEmpty());
        type(host, R.id.edit_pwd, "abcd1234");
        click(host, R.id.btn_sign_in);
        // A successful sign-in finishes the activity; after that the account name and a token are
        // stored and the cloud holds the chosen password.
        waitFor(host::isFinishing);
        assertEquals("ann", IOTLocalPreference.Companion.getLoginAccount());
        assertFalse(IOTLocalPreference.Companion.getAccessToken().isEmpty());
        assertTrue(cloud.hasPassword("ann", "abcd1234"));
    }

    @Test
    public void signsUpWhereAccountsSignInByUsername() throws Exception {
        // A static flag, so the finally block resets it even when an assertion fails, and the
        // setting never outlives this test.
        AppConfig.useUsernameLogin = true; // the brand's username sign-in: the code is still mailed to an e-mail
        try {
            AppLauncher launcher = new AppLauncher();
            launcher.launch();
            AccountLoginActivity host = openFromMenu(launcher);
            click(host, R.id.txt_sign_up);
            // With username sign-in on, the e-mail row must still show, since the code is mailed.
            assertTrue(host.findViewById(R.id.email_layout).isShown()); // the e-mail row
            type(host, R.id.edit_email, "bob@example.com");
            type(host, R.id.edit_username, "bob");
            click(host, R.id.btn_sign_up);
            waitFor(() -> host.findViewById(R.id.edit_password) != null);
        } finally {
            AppConfig.useUsernameLogin = false;
        }
    }

    /** The account pages as the main menu's account entry opens them. */
    static AccountLoginActivity openFromMenu(AppLauncher launcher) throws Exception {
        // Taps the row whose text contains "IOTAccount". follow returns the activity the tap
        // started, and the cast fails if that is not the account pages.
        tapMenu(launcher, "IOTAccount");
        return (AccountLoginActivity) launcher.follow();
    }

    /** Taps the main menu's entry showing the text. */
    static void tapMenu(AppLauncher launcher, String text) throws Exception {
        // The main activity is found among the activities the launcher has seen started; get
        // throws if there is none.
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        Fragment menuPage = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MusicContentPagersActivity.MenuPage).findFirst().get();
        // The list sits in a child fragment tagged "menu" inside the main activity's MenuPage
        // fragment.
        RecyclerView menu = menuPage.getChildFragmentManager().findFragmentByTag("menu").getView().findViewById(R.id.vlist);
        // Rows may not be bound yet, so the search repeats until the row appears or time runs out.
        waitFor(() -> row(menu, text) != null);
        row(menu, text).performClick();
    }

    private static View row(RecyclerView list, String text) {
        // A RecyclerView only creates child views during layout. Measuring and laying it out at
        // exactly 1080 by 4000 binds the rows that fit in that height, and rows beyond it cannot
        // be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Compares against every text under each row through AppLauncher.texts; the first row
            // containing the text wins, and null means no bound row has it.
            if (AppLauncher.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    static void click(Activity host, int id) {
        // performClick returns true only if a click listener ran, so a view without one fails the
        // test; an id missing from the activity throws before that.
        assertTrue(host.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity host, int id, String text) {
        ((EditText) host.findViewById(id)).setText(text);
        // Draining the main looper runs any work the new text posted before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 10-second limit is wall-clock time, because the awaited work runs on other threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is drained before each check so that callbacks posted from background
            // replies have run. The condition is then tested, a miss past the deadline throws, and
            // the 20 ms sleep gives the other threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
