/*
 * Launches the app against one speaker, picks it in the source menu and stores two favourites
 * through ActionInitializer. It plays the second favourite from the Favorite page, then checks
 * that the Recently Played page shows both titles. A long press on that page's first row must then
 * change the speaker's uri. Each result on the speaker's side is polled with waitFor, since it
 * lands after the click.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.action.ActionInitializer;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.view.pagesmsccontent.SourceMenuRow;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.favorites.FragTabFavorite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** Recently played: songs played from the favourites are listed, and a long press plays one of them again. */
@RunWith(RobolectricTestRunner.class)
public class RecentlyPlayedTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        // Every speaker started by the test is stopped, and the hosts property cleared, so the
        // next test starts without them.
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void listsWhatWasPlayedAndPlaysItAgain() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:recent-kitchen:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        WAApplication.appInstance.upnpService.c().search().get();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        SourceMenuRow.choose(main, "Kitchen");
        // The favourites are stored after the speaker is chosen and before the Favorite page is
        // opened.
        new ActionInitializer().addFavorite(song("Blue in Green", "http://127.0.0.1:59311/music/blue.mp3"));
        new ActionInitializer().addFavorite(song("So What", "http://127.0.0.1:59311/music/sowhat.mp3"));
        SourceMenuRow.tap(main, "Favorite");
        Fragment favorites = SourceMenuRow.top(main, FragTabFavorite.class);
        list(favorites).getChildAt(2).performClick(); // So What, under the header
        // Waits for the speaker to report play before Recently Played is opened.
        waitFor(() -> "play".equals(speakers.get(0).player("status")));

        SourceMenuRow.tap(main, "Recently Played");
        Fragment history = SourceMenuRow.top(main, FragTabMusicHistory.class);
        assertTrue(AppLauncher.texts(list(history)).containsAll(List.of("Blue in Green", "So What")));

        // Row 0 is Blue in Green, as the uri awaited below shows.
        list(history).getChildAt(0).performLongClick();
        waitFor(() -> "http://127.0.0.1:59311/music/blue.mp3".equals(speakers.get(0).player("uri")));
        // Checked after the uri has changed, so the status belongs to the replayed song.
        assertEquals("play", speakers.get(0).player("status"));
    }

    /**
     * Only title, artist and playUri are set; every other AlbumInfo field keeps its default.
     */
    private static AlbumInfo song(String title, String uri) {
        AlbumInfo s = new AlbumInfo();
        s.title = title;
        s.artist = "Miles Davis";
        s.playUri = uri;
        return s;
    }

    /**
     * Measured and laid out because a ListView creates its row views only during layout.
     */
    private static ListView list(Fragment page) {
        ListView list = page.getView().findViewById(R.id.vlist);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Polls every 50 ms for up to ten seconds and idles the main looper between checks; a timeout
     * fails with AssertionError.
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
