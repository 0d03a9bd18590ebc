package com.galsaza.view.pagesmsccontent.spotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Button;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.ContainerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The Spotify Connect page, opened as the source menu's Spotify entry opens it (ContainerActivity
 * with FRAGMENT_TAG "spotify_instructions"): without the Spotify app its button leads to the Play
 * Store page; once the app is installed, it opens the app and closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class SpotifyConnectTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void openButtonGetsOrOpensTheSpotifyApp() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:spotify-connect:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        Activity main = launcher.launch();
        WAApplication.appInstance.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("spotify-connect") != null);
        WAApplication.appInstance.currentDevice = DeviceManager.getInstance().getDeviceByUuid("spotify-connect");

        Activity page = openPage(launcher, main);
        Button open = page.findViewById(R.id.btn_open);
        assertEquals("spotify_GET_SPOTIFY_FREE", open.getText().toString());
        open.performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.spotify.music", store.getDataString());

        ComponentName spotify = new ComponentName("com.spotify.music", "com.spotify.music.MainActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(spotify);
        IntentFilter launcherFilter = new IntentFilter(Intent.ACTION_MAIN);
        launcherFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(spotify, launcherFilter);
        page = openPage(launcher, main);
        open = page.findViewById(R.id.btn_open);
        assertEquals("spotify_OPEN_SPOTIFY", open.getText().toString());
        open.performClick();
        Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(spotify, app.getComponent());
        assertTrue(page.isFinishing());
    }

    private static Activity openPage(AppLauncher launcher, Activity main) {
        main.startActivity(new Intent(main, ContainerActivity.class).putExtra("FRAGMENT_TAG", "spotify_instructions"));
        Activity page = launcher.follow();
        ShadowLooper.idleMainLooper();
        return page;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
