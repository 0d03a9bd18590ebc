package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.action.ActionInitializer;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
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

/** Songs added to the favourites are listed on the page the menu's favourites row opens, and a tapped one plays on the speaker. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void listsFavoritesAndPlaysTheOneTapped() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        WAApplication.appInstance.upnpService.c().search().get();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        SourceMenuRow.choose(main, "Kitchen");
        new ActionInitializer().addFavorite(song("Blue in Green", "http://127.0.0.1:59311/music/blue.mp3"));
        new ActionInitializer().addFavorite(song("So What", "http://127.0.0.1:59311/music/sowhat.mp3"));

        SourceMenuRow.tap(main, "Favorite");
        FragTabFavorite page = SourceMenuRow.top(main, FragTabFavorite.class);
        ListView list = page.getView().findViewById(R.id.vlist);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertTrue(AppLauncher.texts(list).containsAll(List.of("Blue in Green", "So What")));

        list.getChildAt(2).performClick(); // the header, then one row per song
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals("http://127.0.0.1:59311/music/sowhat.mp3", speakers.get(0).player("uri"));
    }

    private static AlbumInfo song(String title, String uri) {
        AlbumInfo s = new AlbumInfo();
        s.title = title;
        s.artist = "Miles Davis";
        s.playUri = uri;
        return s;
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
