/*
 * Tests the Napster pages end to end against a NapsterService and one speaker named Kitchen from
 * StandInSpeakers. openLogin starts the speaker, launches the app, runs a UPnP search and opens
 * the login page from the source menu row; signIn fills that form, and openMainPage adds a
 * subscribed account and waits for the main page. Each test then taps through pages, taking the
 * top FragRhapsodyBase from lastOpen, and checks what the speaker plays, its account answer over
 * its HTTP API, or what the service stored. The view helpers (find, first, tapRow, tapRowView,
 * listed) walk view trees and build adapter rows directly, so rows off screen are reached too.
 * waitFor polls with a 15-second limit.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.action.rhapsody.NapsterApi;
import com.galsaza.action.rhapsody.RhapsodyConfig;
import com.galsaza.action.rhapsody.SearchCallback;
import com.galsaza.app.WAApplication;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.view.dialog.AlertDialog2;
import com.galsaza.view.pagesmsccontent.FragMenuContentAudioproLT;
import com.galsaza.view.pagesmsccontent.SourceMenuRow;
import com.zalsabex.SkinResources;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.napster.NapsterService;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * Napster opened from the source menu's row while the speaker has no Napster account (the login
 * page): empty fields are refused with the page's hints, the speaker signs in through the service
 * (a wrong password refused), and the main page's top tracks play on the speaker, or, for an
 * account whose subscription ran out, the upgrade dialog opens instead.
 */
@RunWith(RobolectricTestRunner.class)
public class NapsterTest {
    /**
     * Null until openLogin runs; a test that fails before that leaves it null, hence the guard in
     * stop.
     */
    private List<StandInSpeaker> speakers;
    /**
     * Each test sets subscriptions on it before calling start.
     */
    private final NapsterService napster = new NapsterService();

    @After
    public void stop() {
        if (speakers != null) for (StandInSpeaker s : speakers) s.stop();
        napster.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void emptyFieldsAndWrongPasswordRefusedThenExpiredAccountGetsTheUpgradeDialog() throws Exception {
        // No setSubscribed call here, so the account is not subscribed and the later play leads to
        // the upgrade dialog.
        napster.start();
        MusicContentPagersActivity main = openLogin("Rhapsody");
        View form = lastOpen(main).getView();
        ((EditText) form.findViewById(R.id.et_username)).setText("");                    // (a sign-in kept from before is filled in)
        ((EditText) form.findViewById(R.id.et_passwd)).setText("");
        form.findViewById(R.id.vconfirm).performClick();                                 // no user name
        // hintShows resolves the key through SkinResources and closes the hint, so the next
        // refusal has to show a new one.
        assertTrue(hintShows("napster_The_username_can_t_be_empty"));
        ((EditText) form.findViewById(R.id.et_username)).setText("listener");
        form.findViewById(R.id.vconfirm).performClick();                                 // no password
        assertTrue(hintShows("napster_The_password_can_t_be_empty"));
        assertTrue(speakerAccount("Rhapsody").contains("not login"));                    // nothing handed to the speaker
        ((EditText) form.findViewById(R.id.et_passwd)).setText("wrong");
        form.findViewById(R.id.vconfirm).performClick();
        // A wrong password is refused with a toast carrying the service's error text, and the
        // login page stays on top.
        waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(lastOpen(main) instanceof FragRhapsodyLogin);

        View login = lastOpen(main).getView();
        ((EditText) login.findViewById(R.id.et_passwd)).setText("secret");
        login.findViewById(R.id.vconfirm).performClick();
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyMainContent);

        // With the expired account, play opens AlertDialog2 instead of reaching the speaker, so
        // the player status never becomes play.
        lastOpen(main).getView().findViewById(R.id.listener_network_play).performClick();
        ShadowLooper.idleMainLooper();
        // Read after idling the looper, so the latest dialog is the one this play opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog2 && dialog.isShowing());
        assertNotEquals("play", speakers.get(0).player("status"));
    }

