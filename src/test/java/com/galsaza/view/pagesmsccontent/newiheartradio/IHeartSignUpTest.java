/*
 * Covers the signed-out path, with its own SourceMenu and server instead of IHeartPages, whose
 * openSignedIn would sign in first. Sign-up shows that a malformed e-mail is refused with a toast.
 * It then makes the account, and the speaker's getUserInfo reports it. Log-in needs an account
 * made beforehand through IHeartRadioApi.createAccount; a wrong password is refused with a toast,
 * and the right one brings up the signed-in page.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galsaza.R;
import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.action.iheartradio.IHeartRadioActionManager;
import com.galsaza.action.iheartradio.api.IHeartRadioApi;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SourceMenu;
import com.zalsabex.SkinResources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import standin.iheartradio.IHeartRadioServer;
import standin.speaker.StandInSpeaker;

/**
 * iHeartRadio opened from the source menu while the speaker has no account (the index page):
 * sign up refuses a malformed e-mail, then makes the account and the
 * speaker signs in with it (its getUserInfo reports the account's profile); log in refuses a
 * wrong password with the page's message and signs the speaker in with the right one; the
 * signed-in page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class IHeartSignUpTest {
    /**
     * Tracks the source menu's pages; its top method finds the fragment each step waits for.
     */
    private final SourceMenu menu = new SourceMenu();
    private List<StandInSpeaker> speakers;
    private final IHeartRadioServer iheart = new IHeartRadioServer();

    @After
    public void stop() {
        menu.stop();
        iheart.stop();
    }

    @Test
    public void signUpSignsTheSpeakerIn() throws Exception {
        // The server is started before the app so the app's first requests reach it.
        iheart.start();
        MusicContentPagersActivity main = startOnSpeaker();
        NFragTabIndexPage index = openIndex();
        index.getView().findViewById(R.id.btn_sign_in).performClick();
        waitFor(() -> menu.top(NFragTabSignUp.class) != null);
        NFragTabSignUp signUp = menu.top(NFragTabSignUp.class);

        signUp.emailInput.setText("listener");
        signUp.passwordInput.setText("secret");
        signUp.submitButton.performClick();
        // Asserted right after the click with no wait, so the malformed e-mail "listener" must be
        // refused before anything is sent.
        assertEquals(SkinResources.getString("iheartradio_Please_enter_a_valid_email_and_password"), ShadowToast.getTextOfLatestToast());

        // The password stays "secret" from the refused attempt; only the e-mail changes.
        signUp.emailInput.setText("listener@example.com");
        signUp.submitButton.performClick();
        String done = SkinResources.getString("iheartradio_Login_successful");
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        NIHeartRadioGetUserInfoItem[] account = new NIHeartRadioGetUserInfoItem[1];
        // Asks the speaker for its account rather than the app, so the sign-in must have reached
        // the speaker.
        IHeartRadioActionManager.getInstance().getUserInfo(WAApplication.appInstance.currentDevice, "iHeartRadio",
                new IHeartRadioActionManager.IHeartRadioUserInfoCallback() {
                    public void onSuccess(NIHeartRadioGetUserInfoItem item) { account[0] = item; }
                    public void onFailure(Throwable error) { }
                });
        waitFor(() -> account[0] != null);
        assertEquals("Auto_Define", account[0].msg);
        assertEquals("listener@example.com", account[0].name);
        // The profile id is left to the server, so only that one was set is checked.
        assertFalse(account[0].profileId.isEmpty());
    }

    @Test
    public void logInRefusesAWrongPassword() throws Exception {
        iheart.start();
        MusicContentPagersActivity main = startOnSpeaker();
        boolean[] made = new boolean[1];
        // Makes the account directly on the server so that log-in, not sign-up, is what this test
        // covers.
        IHeartRadioApi.createAccount("listener@example.com", "secret", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                made[0] = true;
            }
        });
        waitFor(() -> made[0]);
        NFragTabIndexPage index = openIndex();
        index.getView().findViewById(R.id.btn_log_in).performClick();
        waitFor(() -> menu.top(NFragTabLoginRequestPage.class) != null);
        NFragTabLoginRequestPage logIn = menu.top(NFragTabLoginRequestPage.class);

        logIn.emailInput.setText("listener@example.com");
        logIn.passwordInput.setText("wrong");
        logIn.submitButton.performClick();
        String refused = SkinResources.getString("iheartradio_Wrong_email_or_password");
        // The toast appears only after the server answers, so it is waited for rather than read at
        // once.
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

        logIn.passwordInput.setText("secret");
        logIn.submitButton.performClick();
        String done = SkinResources.getString("iheartradio_Login_successful");
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        // The app's cached account from IHeartRadioAccountManager, checked right after the success
        // toast.
        assertEquals("Auto_Define", IHeartRadioAccountManager.getInstance().getUserInfo().msg);
        // the signed-in page replaces the log-in page, over the signed-out index page
        waitFor(() -> menu.top(NFragPrivateMainContent.class) != null && menu.top(NFragPrivateMainContent.class).isVisible());
        // The log-in page is no longer found on the menu's stack.
        assertEquals(null, menu.top(NFragTabLoginRequestPage.class));
    }

    private MusicContentPagersActivity startOnSpeaker() throws Exception {
        // Starts the app on a speaker that reports iHeartRadio but has no account on it.
        MusicContentPagersActivity main = menu.start("streams_all", SourceMenu.services(17));
        speakers = menu.speakers;
        return main;
    }

    /** The source menu's iHeartRadio row, tapped while the speaker has no account: the index page. */
    private NFragTabIndexPage openIndex() throws Exception {
        menu.open("iHeartRadio");
        waitFor(() -> menu.top(NFragTabIndexPage.class) != null);
        return menu.top(NFragTabIndexPage.class);
    }

    /**
     * Polls every 50 ms for up to 10 seconds and runs the main looper between checks, so callbacks
     * posted there can make the condition true.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
