/*
 * Robolectric tests that walk the app from launch to the favourites page and check what reaches
 * the speaker. Each test calls open() first; open() starts one speaker and points discovery at it
 * through the upnp.search.hosts property. It then launches the app, chooses the speaker, adds two
 * favourites, taps the menu's favourites row and returns the page's laid-out list. open() also
 * fills the speakers and main fields that the tests and stop() use. A test then taps a row or its
 * options button, and choose() picks an entry from the latest options dialog.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.action.ActionInitializer;
import com.galsaza.action.PlaylistManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.view.pagesmsccontent.favorites.FragTabFavorite;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyLocalFolder;
import com.galsaza.view.pagesmsccontent.preset.PresetSlots;
import com.zalsabex.SkinResources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * Songs added to the favourites are listed on the page the menu's favourites row opens, and a tapped
 * one plays on the speaker. A song's options save it into a preset slot of the speaker (its preset
 * key then plays it) or add it to one of My Playlists.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * Filled by open(); stop() stops every speaker in it after each test.
     */
    private List<StandInSpeaker> speakers;
    private MusicContentPagersActivity main;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        // Cleared so that the next test's discovery does not inherit these hosts.
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void listsFavoritesAndPlaysTheOneTapped() throws Exception {
        ListView list = open();
        assertTrue(AppLauncher.texts(list).containsAll(List.of("Blue in Green", "So What")));

        // Row indexes are 0 for the header, 1 for Blue in Green and 2 for So What, which is why
        // the asserted uri is sowhat.mp3.
        list.getChildAt(2).performClick(); // the header, then one row per song
        // Playback starts on the speaker asynchronously, so the status is polled until it reads
        // play before the uri is checked.
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals("http://127.0.0.1:59311/music/sowhat.mp3", speakers.get(0).player("uri"));
    }

    @Test
    public void aFavoriteSavedIntoAPresetPlaysFromIt() throws Exception {
        // The vmore button of the So What row opens that song's options dialog.
        open().getChildAt(2).findViewById(R.id.vmore).performClick();
        choose("content_Preset");
        // Slot 1 is picked in the preset chooser, then the speaker's preset key 1 is pressed; that
        // key must play the saved song.
        PresetSlots.pick(1);
        PresetSlots.press(speakers.get(0), 1);
        assertEquals("http://127.0.0.1:59311/music/sowhat.mp3", speakers.get(0).player("uri"));
    }

    @Test
    public void aFavoriteIsAddedToAPlaylist() throws Exception {
        // The playlist is created first, so that the picker shows it as row 0.
        new PlaylistManager().addPlaylist("Late Night");
        open().getChildAt(2).findViewById(R.id.vmore).performClick();
        choose("content_Add_to_playlist");
        FragTabMyLocalFolder playlists = SourceMenuRow.top(main, FragTabMyLocalFolder.class);
        ListView rows = playlists.getView().findViewById(R.id.vlist);
        // The row view comes from the adapter, so the click does not depend on the picker list
        // being laid out.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0); // Late Night
        ShadowLooper.idleMainLooper();
        // The first entry of the Late Night playlist must now be the favourite chosen at index 2.
        assertEquals("So What", new ActionInitializer().getAlbums("Late Night").get(0).title);
        // Once the song is added, the favourites page is shown again.
        assertTrue(SourceMenuRow.top(main, FragTabFavorite.class).isVisible());
    }

    /** The app started on the speaker, two songs added to the favourites, and the menu's favourites row tapped: the page's list. */
    private ListView open() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        // get() blocks until the search completes, before the activity looks for the speaker.
        WAApplication.appInstance.upnpService.c().search().get();
        main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        // Choosing the speaker makes it the target for the favourites and for playback.
        SourceMenuRow.choose(main, "Kitchen");
        new ActionInitializer().addFavorite(song("Blue in Green", "http://127.0.0.1:59311/music/blue.mp3"));
        new ActionInitializer().addFavorite(song("So What", "http://127.0.0.1:59311/music/sowhat.mp3"));

        SourceMenuRow.tap(main, "Favorite");
        FragTabFavorite page = SourceMenuRow.top(main, FragTabFavorite.class);
        ListView list = page.getView().findViewById(R.id.vlist);
        // Without measure and layout the ListView has no child views, and getChildAt would return
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Taps the option of that name in a row's options. */
    private static void choose(String option) {
        ShadowAlertDialog options = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The option is found by its skin string in the dialog's items; the position of that
        // string is the index that gets clicked.
        options.clickOnItem(Arrays.asList(options.getItems()).indexOf(SkinResources.getString(option)));
        ShadowLooper.idleMainLooper();
    }

    private static AlbumInfo song(String title, String uri) {
        AlbumInfo s = new AlbumInfo();
        s.title = title;
        s.artist = "Miles Davis";
        s.playUri = uri;
        return s;
    }

    /**
     * Polls for up to 10 seconds; between checks it runs the main looper's queued work and sleeps
     * 50 ms so the speaker's threads can answer.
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
