package com.galsaza.view.pagesmsccontent.deezer;

import static com.galsaza.view.pagesmsccontent.deezer.DeezerTest.find;
import static com.galsaza.view.pagesmsccontent.deezer.DeezerTest.lastOpen;
import static com.galsaza.view.pagesmsccontent.deezer.DeezerTest.tapIn;
import static com.galsaza.view.pagesmsccontent.deezer.DeezerTest.tapRow;
import static com.galsaza.view.pagesmsccontent.deezer.DeezerTest.top;
import static com.galsaza.view.pagesmsccontent.deezer.DeezerTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.deezer.DeezerService;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * Deezer's pages once the speaker is signed in (through the login page, as DeezerTest does): log
 * out (confirmed) back to the login page; Flow's play button; My Library's playlist's track.
 */
@RunWith(RobolectricTestRunner.class)
public class DeezerPagesTest {
    private List<StandInSpeaker> speakers;
    private final DeezerService deezer = new DeezerService();
    private MusicContentPagersActivity main;

    @Before
    public void signIn() throws Exception {
        deezer.start();
        speakers = StandInSpeakers.start("Kitchen:test-deezer-kitchen:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        WAApplication app = WAApplication.appInstance;
        app.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("test-deezer-kitchen") != null);
        app.currentDevice = DeviceManager.getInstance().getDeviceByUuid("test-deezer-kitchen");
        FragmentNavigator.replaceFragment(main, R.id.vfrag, new FragDeezerLogin(), false);
        View login = top(main, FragDeezerLogin.class).getView();
        ((EditText) login.findViewById(R.id.et_username)).setText("listener");
        ((EditText) login.findViewById(R.id.et_passwd)).setText("secret");
        login.findViewById(R.id.vconfirm).performClick();
        waitFor(() -> lastOpen(main) instanceof FragDeezerMainContent);
    }

    @After
    public void stop() {
        if (speakers != null) for (StandInSpeaker s : speakers) s.stop();
        deezer.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void logOut() throws Exception {
        tapRow(main, "Log out");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((ViewGroup) find(dialog, "deezer_Cancel").getParent()).getChildAt(1).performClick();   // confirm
        waitFor(() -> lastOpen(main) instanceof FragDeezerLogin);
    }

    @Test
    public void flowPlays() throws Exception {
        waitFor(() -> tapIn(main.findViewById(R.id.vfrag), "FLOW", R.id.vplay));
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals(deezer.getBaseUrl() + "stream/200.mp3", speakers.get(0).player("uri"));
    }

    @Test
    public void libraryPlaylistPlays() throws Exception {
        tapRow(main, "My Library");
        tapRow(main, "Playlists");
        tapRow(main, "Roadtrip");
        tapRow(main, "Low Tide");
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals(deezer.getBaseUrl() + "stream/201.mp3", speakers.get(0).player("uri"));
    }
}
