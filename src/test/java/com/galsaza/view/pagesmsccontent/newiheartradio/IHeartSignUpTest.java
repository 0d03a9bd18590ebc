package com.galsaza.view.pagesmsccontent.newiheartradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.action.iheartradio.IHeartRadioActionManager;
import com.galsaza.action.iheartradio.api.IHeartRadioApi;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.IHeartItemInfo;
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
import standin.speaker.StandInSpeakers;

/**
 * iHeartRadio opened the way the source menu opens it while the speaker has no account (the
 * index page in R.id.vfrag): sign up refuses a malformed e-mail, then makes the account and the
 * speaker signs in with it (its getUserInfo reports the account's profile); log in refuses a
 * wrong password with the page's message and signs the speaker in with the right one.
 */
@RunWith(RobolectricTestRunner.class)
public class IHeartSignUpTest {
    private List<StandInSpeaker> speakers;
    private final IHeartRadioServer iheart = new IHeartRadioServer();

    @After
    public void stop() {
        if (speakers != null) for (StandInSpeaker s : speakers) s.stop();
        iheart.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void signUpSignsTheSpeakerIn() throws Exception {
        iheart.start();
        MusicContentPagersActivity main = startOnSpeaker();
        NFragTabIndexPage index = new NFragTabIndexPage();
        index.setItemInfo(new IHeartItemInfo(main, R.id.vfrag, 0));
        FragmentNavigator.replaceFragment(main, R.id.vfrag, index, false);
        ShadowLooper.idleMainLooper();
        index.getView().findViewById(R.id.btn_sign_in).performClick();
        waitFor(() -> lastOpen(main) instanceof NFragTabSignUp);
        NFragTabSignUp signUp = (NFragTabSignUp) lastOpen(main);

        signUp.emailInput.setText("listener");
        signUp.passwordInput.setText("secret");
        signUp.submitButton.performClick();
        assertEquals(SkinResources.getString("iheartradio_Please_enter_a_valid_email_and_password"), ShadowToast.getTextOfLatestToast());

        signUp.emailInput.setText("listener@example.com");
        signUp.submitButton.performClick();
        String done = SkinResources.getString("iheartradio_Login_successful");
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        NIHeartRadioGetUserInfoItem[] account = new NIHeartRadioGetUserInfoItem[1];
        IHeartRadioActionManager.getInstance().getUserInfo(WAApplication.appInstance.currentDevice, "iHeartRadio",
                new IHeartRadioActionManager.IHeartRadioUserInfoCallback() {
                    public void onSuccess(NIHeartRadioGetUserInfoItem item) { account[0] = item; }
                    public void onFailure(Throwable error) { }
                });
        waitFor(() -> account[0] != null);
        assertEquals("Auto_Define", account[0].msg);
        assertEquals("listener@example.com", account[0].name);
        assertFalse(account[0].profileId.isEmpty());
    }

    @Test
    public void logInRefusesAWrongPassword() throws Exception {
        iheart.start();
        MusicContentPagersActivity main = startOnSpeaker();
        boolean[] made = new boolean[1];
        IHeartRadioApi.createAccount("listener@example.com", "secret", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                made[0] = true;
            }
        });
        waitFor(() -> made[0]);
        NFragTabIndexPage index = new NFragTabIndexPage();
        index.setItemInfo(new IHeartItemInfo(main, R.id.vfrag, 0));
        FragmentNavigator.replaceFragment(main, R.id.vfrag, index, false);
        ShadowLooper.idleMainLooper();
        index.getView().findViewById(R.id.btn_log_in).performClick();
        waitFor(() -> lastOpen(main) instanceof NFragTabLoginRequestPage);
        NFragTabLoginRequestPage logIn = (NFragTabLoginRequestPage) lastOpen(main);

        logIn.emailInput.setText("listener@example.com");
        logIn.passwordInput.setText("wrong");
        logIn.submitButton.performClick();
        String refused = SkinResources.getString("iheartradio_Wrong_email_or_password");
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

        logIn.passwordInput.setText("secret");
        logIn.submitButton.performClick();
        String done = SkinResources.getString("iheartradio_Login_successful");
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Auto_Define", IHeartRadioAccountManager.getInstance().getUserInfo().msg);
    }

    private MusicContentPagersActivity startOnSpeaker() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        WAApplication app = WAApplication.appInstance;
        app.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("test-kitchen") != null);
        app.currentDevice = DeviceManager.getInstance().getDeviceByUuid("test-kitchen");
        return main;
    }

    private static Fragment lastOpen(MusicContentPagersActivity main) {
        List<Fragment> all = main.getSupportFragmentManager().getFragments();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