    @Test
    public void subscriberPlaysTheTopTracksOnTheSpeaker() throws Exception {
        napster.setSubscribed("listener", true);
        napster.start();
        MusicContentPagersActivity main = signIn("secret");
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyMainContent);
        View page = lastOpen(main).getView();
        // the play button plays once the page has the top tracks
        waitFor(() -> {
            page.findViewById(R.id.listener_network_play).performClick();
            ShadowLooper.idleMainLooper();
            // Each poll taps again and idles the looper, so the first tap after the tracks load is
            // the one that plays.
            return "play".equals(speakers.get(0).player("status"));
        });
        // The first top track streams as tra.1.
        assertEquals(napster.getBaseUrl() + "stream/tra.1.mp3", speakers.get(0).player("uri"));
    }

    @Test
    public void newReleaseAlbumPlaysOnTheSpeaker() throws Exception {
        napster.setSubscribed("listener", true);
        napster.start();
        MusicContentPagersActivity main = signIn("secret");
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyMainContent);
        // Night Ferry's play starts at tra.3.
        openNightFerry(main);
        playUntilPlaying(lastOpen(main).getView());
        assertEquals(napster.getBaseUrl() + "stream/tra.3.mp3", speakers.get(0).player("uri"));
    }

    @Test
    public void popularTrackPlaysOnTheSpeakerAndASongIsAddedToPlayNext() throws Exception {
        MusicContentPagersActivity main = openMainPage();
        lastOpen(main).getView().findViewById(R.id.popular).performClick();
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyTracks);
        waitFor(() -> tapRow(lastOpen(main).getView(), "Crossing"));
        // Tapping Crossing in the popular list plays from that track, tra.4.
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals(napster.getBaseUrl() + "stream/tra.4.mp3", speakers.get(0).player("uri"));

        // Play next on another song queues it after the list: Next plays the list's last song, then the added one
        waitFor(() -> WAApplication.appInstance.currentDevice.devInfoExt.getDlnaPlayMedium().contains("SONGLIST"));
        waitFor(() -> tapRowView(lastOpen(main).getView(), "Low Tide", R.id.rhapsody_row_more));
        // The Play next option sits in the popup opened by the row's more button and is found by
        // the text it shows.
        find(Shadows.shadowOf(WAApplication.appInstance).getLatestPopupWindow().getContentView(), "napster_Next_To_Play").performClick();
        // Waits until the speaker's plicount reads 6 once the song has been added.
        waitFor(() -> "6".equals(speakers.get(0).player("plicount")));
        assertEquals(napster.getBaseUrl() + "stream/tra.5.mp3", next());
        // tra.2 is Low Tide, the song that was added.
        assertEquals(napster.getBaseUrl() + "stream/tra.2.mp3", next());
    }

    @Test
    public void featuredPostPlaysItsPlaylist() throws Exception {
        MusicContentPagersActivity main = openMainPage();
        lastOpen(main).getView().findViewById(R.id.featured_view_more).performClick();
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyAllPosts);
        waitFor(() -> tapRow(lastOpen(main).getView(), "New on the Dock"));
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyPostDetail);
        // The post detail's play button starts the post's playlist from tra.1.
        playUntilPlaying(lastOpen(main).getView());
        assertEquals(napster.getBaseUrl() + "stream/tra.1.mp3", speakers.get(0).player("uri"));
    }

    @Test
    public void searchFindsAnArtistWhoseTopTracksPlay() throws Exception {
        MusicContentPagersActivity main = openMainPage();
        lastOpen(main).getView().findViewById(R.id.vmore).performClick();
        waitFor(() -> lastOpen(main) instanceof FragRhapsodySearch);
        EditText words = lastOpen(main).getView().findViewById(R.id.et_search);
        // The search runs as the text changes; outl matches the artist The Outliers.
        words.setText("outl");
        waitFor(() -> listed(lastOpen(main).getView(), "The Outliers"));
        words.setText("");                                             // no words: the results are cleared
        // Checked without waiting: clearing the words has to hide the results at once.
        assertFalse(listed(lastOpen(main).getView(), "The Outliers"));
        words.setText("outl");
        waitFor(() -> tapRow(lastOpen(main).getView(), "The Outliers"));
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyArtistDetail);
        playUntilPlaying(lastOpen(main).getView());
        assertEquals(napster.getBaseUrl() + "stream/tra.3.mp3", speakers.get(0).player("uri"));
    }

    @Test
    public void aLateReplyForTheFirstLetterTypedLeavesTheResultsShown() throws Exception {
        MusicContentPagersActivity main = openMainPage();
        lastOpen(main).getView().findViewById(R.id.vmore).performClick();
        waitFor(() -> lastOpen(main) instanceof FragRhapsodySearch);
        FragRhapsodySearch page = (FragRhapsodySearch) lastOpen(main);
        ((EditText) page.getView().findViewById(R.id.et_search)).setText("outl");
        waitFor(() -> listed(page.getView(), "The Outliers"));
        // An inner handler of the page itself, so the late reply goes through the page's own
        // result path.
        FragRhapsodySearch.SearchResultHandler answers = page.new SearchResultHandler();
        // An array so that the anonymous callback can set the flag.
        boolean[] answered = {false};
        NapsterApi.search(4, "o", "artist", new SearchCallback() {             // "o"'s reply, come last
            @Override
            public void onSuccess(List result, String category, String keyword) {
                answers.onSuccess(result, category, keyword);
                answered[0] = true;
            }

            @Override
            public void onFailure(Throwable error, String category) {
                answers.onFailure(error, category);
                answered[0] = true;
            }
        });
        waitFor(() -> answered[0]);
        // The stale reply for o must not hide the results already shown for outl.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.layout_search_result).getVisibility());
    }

    @Test
    public void staffPickAlbumPlays() throws Exception {
        MusicContentPagersActivity main = openMainPage();
        lastOpen(main).getView().findViewById(R.id.featured_view_more).performClick();
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyAllPosts);
        ((RadioButton) main.findViewById(R.id.radio_two)).setChecked(true);
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyStaffPicks);
        waitFor(() -> tapRow(lastOpen(main).getView(), "Slow Lanes"));
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyAlbumDetail);
        playUntilPlaying(lastOpen(main).getView());
        assertEquals(napster.getBaseUrl() + "stream/tra.5.mp3", speakers.get(0).player("uri"));
    }

    @Test
    public void genrePageStationPlays() throws Exception {
        MusicContentPagersActivity main = openMainPage();
        // Genre rows sit on the main page; Jazz opens its tag detail.
        waitFor(() -> tapRow(lastOpen(main).getView(), "Jazz"));
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyTagDetail);
        waitFor(() -> tapRow(lastOpen(main).getView(), "napster_Stations"));
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyStations);
        waitFor(() -> tapRow(lastOpen(main).getView(), "Jazz Radio"));
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals(napster.getBaseUrl() + "stream/tra.5.mp3", speakers.get(0).player("uri"));
    }

    @Test
    public void myMusicCreatesAPlaylist() throws Exception {
        MusicContentPagersActivity main = openMainPage();
        // The slide menu belongs to the activity, not the page, so it is searched from main.
        waitFor(() -> tapRow(main.findViewById(R.id.slide_menu_list), "napster_My_Music"));
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyMyMusic);
        waitFor(() -> tapRow(lastOpen(main).getView(), "napster_Playlists"));
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyMyPlaylists);
        lastOpen(main).getView().findViewById(R.id.create_new_playlist).performClick();
        ShadowLooper.idleMainLooper();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText name = (EditText) first(dialog, EditText.class);
        // Text is set before being cleared so that clearing is an actual change the dialog reacts
        // to.
        name.setText("x");
        name.setText("");                                              // no name: Create is disabled
        assertFalse(find(dialog, "napster_Create").isEnabled());
        name.setText("Road Trip");
        find(dialog, "napster_Create").performClick();
        // Checked on the service first, then in the page's list once it reloads.
        waitFor(() -> napster.playlists("listener").contains("Road Trip"));
        waitFor(() -> listed(lastOpen(main).getView(), "Road Trip"));
    }

    @Test
    public void anAlbumAddedToAPlaylistThatHasTracksAddsOnlyItsOwn() throws Exception {
        MusicContentPagersActivity main = openMainPage();
        openNightFerry(main);
        waitFor(() -> listed(lastOpen(main).getView(), "Crossing"));
        for (int i = 0; i < 2; i++) {                                  // the second time the playlist holds the album's tracks
            lastOpen(main).getView().findViewById(R.id.voption).performClick();
            // The album page's option popup offers Add to Playlist, which opens My Playlists so
            // one can be picked.
            find(Shadows.shadowOf(WAApplication.appInstance).getLatestPopupWindow().getContentView(), "napster_Add_to_Playlist").performClick();
            waitFor(() -> lastOpen(main) instanceof FragRhapsodyMyPlaylists);
            // The first round creates Road Trip; the second round picks the existing one.
            if (i == 0) {
                lastOpen(main).getView().findViewById(R.id.create_new_playlist).performClick();
                ShadowLooper.idleMainLooper();
                View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
                ((EditText) first(dialog, EditText.class)).setText("Road Trip");
                find(dialog, "napster_Create").performClick();
            }
            // Picking a playlist adds the album and returns to the album page.
            waitFor(() -> tapRow(lastOpen(main).getView(), "Road Trip"));
            waitFor(() -> lastOpen(main) instanceof FragRhapsodyAlbumDetail);
        }
        // At least 4 so that the wait ends once both adds have arrived; the exact list is checked
        // next.
        waitFor(() -> napster.playlistTracks("listener", "Road Trip").size() >= 4);
        // Each add appends only the album's two tracks, tra.3 and tra.4, so two adds give exactly
        // these four entries in order.
        assertEquals(List.of("tra.3", "tra.4", "tra.3", "tra.4"), napster.playlistTracks("listener", "Road Trip"));
    }

    @Test
    public void napsterReopenedFromTheSpeakerLayoutMenuLeavesNoPageToGoBackTo() throws Exception {
        MusicContentPagersActivity main = openMainPage();
        lastOpen(main).getView().findViewById(R.id.popular).performClick();
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyTracks);
        Fragment menuPage = SourceMenuRow.menu(main).getParentFragment();          // the speaker-layout menu in its place
        // commitNow swaps in FragMenuContentAudioproLT synchronously, so its grid exists for the
        // next line.
        menuPage.getChildFragmentManager().beginTransaction().replace(menuPage.getView().getId(), new FragMenuContentAudioproLT(), "menu").commitNow();
        GridView grid = menuPage.getChildFragmentManager().findFragmentByTag("menu").getView().findViewById(R.id.gview);
        // The grid fills later, so the wait is for the Rhapsody row to appear.
        waitFor(() -> row(grid, "Rhapsody") >= 0);
        int napsterRow = row(grid, "Rhapsody");
        grid.performItemClick(grid.getAdapter().getView(napsterRow, null, grid), napsterRow, napsterRow);
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyMainContent);
        Fragment opened = lastOpen(main);
        main.onBackPressed();
        // Back from a Napster page opened from this menu leaves that same page on top, since there
        // is no earlier Napster page to return to.
        assertSame(opened, lastOpen(main));
    }

    @Test
    public void myMusicFavoriteTrackPlays() throws Exception {
        MusicContentPagersActivity main = openMainPage();
        waitFor(() -> tapRow(main.findViewById(R.id.slide_menu_list), "napster_My_Music"));
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyMyMusic);
        waitFor(() -> tapRow(lastOpen(main).getView(), "napster_Favorite_Tracks"));
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyMemberData);
        // Low Tide is among the favorite tracks and plays as tra.2.
        waitFor(() -> tapRow(lastOpen(main).getView(), "Low Tide"));
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals(napster.getBaseUrl() + "stream/tra.2.mp3", speakers.get(0).player("uri"));
    }

    @Test
    public void trackOptionAddsItToTheLibrary() throws Exception {
        MusicContentPagersActivity main = openMainPage();
        lastOpen(main).getView().findViewById(R.id.popular).performClick();
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyTracks);
        // The more button inside Crossing's row opens the options popup.
        waitFor(() -> tapRowView(lastOpen(main).getView(), "Crossing", R.id.rhapsody_row_more));
        PopupWindow options = Shadows.shadowOf(WAApplication.appInstance).getLatestPopupWindow();
        assertTrue(options.isShowing());
        find(options.getContentView(), "napster_Add_to_Library").performClick();
        // Add to Library stores Crossing's track id, tra.4, on the service.
        waitFor(() -> napster.library("listener").contains("tra.4"));
    }

    @Test
    public void aldiLifeSignsInAsItsOwnSource() throws Exception {
        napster.start();
        MusicContentPagersActivity main = signIn("secret", false);    // the source menu's AldiLife row
        // The AldiLife path sets RhapsodyConfig's static catalogSuffix.
        assertEquals("&catalog=DE_ALDI_BOLT", RhapsodyConfig.catalogSuffix);
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyMainContent);
        assertEquals("Aldi Life Musik", ((TextView) lastOpen(main).getView().findViewById(R.id.vtitle)).getText().toString());
        // The speaker holds the AldiLife account while Rhapsody stays signed out, so the two
        // sources keep separate sign-ins.
        assertTrue(speakerAccount("AldiLife").contains("Auto_Define"));
        assertTrue(speakerAccount("Rhapsody").contains("not login"));
    }

    @Test
    public void signOutThroughTheSpeakerReturnsToTheLoginPage() throws Exception {
        MusicContentPagersActivity main = openMainPage();
        // The logout view exists only once the menu has been built, so each poll both looks for it
        // and taps it.
        waitFor(() -> {
            View logout = main.findViewById(R.id.logout);
            if (logout != null) logout.performClick();
            return logout != null;
        });
        ShadowLooper.idleMainLooper();
        // Confirms the sign-out in the dialog that the tap opened.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "napster_Log_Out").performClick();
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyLogin);
        assertTrue(speakerAccount("Rhapsody").contains("not login"));
    }

    /** The position of the menu grid's row of that type; -1 when it has none. */
    private static int row(GridView grid, String type) {
        // The adapter null check sits in the loop condition, so a grid with no adapter yet gives
        // -1.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // Rows are matched by the MenuSlideItem type, not by the label shown.
            if (type.equals(((MenuSlideItem) grid.getAdapter().getItem(i)).type)) return i;
        }
        return -1;
    }

    /** Whether the login page's hint dialog shows the message; it is closed. */
    private static boolean hintShows(String key) {
        ShadowLooper.idleMainLooper();
        Dialog hint = ShadowDialog.getLatestDialog();
        // The text is compared with the key's string resolved through SkinResources; the hint is
        // dismissed in either case.
        boolean shown = hint.isShowing() && AppLauncher.texts(hint.getWindow().getDecorView()).contains(SkinResources.getString(key));
        hint.dismiss();
        return shown;
    }

    /** The speaker's answer to getUserInfo for the source. */
    private String speakerAccount(String source) throws Exception {
        // Asks the speaker's HTTP API directly, without the app, so the answer shows what the app
        // actually handed the speaker.
        try (java.io.InputStream in = new java.net.URL("http://" + speakers.get(0).getAddress()
                + "/httpapi.asp?command=getUserInfo:" + source).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static View first(View view, Class<?> type) {
        // Depth-first; the view itself counts, so a matching root is returned as is.
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = first(((ViewGroup) view).getChildAt(i), type);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** A subscriber signed in, on the main page. */
    private MusicContentPagersActivity openMainPage() throws Exception {
        // Subscribed, so play reaches the speaker instead of opening the upgrade dialog.
        napster.setSubscribed("listener", true);
        napster.start();
        MusicContentPagersActivity main = signIn("secret");
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyMainContent);
        return main;
    }

    /** Next, as the play controls send it; the address the speaker plays then. */
    private String next() throws Exception {
        // The address before Next; the wait below ends when the speaker's uri changes.
        String before = speakers.get(0).player("uri");
        WAApplication.appInstance.getPlayController().next();
        waitFor(() -> !before.equals(speakers.get(0).player("uri")));
        return speakers.get(0).player("uri");
    }

    /** Taps the page's play button until the speaker plays (the page plays once it has loaded). */
    /** Opens the album Night Ferry from the new releases. */
    private static void openNightFerry(MusicContentPagersActivity main) throws Exception {
        // new_for_you opens the new releases page, which lists Night Ferry.
        lastOpen(main).getView().findViewById(R.id.new_for_you).performClick();
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyNewReleases);
        waitFor(() -> tapRow(lastOpen(main).getView(), "Night Ferry"));
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyAlbumDetail);
    }

    private void playUntilPlaying(View page) throws Exception {
        waitFor(() -> {
            // Tapped again on every poll, because a tap before the page has loaded does not play.
            page.findViewById(R.id.vplay).performClick();
            ShadowLooper.idleMainLooper();
            return "play".equals(speakers.get(0).player("status"));
        });
    }

    /**
     * Taps the row of a list or grid on the page that shows text (also in lists inside a list's
     * header), as a tap on the row would: the row's own click listener, else the list's item click.
     */
    private static boolean tapRow(View view, String text) {
        // Only visible lists are searched. Rows are built from the adapter, and a row that is
        // itself a ViewGroup is searched first for nested lists, such as those in a list's header.
        if (view instanceof AbsListView && view.getVisibility() == View.VISIBLE) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (row instanceof ViewGroup && tapRow(row, text)) return true;
                View hit = find(row, text);
                if (hit == null) continue;
                while (hit != row && !hit.hasOnClickListeners()) hit = (View) hit.getParent();
                if (hit.hasOnClickListeners()) hit.performClick();
                else list.performItemClick(row, i, list.getAdapter().getItemId(i));
                // Idles once so that the tap's posted work runs before the caller checks.
                ShadowLooper.idleMainLooper();
                return true;
            }
            return false;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (tapRow(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Taps the view with id in the row of a list on the page that shows text. */
    private static boolean tapRowView(View view, String text, int id) {
        if (view instanceof AbsListView && view.getVisibility() == View.VISIBLE) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                // Skips rows that lack the text or the view with that id.
                if (find(row, text) == null || row.findViewById(id) == null) continue;
                row.findViewById(id).performClick();
                ShadowLooper.idleMainLooper();
                return true;
            }
            return false;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (tapRowView(((ViewGroup) view).getChildAt(i), text, id)) return true;
        }
        return false;
    }

    /** Whether a list or grid on the page has a row that shows text. */
    private static boolean listed(View view, String text) {
        // Unlike tapRow, the list's own visibility is not checked here, though find still skips
        // text views that are not VISIBLE.
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (find(list.getAdapter().getView(i, null, list), text) != null) return true;
            }
        }
        // Falls through so that lists inside the children of other views are searched as well.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (listed(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static View find(View view, String text) {
        // Hidden or gone views and their subtrees are skipped, and the text has to match in full.
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private MusicContentPagersActivity signIn(String password) throws Exception {
        return signIn(password, true);
    }

    /** Opens the login page from the source menu's Napster (or AldiLife) row, and signs in. */
    private MusicContentPagersActivity signIn(String password, boolean napsterMode) throws Exception {
        // The Rhapsody row in Napster mode, the AldiLife row otherwise.
        MusicContentPagersActivity main = openLogin(napsterMode ? "Rhapsody" : "AldiLife");
        View login = lastOpen(main).getView();
        ((EditText) login.findViewById(R.id.et_username)).setText("listener");
        ((EditText) login.findViewById(R.id.et_passwd)).setText(password);
        // Returns right after the tap; callers wait for the main page themselves.
        login.findViewById(R.id.vconfirm).performClick();
        return main;
    }

    /** The launcher, the speaker chosen in the device list, then the source menu's row (the speaker has no account: the login page). */
    private MusicContentPagersActivity openLogin(String row) throws Exception {
        // Each call starts a new speaker and assigns speakers, which stop tears down.
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        speakers.get(0).setInfo("streams_all", String.valueOf((1 << 23) | (1 << 31)));   // Napster's and AldiLife's service bits
        // Set before launch so that discovery reaches the started speaker.
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        // Waits for one search to finish before the source menu is opened by the speaker's name.
        WAApplication.appInstance.upnpService.c().search().get();
        SourceMenuRow.open(main, "Kitchen", row);
        // The speaker has no account, so the row leads to the login page.
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyLogin);
        return main;
    }

    private static Fragment lastOpen(MusicContentPagersActivity main) {
        // Idles first so that pending fragment transactions land before the top FragRhapsodyBase
        // is looked up.
        ShadowLooper.idleMainLooper();
        return SourceMenuRow.top(main, FragRhapsodyBase.class);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline in real time; the condition is checked before the first wait, so a condition
        // that already holds returns at once.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // lets the pages' enter animations and delayed loads run
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
