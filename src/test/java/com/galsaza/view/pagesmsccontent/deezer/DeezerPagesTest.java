/*
 * Exercises the music service's pages once a listener is signed in on a local speaker. Before each
 * test, signIn starts the local service and speaker, opens the service on the speaker through
 * DeezerTest, fills the login form and waits for the main content. Each test then taps rows by
 * their text with DeezerTest's helpers and checks where the tap lands. Most checks read the stream
 * URI the speaker was told to play, the service's base URL plus stream/<track id>.mp3, and others
 * read the playlists the service stores. The helpers here handle rows that fill late, menu entries
 * that open only after a fetch, the search popup reached through a private field, and the
 * long-press options menu.
 */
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

import com.galsaza.view.dialog.InputDialog;
import com.galsaza.view.dialog.SearchPopupWindow;
import com.zalsabex.SkinResources;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.deezer.DeezerService;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * Deezer's pages once the speaker is signed in (the menu's row, then the login page, as DeezerTest does): log
 * out (confirmed) back to the login page; Flow's play button; My Library's playlist's track; search
 * (nothing typed: no results) with a found album's page playing its track; a found track added to a
 * playlist and to a new one (a blank name refused); a recommended track; a mix of a kind picked in
 * the Mixes page; a genre's track; an artist's page (from the charts' artists); the account's
 * favourite albums, favourite artists, history and mixes; a follower's page;
 * a followed listener's flow, and her library's favourites and playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class DeezerPagesTest {
    /**
     * Stays null if signIn fails before the speakers start; stop() checks for that.
     */
    private List<StandInSpeaker> speakers;
    private final DeezerService deezer = new DeezerService();
    private MusicContentPagersActivity main;

    @Before
    public void signIn() throws Exception {
        deezer.start();
        speakers = StandInSpeakers.start("Kitchen:test-deezer-kitchen:0");
        main = DeezerTest.startOnSpeaker(speakers);
        View login = top(main, FragDeezerLogin.class).getView();
        ((EditText) login.findViewById(R.id.et_username)).setText("listener");
        ((EditText) login.findViewById(R.id.et_passwd)).setText("secret");
        login.findViewById(R.id.vconfirm).performClick();
        // Every test starts from the main content page, once lastOpen reports it.
        waitFor(() -> lastOpen(main) instanceof FragDeezerMainContent);
    }

    @After
    public void stop() {
        // The null check covers a signIn that threw before the speakers were started.
        if (speakers != null) for (StandInSpeaker s : speakers) s.stop();
        deezer.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void logOut() throws Exception {
        tapRow(main, "Log out");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((ViewGroup) find(dialog, "deezer_Cancel").getParent()).getChildAt(1).performClick();   // confirm
        // The confirm button is found as the second child of the Cancel button's parent;
        // confirming returns the page to the login fragment.
        waitFor(() -> lastOpen(main) instanceof FragDeezerLogin);
    }

    @Test
    public void flowPlays() throws Exception {
        // The tap is retried inside waitFor because the FLOW entry appears only once the page has
        // loaded; it taps the play button, not the row.
        waitFor(() -> tapIn(main.findViewById(R.id.vfrag), "FLOW", R.id.vplay));
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        // With the service's base URL as the prefix, Flow's first track is expected as that URL
        // plus stream/200.mp3.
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

    @Test
    public void searchPlaysATrackAndAnAlbumsTrack() throws Exception {
        SearchPopupWindow box = openSearch();
        box.setKeyword("");
        searchButton(box).performClick();                              // nothing typed: no results
        waitFor(() -> AppLauncher.texts(main.findViewById(R.id.vfrag)).contains(
                String.format(SkinResources.getString(WAApplication.appInstance, 0, "deezer_No_matching_results_for_______"), "")));
        // A real keyword lists results; the album row opens the album page, and its track Crossing
        // plays as stream/211.mp3.
        box.setKeyword("Ferry");
        searchButton(box).performClick();
        tapRow(main, "Night Ferry");                                   // the album's page
        waitFor(() -> lastOpen(main) instanceof FragDeezerAlbumDetail);
        tapRow(main, "Crossing");
        waitFor(() -> (deezer.getBaseUrl() + "stream/211.mp3").equals(speakers.get(0).player("uri")));
    }

    @Test
    public void addToAPlaylistAndCreateOne() throws Exception {
        SearchPopupWindow box = openSearch();
        box.setKeyword("Harbour");
        searchButton(box).performClick();
        // The first pass adds Harbour Lights, track 210, to the existing Roadtrip playlist through
        // the long-press menu.
        chooseAddToPlaylist("Harbour Lights");
        tapRow(main, "Roadtrip");
        waitFor(() -> deezer.playlist("listener", "Roadtrip").contains("210"));
        chooseAddToPlaylist("Harbour Lights");
        // The second pass goes through New, which shows an input dialog for the new playlist's
        // name.
        tapRow(main, "New");
        EditText name = waitForInput();
        name.setText("  ");                                            // a blank name is refused
        find(name.getRootView(), "deezer_Create").performClick();
        // The refusal shows as a toast with the skin's blank-name text; New is then tapped again,
        // and waitForInput fetches the dialog shown last.
        waitFor(() -> SkinResources.getString(WAApplication.appInstance, 0, "deezer_Name_can_t_be_blank").equals(ShadowToast.getTextOfLatestToast()));
        tapRow(main, "New");
        name = waitForInput();
        name.setText("Evening");
        find(name.getRootView(), "deezer_Create").performClick();
        // The null check comes first because the playlist exists only once the create request has
        // reached the service.
        waitFor(() -> deezer.playlist("listener", "Evening") != null && deezer.playlist("listener", "Evening").contains("210"));
    }

    @Test
    public void recommendedTrackPlays() throws Exception {
        // open is used because this menu entry opens its page only after the menu has fetched its
        // entry.
        open("Recommendations", FragDeezerRecommendation.class);
        tapRow(main, "Harbour Lights");
        waitFor(() -> (deezer.getBaseUrl() + "stream/210.mp3").equals(speakers.get(0).player("uri")));
    }

    @Test
    public void mixOfAKindPlays() throws Exception {
        open("Mixes", FragDeezerMixes.class);
        waitFor(() -> AppLauncher.texts(main.findViewById(R.id.vfrag)).contains("Moods"));   // the first kind's mixes
        main.findViewById(R.id.vfrag).findViewById(R.id.pull_down).performClick();          // the kinds drop down
        // Picking a kind from the drop-down swaps the listed mixes, so Deep Work Mix is looked for
        // among the Focus mixes.
        tapRow(main, "Focus");
        tapRow(main, "Deep Work Mix");
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals(deezer.getBaseUrl() + "stream/210.mp3", speakers.get(0).player("uri"));
    }

    @Test
    public void genreTrackPlays() throws Exception {
        tapRow(main, "Genres");
        tapRow(main, "Jazz");
        tapLater("Crossing");                                          // the genre's top tracks
        waitFor(() -> (deezer.getBaseUrl() + "stream/211.mp3").equals(speakers.get(0).player("uri")));
    }

    @Test
    public void artistPagePlaysItsTopTrack() throws Exception {
        open("Charts", FragDeezerCharts.class);
        // The charts page's Artists tab has a skin-string label; it is polled for because the tab
        // appears after the page loads, and then it is clicked.
        waitFor(() -> find(main.findViewById(R.id.vfrag), SkinResources.getString(WAApplication.appInstance, 0, "deezer_Artists")) != null);
        find(main.findViewById(R.id.vfrag), SkinResources.getString(WAApplication.appInstance, 0, "deezer_Artists")).performClick();
        // Waits for an artists fragment that is resumed, not one that is only added, before
        // tapping its rows.
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FragDeezerArtists && f.isResumed()));
        tapRow(main, "The Outliers");
        waitFor(() -> lastOpen(main) instanceof FragDeezerArtistDetail);
        // The artist page fills its top tracks after a delay, so tapLater is used instead of
        // tapRow.
        tapLater("Crossing");
        waitFor(() -> (deezer.getBaseUrl() + "stream/211.mp3").equals(speakers.get(0).player("uri")));
    }

    @Test
    public void favouriteAlbumsTrackPlays() throws Exception {
        tapRow(main, "My Library");
        tapRow(main, "Favourite albums");
        tapRow(main, "Night Ferry");
        waitFor(() -> lastOpen(main) instanceof FragDeezerAlbumDetail);
        tapRow(main, "Crossing");
        waitFor(() -> (deezer.getBaseUrl() + "stream/211.mp3").equals(speakers.get(0).player("uri")));
    }

    @Test
    public void favouriteArtistsTopTrackPlays() throws Exception {
        tapRow(main, "My Library");
        tapRow(main, "Favourite artists");
        tapRow(main, "Mira Sol");
        waitFor(() -> lastOpen(main) instanceof FragDeezerArtistDetail);
        // The same delayed top-tracks list as on the charts' artist page; Low Tide plays as
        // stream/201.mp3.
        tapLater("Low Tide");
        waitFor(() -> (deezer.getBaseUrl() + "stream/201.mp3").equals(speakers.get(0).player("uri")));
    }

    @Test
    public void historyTrackPlays() throws Exception {
        tapRow(main, "My Library");
        tapRow(main, "History");
        tapRow(main, "Crossing");
        waitFor(() -> (deezer.getBaseUrl() + "stream/211.mp3").equals(speakers.get(0).player("uri")));
    }

    @Test
    public void myMixPlays() throws Exception {
        tapRow(main, "My Library");
        tapRow(main, "My mixes");
        tapRow(main, "Sunny Mix");
        waitFor(() -> (deezer.getBaseUrl() + "stream/201.mp3").equals(speakers.get(0).player("uri")));
    }

    @Test
    public void followedUsersFlowPlays() throws Exception {
        tapRow(main, "My Library");
        tapRow(main, "Followings");
        tapRow(main, "Ana");
        // The followed listener's page offers her Flow; its track Dawn Chorus plays as
        // stream/200.mp3, the same as the account's own Flow.
        tapRow(main, "Flow");
        tapRow(main, "Dawn Chorus");
        waitFor(() -> (deezer.getBaseUrl() + "stream/200.mp3").equals(speakers.get(0).player("uri")));
    }

    @Test
    public void followerOpensHerPage() throws Exception {
        tapRow(main, "My Library");
        tapRow(main, "Followers");
        tapRow(main, "Ana");
        // A follower opens a user page like a followed listener does; only the page types are
        // checked here, not playback.
        waitFor(() -> lastOpen(main) instanceof FragDeezerUsers);
        tapRow(main, "Flow");
        waitFor(() -> lastOpen(main) instanceof FragDeezerUserFlow);
    }

    @Test
    public void followedUsersFavouritePlays() throws Exception {
        openFollowedUsersLibrary();
        tapRow(main, "Favourite tracks");
        tapRow(main, "Harbour Lights");
        waitFor(() -> (deezer.getBaseUrl() + "stream/210.mp3").equals(speakers.get(0).player("uri")));
    }

    @Test
    public void followedUsersPlaylistPlays() throws Exception {
        openFollowedUsersLibrary();
        tapRow(main, "Playlists");
        tapRow(main, "Sea Songs");
        tapRow(main, "Low Tide");
        waitFor(() -> (deezer.getBaseUrl() + "stream/201.mp3").equals(speakers.get(0).player("uri")));
    }

    /**
     * Leaves the followed listener's library page open; both tests that use it go on from there.
     */
    private void openFollowedUsersLibrary() throws Exception {
        tapRow(main, "My Library");
        tapRow(main, "Followings");
        tapRow(main, "Ana");
        tapRow(main, "Library");
    }

    /** Taps a row that a page fills after a delay (the main looper's clock is moved on). */
    private void tapLater(String text) throws Exception {
        waitFor(() -> {
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            return tapIn(main.findViewById(R.id.vfrag), text);
        });
        ShadowLooper.idleMainLooper();
    }

    /** Taps a main menu row until its page opens (it opens once the menu has fetched its entry). */
    private void open(String row, Class<?> page) throws Exception {
        // Idles only after a tap lands, so that the page's transaction runs; it succeeds once any
        // fragment of the wanted class is in the manager's list.
        waitFor(() -> {
            if (tapIn(main.findViewById(R.id.vfrag), row)) ShadowLooper.idleMainLooper();
            return main.getSupportFragmentManager().getFragments().stream().anyMatch(page::isInstance);
        });
    }

    /**
     * The more button opens the search page, and tapping its head shows the popup, which the page
     * keeps in a private field; the test needs that popup object to set the keyword.
     */
    private SearchPopupWindow openSearch() throws Exception {
        main.findViewById(R.id.vfrag).findViewById(R.id.vmore).performClick();
        FragDeezerSearch search = top(main, FragDeezerSearch.class);
        search.getView().findViewById(R.id.search_head).performClick();
        // This lookup depends on the field name searchDialog; renaming the field makes
        // getDeclaredField throw NoSuchFieldException.
        Field field = FragDeezerSearch.class.getDeclaredField("searchDialog");
        field.setAccessible(true);
        return (SearchPopupWindow) field.get(search);
    }

    /**
     * The popup content's first child holds the keyword row, and its second child is taken as the
     * search button, so the test depends on that layout order.
     */
    private static View searchButton(SearchPopupWindow box) {
        return ((ViewGroup) ((ViewGroup) box.getContentView()).getChildAt(0)).getChildAt(1);
    }

    /** Presses the track's row long and picks "Add to playlist" among its options. */
    private void chooseAddToPlaylist(String track) throws Exception {
        // LONG_PRESS makes tapIn long-click the track's row instead of tapping it.
        waitFor(() -> tapIn(main.findViewById(R.id.vfrag), track, DeezerTest.LONG_PRESS));
        // the options show once the track's actions have been fetched
        waitFor(() -> find(options(), SkinResources.getString("deezer_Add_to_Playlist")) != null);
        View option = find(options(), SkinResources.getString("deezer_Add_to_Playlist"));
        while (!option.hasOnClickListeners()) option = (View) option.getParent();
        option.performClick();
    }

    private static View options() {
        // The application shadow records the popup windows shown; the options are searched in the
        // content of the latest one.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private EditText waitForInput() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InputDialog && ShadowDialog.getLatestDialog().isShowing());
        // Waits until an InputDialog is the latest dialog and is showing, then returns its
        // editText field directly.
        return ((InputDialog) ShadowDialog.getLatestDialog()).editText;
    }
}
