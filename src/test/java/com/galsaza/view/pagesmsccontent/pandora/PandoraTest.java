package com.galsaza.view.pagesmsccontent.pandora;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zalsabex.SkinResources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import standin.pandora.PandoraServer;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * Pandora opened the way the source menu opens it while the speaker has no Pandora account (the
 * login prompt in R.id.vfrag): the speaker refuses a wrong password with the page's toast, signs
 * in with the right one, the page lists the account's stations and a station plays. Signing in
 * through a proxy keeps the proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class PandoraTest {
    private List<StandInSpeaker> speakers;
    private final PandoraServer pandora = new PandoraServer();

    @After
    public void stop() {
        if (speakers != null) for (StandInSpeaker s : speakers) s.stop();
        pandora.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void signInListStationsAndPlayOne() throws Exception {
        pandora.start();
        MusicContentPagersActivity main = startOnSpeaker();
        FragmentNavigator.replaceFragment(main, R.id.vfrag, new FragTabPandoraLoginQuery(), false);
        top(main, FragTabPandoraLoginQuery.class).moreButton.performClick();
        FragTabPandoraLogin login = top(main, FragTabPandoraLogin.class);

        login.usernameInput.setText("listener@example.com");
        login.passwordInput.setText("wrong");
        login.loginButton.performClick();
        String refused = SkinResources.getString("pandora_Wrong_email_address_or_password");
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(login, top(main, FragTabPandoraLogin.class));

        login.passwordInput.setText("secret");
        login.loginButton.performClick();
        waitFor(() -> lastOpen(main) instanceof FragTabPandoraContent);
        FragTabPandoraContent stations = (FragTabPandoraContent) lastOpen(main);
        waitFor(() -> stations.listAdapter.getCount() == 2);
        assertEquals("listener@example.com", stations.moreButton.getText().toString());
        ListView rows = stations.listView.getRefreshableView();
        rows.performItemClick(rows.getChildAt(0), 2, 2); // row 0 is the pull indicator
        waitFor(() -> "play".equals(speakers.get(0).player("status"))
                && pandora.streamUrl("listener@example.com", "Chill Out Radio").equals(speakers.get(0).player("uri")));
    }

    /** Signing in through a proxy: the speaker is given it, and the login page shows it again. */
    @Test
    public void signInThroughAProxyIsKept() throws Exception {
        pandora.start();
        MusicContentPagersActivity main = startOnSpeaker();
        FragmentNavigator.replaceFragment(main, R.id.vfrag, new FragTabPandoraLoginQuery(), false);
        top(main, FragTabPandoraLoginQuery.class).moreButton.performClick();
        FragTabPandoraLogin login = top(main, FragTabPandoraLogin.class);
        login.proxyToggle.performClick();
        assertEquals(android.view.View.VISIBLE, login.proxyContainer.getVisibility());
        login.proxyHostInput.setText("127.0.0.1");
        login.proxyPortInput.setText("3128");
        login.usernameInput.setText("listener@example.com");
        login.passwordInput.setText("secret");
        login.loginButton.performClick();
        waitFor(() -> lastOpen(main) instanceof FragTabPandoraContent);

        FragmentNavigator.replaceFragment(main, R.id.vfrag, new FragTabPandoraLogin(), false);
        FragTabPandoraLogin again = top(main, FragTabPandoraLogin.class);
        assertEquals("127.0.0.1", again.proxyHostInput.getText().toString());
        assertEquals("3128", again.proxyPortInput.getText().toString());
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

    private static <T extends Fragment> T top(MusicContentPagersActivity main, Class<T> type) {
        ShadowLooper.idleMainLooper();
        List<Fragment> all = main.getSupportFragmentManager().getFragments();
        for (int i = all.size() - 1; i >= 0; i--) if (type.isInstance(all.get(i))) return type.cast(all.get(i));
        throw new AssertionError("no " + type.getSimpleName() + " open");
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
