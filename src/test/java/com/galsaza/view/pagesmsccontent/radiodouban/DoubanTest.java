package com.galsaza.view.pagesmsccontent.radiodouban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.douban.DoubanServer;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * Douban opened the way the source menu opens it while the speaker has no Douban account (the
 * login page in R.id.vfrag): a wrong password is refused, the right one signs the speaker in,
 * the channels show by group and one plays on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class DoubanTest {
    private List<StandInSpeaker> speakers;
    private final DoubanServer douban = new DoubanServer();

    @After
    public void stop() {
        if (speakers != null) for (StandInSpeaker s : speakers) s.stop();
        douban.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void signInListChannelsAndPlayOne() throws Exception {
        douban.start();
        MusicContentPagersActivity main = startOnSpeaker();
        FragmentNavigator.replaceFragment(main, R.id.vfrag, new FragTabDoubanLogin(), false);
        FragTabDoubanLogin login = top(main, FragTabDoubanLogin.class);

        login.usernameInput.setText("listener@example.com");
        login.passwordInput.setText("wrong");
        login.loginButton.performClick();
        waitFor(() -> SkinResources.getString("douban_Login_failed").equals(ShadowToast.getTextOfLatestToast()));

        login.passwordInput.setText("secret");
        login.loginButton.performClick();
        waitFor(() -> lastOpen(main) instanceof FragTabDoubanAppChls);
        FragTabDoubanAppChls channels = (FragTabDoubanAppChls) lastOpen(main);
        waitFor(() -> channels.groupAdapter.getCount() > 0);
        assertEquals("[Language, Chinese, English, Genre, Jazz]", rows(channels.listView).toString());
        assertTrue(AppLauncher.texts(channels.getView()).contains("listener@example.com"));
        channels.listView.getAdapter().getView(2, null, channels.listView).performClick();
        waitFor(() -> "play".equals(speakers.get(0).player("status"))
                && douban.streamUrl("English").equals(speakers.get(0).player("uri")));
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

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.vtitle)).getText().toString());
        }
        return out;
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
