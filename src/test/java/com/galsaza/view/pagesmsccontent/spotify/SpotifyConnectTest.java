/*
 * Drives the app from launch to the Spotify Connect page twice, against one speaker that reports a
 * Spotify Connect service. The first pass runs with no Spotify app known to the package manager;
 * the second runs after a launcher activity for it is registered. Each pass reaches the page
 * through openPage, after the UPnP search has ended so the Kitchen row is listed. After each
 * button click, the intent it sent is read from the started-activity queue of the Robolectric
 * application shadow.
 */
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
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SourceMenuRow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The Spotify Connect page, opened from the source menu's Spotify row (ContainerActivity with
 * FRAGMENT_TAG "spotify_instructions"): without the Spotify app its button leads to the Play
 * Store page; once the app is installed, it opens the app and closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class SpotifyConnectTest {
    /**
     * Filled by the test and read by stop, which stops each speaker and clears the search-hosts
     * property so nothing carries into later tests in the same JVM.
     */
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void openButtonGetsOrOpensTheSpotifyApp() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:spotify-connect:0");
        speakers.get(0).setInfo("streams_all", String.valueOf(1 << 22));   // Spotify's service bit
        // Set before launch, so the search that the launch starts can reach these hosts.
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        // Waiting on the search's result keeps openPage from looking for the Kitchen row before
        // the search has ended.
        WAApplication.appInstance.upnpService.c().search().get();

        Activity page = openPage(launcher, main);
        Button open = page.findViewById(R.id.btn_open);
        assertEquals("spotify_GET_SPOTIFY_FREE", open.getText().toString());
        open.performClick();
        // getNextStartedActivity takes the oldest unread intent off the shadow's queue, so each
        // click is checked against the intent that click started.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.spotify.music", store.getDataString());

        // A component with a MAIN/LAUNCHER filter makes the package launchable for the package
        // manager; the page is then opened anew before its button text is checked.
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
        // Besides starting the app's activity, the click finishes the page.
        assertTrue(page.isFinishing());
    }

    /** The speaker chosen in the device list, then the source menu's Spotify row. */
    private static Activity openPage(AppLauncher launcher, MusicContentPagersActivity main) throws Exception {
        // Taps the Kitchen speaker, then its Spotify row. follow returns the activity that tap
        // started, and idling the main looper lets its views settle before callers look up
        // btn_open.
        SourceMenuRow.open(main, "Kitchen", "Spotify");
        Activity page = launcher.follow();
        ShadowLooper.idleMainLooper();
        assertTrue(page instanceof ContainerActivity);
        return page;
    }
}
