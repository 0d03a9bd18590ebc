package com.galsaza.view.pagesmsccontent.qobuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.utils.http.DataService;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zalsabex.SkinResources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import standin.qobuz.QobuzService;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * Qobuz opened from the app's start: the speaker chosen on the device list, then the source
 * menu's Qobuz entry while the speaker has no Qobuz account (the sign-in page), against the
 * Qobuz and speaker stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class QobuzTest {
    /**
     * Set by start(); it stays null if a test fails before that, which is why stop() checks it.
     */
    private List<StandInSpeaker> speakers;
    /**
     * Created with the test, so data such as a purchase can be put in before start() starts the
     * service.
     */
    private final QobuzService qobuz = new QobuzService();
    /**
     * The launched main screen; its vfrag container holds the pages that lastOpen and tapRow look
     * at.
     */
    private MusicContentPagersActivity main;
    /**
     * Kept so that follow() can hand over the activities opened by later taps.
     */
    private AppLauncher launcher;
    /**
     * The source menu's page, whose child fragments hold the menu list and the pages opened over
     * it.
     */
    private Fragment menuPage;

    @After
    public void stop() {
        if (speakers != null) for (StandInSpeaker s : speakers) s.stop();
        qobuz.stop();
        System.clearProperty("upnp.search.hosts");
        // AccountManager is a singleton that outlives the test instance, so its user info is reset
        // here as well as in start().
        com.galsaza.action.qobuz.AccountManager.getInstance().setUserInfo(null); // no account of a stopped stand-in kept
    }

    /**
     * Empty name, then empty password, are each refused with their own dialog before anything
     * reaches the service; a wrong password gets the failure toast; the right one hands the
     * account over; logout takes it back.
     */
    @Test
    public void signInHandsTheAccountToTheSpeakerAndSignOutTakesItBack() throws Exception {
        start();
        View login = top(FragQobuzLogin.class).getView();
        ((EditText) login.findViewById(R.id.veditname)).setText("");
        login.findViewById(R.id.vconfirm).performClick();
        // getLatestDialog gives the dialog most recently shown, here the username hint.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertTrue(AppLauncher.texts(hint.getWindow().getDecorView()).contains(SkinResources.getString("qobuz_The_username_can_t_be_empty")));
        hint.dismiss();

        ((EditText) login.findViewById(R.id.veditname)).setText("listener");
        ((EditText) login.findViewById(R.id.veditpwd)).setText("");
        login.findViewById(R.id.vconfirm).performClick();
        Dialog noPassword = ShadowDialog.getLatestDialog();
        // noPassword != hint proves that a second dialog came up, not that the first is still the
        // latest.
        assertTrue(noPassword != hint && noPassword.isShowing());
        assertTrue(AppLauncher.texts(noPassword.getWindow().getDecorView()).contains(SkinResources.getString("qobuz_The_password_can_t_be_empty")));
        noPassword.dismiss();
        assertTrue(userInfo().contains("not login")); // nothing handed to the speaker

        ((EditText) login.findViewById(R.id.veditpwd)).setText("wrong");
        login.findViewById(R.id.vconfirm).performClick();
        waitFor(() -> SkinResources.getString("qobuz_Login_failed").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(userInfo().contains("not login"));

        signIn();
        // Once signed in, the speaker's answer holds Auto_Define where it held not login before.
        assertTrue(userInfo().contains("Auto_Define"));

        View page = top(FragQobuzMainContent.class).getView();
        page.findViewById(R.id.viv_slidemenu).performClick();
        // The slide menu's list is filled after the tap, so tapIn is retried until the logout
        // entry exists in a shown list.
        waitFor(() -> tapIn(page, SkinResources.getString("qobuz_logout")));
        Dialog confirm = ShadowDialog.getLatestDialog();
        List<String> buttons = AppLauncher.texts(confirm.getWindow().getDecorView());
        // The confirm button's text comes last in the dialog, after the title and message.
        assertEquals(SkinResources.getString("qobuz_Logout"), buttons.get(buttons.size() - 1));
        clickLast(confirm.getWindow().getDecorView(), SkinResources.getString("qobuz_Logout"));
        // A successful logout leaves the sign-in page in front again.
        waitFor(() -> lastOpen() instanceof FragQobuzLogin);
        assertTrue(userInfo().contains("not login"));
    }

    @Test
    public void aNewReleaseTrackPlaysThenTheQobuzRowOpensItsPage() throws Exception {
        start();
        signIn();
        tapRow("Northern Lights");
        waitFor(() -> lastOpen() instanceof com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail);
        tapRow("Polar Night");
        // The URI is the base URL with its API path swapped: a base ending in /api.json/0.2/ gives
        // the same host ending in /file/101.mp3.
        waitFor(() -> "play".equals(speakers.get(0).player("status"))
                && qobuz.getBaseUrl().replace("/api.json/0.2/", "/file/101.mp3").equals(speakers.get(0).player("uri")));

        // after the play, the menu's Qobuz row opens its page again
        RecyclerView menu = menuPage.getChildFragmentManager().findFragmentByTag("menu").getView().findViewById(R.id.vlist);
        menuRow(menu, "Qobuz").performClick();
        waitFor(() -> menuPage.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FragQobuzMainContent && f.isVisible()));
        // the speaker pauses (its own button): the menu is built again, and the page stays open
        java.util.concurrent.atomic.AtomicBoolean rebuilt = new java.util.concurrent.atomic.AtomicBoolean();
        // compareAndSet(false, x) turns the flag on at the first TYPE_SUPPORT_MENU message and
        // never turns it off, whatever arrives later.
        java.util.Observer watcher = (o, m) -> rebuilt.compareAndSet(false, ((MessageMenuObject) m).getType() == MessageMenuType.TYPE_SUPPORT_MENU);
        MenuSlideManager.getInstance().addObserver(watcher);
        // The pause goes straight to the speaker's HTTP API, as its own button would send it, not
        // through the app.
        DataService.get("http://" + speakers.get(0).getAddress() + "/httpapi.asp?command=setPlayerCmd:pause");
        waitFor(rebuilt::get);
        // The observer is removed so that it does not stay on the MenuSlideManager singleton after
        // the test.
        MenuSlideManager.getInstance().deleteObserver(watcher);
        // The looper's clock runs one second on, so that delayed work from the rebuild runs before
        // the page is checked.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(menuPage.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FragQobuzMainContent && f.isVisible()));
    }

    /** What the speaker answers the app's getUserInfo:Qobuz. */
    private String userInfo() throws Exception {
        // The whole body is read and decoded as UTF-8; try-with-resources closes the stream.
        java.net.URL url = new java.net.URL("http://" + speakers.get(0).getAddress() + "/httpapi.asp?command=getUserInfo:Qobuz");
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Clicks the last view showing text under root (a dialog's confirm button comes after its title). */
    private static void clickLast(View root, String text) {
        java.util.ArrayList<View> hits = new java.util.ArrayList<>();
        // findViewsWithText collects, in tree order, the views whose text contains the given text,
        // ignoring case.
        root.findViewsWithText(hits, text, View.FIND_VIEWS_WITH_TEXT);
        // With no match, get(-1) throws IndexOutOfBoundsException and the test fails.
        hits.get(hits.size() - 1).performClick();
    }

    @Test
    public void hiResQualityIsRefusedWithoutTheRightAndCdIsChosen() throws Exception {
        start();
        signIn();
        openMenu("qobuz_Streaming");
        waitFor(() -> lastOpen() instanceof com.galsaza.view.pagesmsccontent.qobuz.options.streaming.FragStreaming);
        tapRow("HiRes - 24 bits / up to 192 kHz");
        // no Hi-Res right: the row takes no tap (with it, the storage warning would open)
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // The stored quality is still 1 after the refused tap.
        assertEquals(1, com.galsaza.action.qobuz.AccountManager.getInstance().getQuality());
        tapRow("CD - 16 bits / 44,1 kHz");
        // Tapping the CD row moves the quality from 1 to 2; it is polled because the change isn't
        // immediate.
        waitFor(() -> com.galsaza.action.qobuz.AccountManager.getInstance().getQuality() == 2);
    }

    @Test
    public void aSearchShowsItsFirstTracksAndSeeAllShowsEveryOne() throws Exception {
        start();
        signIn();
        openMenu("qobuz_Search");
        tapRow(SkinResources.getString("qobuz_Search"));
        // The latest popup is the search field that the search row opened.
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickLast(popup.getContentView(), SkinResources.getString("content_Search")); // nothing typed: nothing searched
        ShadowLooper.idleMainLooper();
        assertTrue(qobuz.received().stream().noneMatch(m -> m.endsWith("search")));
        find(popup.getContentView(), EditText.class).setText("night");
        clickLast(popup.getContentView(), SkinResources.getString("content_Search"));
        popup.dismiss(); // the search field closes; the page shows its results
        tapRow(SkinResources.getString("qobuz_See_all_tracks"));
        waitFor(() -> lastOpen() instanceof com.galsaza.view.pagesmsccontent.qobuz.options.search.FragSeeAllTracks);
        tapRow("Midnight Pier");
        waitFor(() -> "play".equals(speakers.get(0).player("status"))
                && qobuz.getBaseUrl().replace("/api.json/0.2/", "/file/114.mp3").equals(speakers.get(0).player("uri")));
    }

    @Test
    public void anAlbumAddedToTheFavouritesShowsOnTheFavouritesPage() throws Exception {
        start();
        signIn();
        tapRow("Northern Lights");
        waitFor(() -> lastOpen() instanceof com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail);
        waitFor(() -> hasRow(lastOpen().getView(), "Aurora")); // the album's tracks are in
        // vmore on the album page opens its options popup, which tapOption reads.
        lastOpen().getView().findViewById(R.id.vmore).performClick();
        tapOption("qobuz_Add_to_Favorites");
        waitFor(() -> qobuz.favorites("listener", "albums").contains("0600"));
        // Back to the main page, whose slide menu openMenu uses.
        main.onBackPressed();
        openMenu("qobuz_Favorites");
        waitFor(() -> lastOpen() instanceof com.galsaza.view.pagesmsccontent.qobuz.options.favorites.FragQobuzFavorites);
        tapRow("Northern Lights");
        waitFor(() -> lastOpen() instanceof com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail);
    }

    @Test
    public void anAlbumMakesANewPlaylistThenFillsItWhichIsRenamedAndDeleted() throws Exception {
        start();
        signIn();
        tapRow("Northern Lights");
        waitFor(() -> lastOpen() instanceof com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail);
        waitFor(() -> hasRow(lastOpen().getView(), "Aurora"));
        lastOpen().getView().findViewById(R.id.vmore).performClick();
        tapOption("qobuz_Add_to_Playlists");
        // follow() gives the TabQobuzMgtActivity that the option opened.
        TabQobuzMgtActivity add = (TabQobuzMgtActivity) launcher.follow();
        ShadowLooper.idleMainLooper();
        add.findViewById(R.id.vmore).performClick();
        Dialog unnamed = ShadowDialog.getLatestDialog();
        find(unnamed.getWindow().getDecorView(), EditText.class).setText(""); // no name: nothing is made
        clickLast(unnamed.getWindow().getDecorView(), SkinResources.getString("qobuz_Create"));
        // The empty name closes the dialog and no other dialog comes up after it.
        assertTrue(!unnamed.isShowing() && ShadowDialog.getLatestDialog() == unnamed);
        add.findViewById(R.id.vmore).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        // The name field of the second dialog is filled in advance with "Ana Ray - Northern
        // Lights".
        assertEquals("Ana Ray - Northern Lights", find(name.getWindow().getDecorView(), EditText.class).getText().toString());
        clickLast(name.getWindow().getDecorView(), SkinResources.getString("qobuz_Create"));
        // After Create, a further dialog asks for the list's visibility, and Public is chosen.
        clickLast(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SkinResources.getString("qobuz_Public"));
        // The new list holds 2 tracks and the picker is finishing.
        waitFor(() -> Integer.valueOf(2).equals(qobuz.playlists("listener").get("Ana Ray - Northern Lights")) && add.isFinishing());
        // the album's tracks once more, into the playlist that exists now
        lastOpen().getView().findViewById(R.id.vmore).performClick();
        tapOption("qobuz_Add_to_Playlists");
        TabQobuzMgtActivity again = (TabQobuzMgtActivity) launcher.follow();
        waitFor(() -> tapIn(again.getWindow().getDecorView(), "Ana Ray - Northern Lights"));
        // The same album added again raises the count from 2 to 4, and the picker closes.
        waitFor(() -> Integer.valueOf(4).equals(qobuz.playlists("listener").get("Ana Ray - Northern Lights")) && again.isFinishing());

        main.onBackPressed();
        openMenu("qobuz_Playlists");
        waitFor(() -> lastOpen() instanceof com.galsaza.view.pagesmsccontent.qobuz.options.playlist.FragOptionsPlaylist);
        tapRow("Ana Ray - Northern Lights");
        waitFor(() -> lastOpen() instanceof com.galsaza.view.pagesmsccontent.qobuz.playlist.FragPlaylistDetail);
        waitFor(() -> hasRow(lastOpen().getView(), "Aurora"));
        lastOpen().getView().findViewById(R.id.vmore).performClick();
        tapOption("qobuz_Edit_name_of_playlist");
        Dialog noName = ShadowDialog.getLatestDialog();
        clickLast(noName.getWindow().getDecorView(), SkinResources.getString("qobuz_Save")); // no name: kept as it was
        ShadowLooper.idleMainLooper();
        // The list is still stored under its old name.
        assertTrue(qobuz.playlists("listener").containsKey("Ana Ray - Northern Lights"));
        lastOpen().getView().findViewById(R.id.vmore).performClick();
        tapOption("qobuz_Edit_name_of_playlist");
        Dialog rename = ShadowDialog.getLatestDialog();
        find(rename.getWindow().getDecorView(), EditText.class).setText("Evening Mix");
        clickLast(rename.getWindow().getDecorView(), SkinResources.getString("qobuz_Save"));
        waitFor(() -> qobuz.playlists("listener").containsKey("Evening Mix"));

        main.onBackPressed();
        waitFor(() -> lastOpen() instanceof com.galsaza.view.pagesmsccontent.qobuz.options.playlist.FragOptionsPlaylist);
        waitFor(() -> hasRow(lastOpen().getView(), "Evening Mix"));
        lastOpen().getView().findViewById(R.id.vmore).performClick(); // edit
        // U+2212 is the minus sign; its row starts the delete for that list.
        tapRow("\u2212");
        tapRow("Delete");
        // The dialog's Delete button is its last view carrying that text.
        clickLast(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SkinResources.getString("qobuz_Delete"));
        // With the one list deleted, the listener has none left.
        waitFor(() -> qobuz.playlists("listener").isEmpty());
    }

    @Test
    public void thePurchasesPageShowsWhatWasBoughtOnly() throws Exception {
        // Bought before start(), so the purchases page has it when it first loads.
        qobuz.purchase("listener", "albums", "0611");
        start();
        signIn();
        openMenu("qobuz_Purchases");
        waitFor(() -> lastOpen() instanceof com.galsaza.view.pagesmsccontent.qobuz.options.purchases.FragQobuzPurchases);
        waitFor(() -> hasRow(lastOpen().getView(), "Harbour"));
        assertTrue(!hasRow(lastOpen().getView(), "Northern Lights"));
        tapRow("Harbour");
        waitFor(() -> lastOpen() instanceof com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail);
    }

    @Test
    public void playNextIsRefusedWithoutASongListAndQueuesTheTrackOnceOneIsPlaying() throws Exception {
        start();
        signIn();
        tapRow("Northern Lights");
        waitFor(() -> lastOpen() instanceof com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail);
        View album = lastOpen().getView();
        waitFor(() -> hasRow(album, "Polar Night"));
        // the speaker plays no song list yet: the option is there but takes no tap
        openTrackOptions(album, "Polar Night");
        // The option exists but is not enabled.
        assertTrue(!option("qobuz_Play_next").isEnabled());
        // The options popup is closed so that the next tap reaches the album page.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        tapRow("Aurora");
        // Either the title or the file in the URI, /file/100.mp3, shows that the speaker plays
        // Aurora.
        waitFor(() -> "Aurora".equals(speakers.get(0).player("title")) || speakers.get(0).player("uri").endsWith("/file/100.mp3"));
        com.galsaza.model.DeviceItem device = WAApplication.appInstance.currentDevice;
        waitFor(() -> {
            // The transport info is refreshed on each poll so that the device's play medium is
            // current.
            com.galsaza.service.DeviceServiceManager.getInstance().getService(device.uuid).refreshTransportInfo();
            // Play next is tried only once the medium names SONGLIST.
            return device.devInfoExt.getDlnaPlayMedium().contains("SONGLIST");
        });
        trackOption(album, "Polar Night", "qobuz_Play_next");
        // The track must show in the speaker's current queue.
        waitFor(() -> speakers.get(0).queue(speakers.get(0).currentQueue()).contains("Polar Night"));
    }

    @Test
    public void anAlbumIsSavedIntoAPresetSlot() throws Exception {
        start();
        signIn();
        tapRow("Northern Lights");
        waitFor(() -> lastOpen() instanceof com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail);
        View album = lastOpen().getView();
        waitFor(() -> hasRow(album, "Aurora"));
        album.findViewById(R.id.vpreset).performClick();
        com.galsaza.view.pagesmsccontent.preset.PresetSlots.pick(3);
        // pick(3) saves into the speaker's key mapping as <Key3>, named after the album.
        assertTrue(speakers.get(0).keyMapping().contains("<Key3><Name>Northern Lights"));
        assertTrue(speakers.get(0).keyMapping().contains("<Source>Qobuz</Source>"));
    }

    @Test
    public void anAlbumsArtistPageShowsItsAlbumsSimilarArtistsBiographyAndDiscography() throws Exception {
        start();
        signIn();
        tapRow("Northern Lights");
        waitFor(() -> lastOpen() instanceof com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail);
        waitFor(() -> hasRow(lastOpen().getView(), "Aurora"));
        lastOpen().getView().findViewById(R.id.vmore).performClick();
        tapOption("qobuz_See_Artist");
        waitFor(() -> lastOpen() instanceof com.galsaza.view.pagesmsccontent.qobuz.artist.FragQobuzSeeArtist);
        View artist = lastOpen().getView();
        // Northern Lights is the artist's album and The Lanterns the similar artist, each shown in
        // a row.
        waitFor(() -> hasRow(artist, "Northern Lights") && hasRow(artist, "The Lanterns"));
        artist.findViewById(R.id.vmore).performClick();
        tapOption("qobuz_Biography");
        // follow() gives the BiographyActivity that the option opened.
        BiographyActivity biography = (BiographyActivity) launcher.follow();
        assertTrue(AppLauncher.texts(biography.getWindow().getDecorView()).toString().contains("Ana Ray writes songs about the far north."));
        artist.findViewById(R.id.vgroupmore).performClick(); // the discography
        waitFor(() -> lastOpen() instanceof com.galsaza.view.pagesmsccontent.qobuz.discography.FragDiscographyDetail);
        tapRow("Northern Lights");
        waitFor(() -> lastOpen() instanceof com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail);
    }

    @Test
    public void aPlaylistOfTheQobuzPlaylistsTabIsSubscribedTo() throws Exception {
        start();
        signIn();
        openHarbourEvenings();
        lastOpen().getView().findViewById(R.id.vmore).performClick();
        tapOption("qobuz_Subscribe");
        waitFor(() -> qobuz.subscriptions("listener").size() == 1);
    }

    @Test
    public void theChartsAndSelectedByTabsListTheirAlbums() throws Exception {
        qobuz.purchase("listener", "albums", "0611");
        start();
        signIn();
        // This local View hides the field main, so the code below reaches the activity through
        // this.main.
        View main = top(FragQobuzMainContent.class).getView();
        main.findViewById(R.id.radio_four).performClick(); // download charts: the bought album first
        // firstRow returns the first row's texts, so contains checks that Harbour tops the list.
        waitFor(() -> firstRow(this.main.findViewById(R.id.vfrag)).contains("Harbour"));
        main.findViewById(R.id.radio_five).performClick(); // selected by Qobuz
        waitFor(() -> hasRow(this.main.findViewById(R.id.vfrag), "Harbour") && !hasRow(this.main.findViewById(R.id.vfrag), "Northern Lights"));
        main.findViewById(R.id.radio_six).performClick(); // selected by the media
        waitFor(() -> hasRow(this.main.findViewById(R.id.vfrag), "Northern Lights") && !hasRow(this.main.findViewById(R.id.vfrag), "Harbour"));
        tapRow("Northern Lights");
        waitFor(() -> lastOpen() instanceof com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail);
    }

    /** The texts of the first row of the list shown. */
    private static String firstRow(View view) {
        if (view instanceof AbsListView && view.isShown() && ((AbsListView) view).getAdapter() != null && ((AbsListView) view).getAdapter().getCount() > 0) {
            for (int i = 0; i < ((AbsListView) view).getAdapter().getCount(); i++) {
                List<String> texts = AppLauncher.texts(((AbsListView) view).getAdapter().getView(i, null, (AbsListView) view));
                if (!texts.isEmpty()) return texts.toString();
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String first = firstRow(((ViewGroup) view).getChildAt(i));
                if (!first.isEmpty()) return first;
            }
        }
        return "";
    }

    @Test
    public void theGenreFilterNarrowsTheNewReleases() throws Exception {
        start();
        signIn();
        // Waits for the unfiltered list first, so that the later absence of Northern Lights means
        // the filter took effect.
        waitFor(() -> hasRow(main.findViewById(R.id.vfrag), "Northern Lights"));
        top(FragQobuzMainContent.class).getView().findViewById(R.id.vmore).performClick();
        QobuzGenresActivity genres = untickPopRock();
        // Done closes the genre activity.
        assertTrue(genres.isFinishing());
        waitFor(() -> hasRow(main.findViewById(R.id.vfrag), "Harbour") && !hasRow(main.findViewById(R.id.vfrag), "Northern Lights"));
    }

    @Test
    public void aFavouriteTrackTappedUnderAGenreFilterPlaysThatTrack() throws Exception {
        start();
        signIn();
        favourite("100");                                      // Aurora (Pop/Rock)
        favourite("110");                                      // Tide (Jazz)
        openMenu("qobuz_Favorites");
        waitFor(() -> lastOpen() instanceof com.galsaza.view.pagesmsccontent.qobuz.options.favorites.FragQobuzFavorites);
        View favourites = lastOpen().getView();
        favourites.findViewById(R.id.radio_two).performClick(); // the tracks tab
        waitFor(() -> hasRow(favourites, "Aurora") && hasRow(favourites, "Tide"));
        favourites.findViewById(R.id.vmore).performClick();
        untickPopRock();
        // The Pop/Rock track leaves the list once the filter applies.
        waitFor(() -> !hasRow(favourites, "Aurora"));
        tapRow("Tide");
        // The speaker's queue must read its list from the favourites URL and play file 110.
        waitFor(() -> "play".equals(speakers.get(0).player("status"))
                && searchUrl().startsWith("https://www.qobuz.com/api.json/0.2/favorite/getUserFavorites?")
                && qobuz.getBaseUrl().replace("/api.json/0.2/", "/file/110.mp3").equals(speakers.get(0).player("uri")));
    }

    @Test
    public void aPlaylistTrackHandsTheSpeakerItsListOverHttps() throws Exception {
        start();
        signIn();
        openHarbourEvenings();
        tapRow("Tide");
        waitFor(() -> searchUrl().startsWith("https://www.qobuz.com/api.json/0.2/playlist/get?")
                && qobuz.getBaseUrl().replace("/api.json/0.2/", "/file/110.mp3").equals(speakers.get(0).player("uri")));
    }

    /** Opens the playlist Harbour Evenings from the Qobuz playlists tab and waits for its tracks. */
    private void openHarbourEvenings() throws Exception {
        // radio_two is the main page's Qobuz playlists tab.
        top(FragQobuzMainContent.class).getView().findViewById(R.id.radio_two).performClick();
        tapRow("Harbour Evenings");
        waitFor(() -> lastOpen() instanceof com.galsaza.view.pagesmsccontent.qobuz.playlist.FragPlaylistDetail);
        waitFor(() -> hasRow(lastOpen().getView(), "Tide"));
    }

    /** The SearchUrl of the queue the speaker plays, where it reads the list's tracks with the account's token. */
    private String searchUrl() {
        String queue = speakers.get(0).queue(speakers.get(0).currentQueue());
        // Returns the queue text from just after <SearchUrl> to its end, so startsWith checks the
        // URL's start; "" when there is no queue or no tag.
        return queue == null || !queue.contains("<SearchUrl>") ? "" : queue.substring(queue.indexOf("<SearchUrl>") + "<SearchUrl>".length());
    }

    /** In the genre filter that opened, Pop/Rock is unticked and Done tapped. */
    private QobuzGenresActivity untickPopRock() throws Exception {
        // follow() gives the QobuzGenresActivity that the filter button opened.
        QobuzGenresActivity genres = (QobuzGenresActivity) launcher.follow();
        android.widget.ListView list = find(genres.getWindow().getDecorView(), android.widget.ListView.class);
        // Exactly two genres are expected before one is picked.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The Pop/Rock row is 0 if item 0 is Pop/Rock, else 1.
        int pop = "Pop/Rock".equals(list.getAdapter().getItem(0)) ? 0 : 1;
        // A fresh row view from the adapter is passed with the position and id, as a tap on that
        // row would pass them.
        list.performItemClick(list.getAdapter().getView(pop, null, list), pop, pop); // Pop/Rock unchecked
        clickLast(genres.getWindow().getDecorView(), SkinResources.getString("qobuz_Done"));
        return genres;
    }

    /** Adds the track to the account's favourites, as the track options do. */
    private void favourite(String trackId) throws Exception {
        // The count before the call lets the wait tell when this one favourite arrives: from 0 to
        // 1 the first time, from 1 to 2 the second.
        int before = qobuz.favorites("listener", "tracks").size();
        com.galsaza.action.qobuz.QobuzApi.addFavorite("track_ids", trackId, new com.galsaza.action.qobuz.QobuzApi.LoadCallback() {
            @Override public void onSuccess(List<com.galsaza.model.qobuz.QobuzBaseItem> results) {}
            @Override public void onError(Throwable e, int httpCode) {}
        });
        waitFor(() -> qobuz.favorites("listener", "tracks").size() == before + 1);
    }

    /** Opens a track row's options (its more button) and taps one. */
    private void trackOption(View page, String track, String key) throws Exception {
        openTrackOptions(page, track);
        tapOption(key);
    }

    private void openTrackOptions(View page, String track) {
        AbsListView list = page.findViewById(R.id.vlist);
        // Each adapter row is built and checked for the track's text; the last child of the first
        // matching row, its more button, is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, track) == null) continue;
            ViewGroup cells = (ViewGroup) row;
            cells.getChildAt(cells.getChildCount() - 1).performClick();
            return;
        }
        // Reached only when no row shows the track.
        throw new AssertionError("no row " + track);
    }

    /** Taps an entry of the options popup that a page opened. */
    private void tapOption(String key) throws Exception {
        // The idle runs whatever the option's click posted.
        option(key).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The entry of the options popup that a page opened. */
    private View option(String key) throws Exception {
        // The key is resolved to the shown text before the popup is searched.
        String text = SkinResources.getString(key);
        // A one-slot array lets the lambda hand the found view back out.
        View[] hit = new View[1];
        waitFor(() -> {
            android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Keeps polling until the latest popup exists, is showing and holds a view with the
            // text; the first such view is taken.
            if (popup == null || !popup.isShowing()) return false;
            java.util.ArrayList<View> hits = new java.util.ArrayList<>();
            popup.getContentView().findViewsWithText(hits, text, View.FIND_VIEWS_WITH_TEXT);
            if (hits.isEmpty()) return false;
            hit[0] = hits.get(0);
            return true;
        });
        return hit[0];
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Same depth-first search as find by text, but by class; type.cast returns the view typed.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T hit = find(((ViewGroup) view).getChildAt(i), type);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** Opens an entry of the main page's slide menu. */
    private void openMenu(String key) throws Exception {
        View page = top(FragQobuzMainContent.class).getView();
        // The slide-menu button opens the menu, whose entry is then tapped by its text.
        page.findViewById(R.id.viv_slidemenu).performClick();
        tapRow(SkinResources.getString(key));
    }

    private void start() throws Exception {
        qobuz.start();
        // a uuid of its own for each test: the app's device layer keeps its speakers by uuid
        String uuid = "qobuz-" + System.nanoTime();
        // One speaker named Kitchen is started, so it is the only row the device list can show.
        speakers = StandInSpeakers.start("Kitchen:" + uuid + ":0");
        // 1 << 27 is 134217728, stored as decimal text in the speaker's streams_all info.
        speakers.get(0).setInfo("streams_all", String.valueOf(1 << 27)); // Qobuz's service bit
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        launcher = new AppLauncher();
        launcher.launch();
        // The launched activities are searched for the main screen; get() fails the test if there
        // is none.
        main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        // Blocks on the future of the search started through the app's UPnP service, so the
        // speaker is known before the list is read.
        WAApplication.appInstance.upnpService.c().search().get();
        com.galsaza.action.qobuz.AccountManager.getInstance().setUserInfo(null); // a phone that kept no Qobuz account
        // the speaker chosen on the device list, then the source menu's Qobuz entry
        ListView devices = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragMenuContentRT).findFirst().get().getView().findViewById(R.id.vlist);
        // The device list fills asynchronously, so it is polled until it shows Kitchen.
        waitFor(() -> AppLauncher.texts(devices).contains("Kitchen"));
        // The first row is Kitchen, the single speaker started.
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        menuPage = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MusicContentPagersActivity.MenuPage).findFirst().get();
        // The menu list is the RecyclerView inside the child fragment tagged menu.
        RecyclerView menu = menuPage.getChildFragmentManager().findFragmentByTag("menu").getView().findViewById(R.id.vlist);
        // Polled because the menu rows are built after the speaker is picked.
        waitFor(() -> menuRow(menu, "Qobuz") != null);
        menuRow(menu, "Qobuz").performClick();
        // The sign-in page counts as open only once it has a view.
        waitFor(() -> pages().stream().anyMatch(f -> f instanceof FragQobuzLogin && f.getView() != null));
    }

    /** The menu row showing the text, once the list is laid out as the screen would. */
    private static View menuRow(RecyclerView list, String text) {
        // Laid out at 1080 x 4000 px so that the RecyclerView binds its child rows; each row is
        // taken to be a TextView whose text must equal the one asked for exactly.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.contentEquals(((TextView) list.getChildAt(i)).getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** The main screen's pages, then those the source menu opened over itself. */
    private List<Fragment> pages() {
        // The main screen's pages come first and the menu page's after them, so a backwards scan
        // in top() finds the menu's pages first.
        List<Fragment> all = new java.util.ArrayList<>(main.getSupportFragmentManager().getFragments());
        all.addAll(menuPage.getChildFragmentManager().getFragments());
        return all;
    }

    /** Signs in on the sign-in page with the stand-in's account; the main page opens. */
    private void signIn() throws Exception {
        View login = top(FragQobuzLogin.class).getView();
        ((EditText) login.findViewById(R.id.veditname)).setText("listener");
        ((EditText) login.findViewById(R.id.veditpwd)).setText("secret");
        // Sign-in ends once the page in front of vfrag is the main content page.
        login.findViewById(R.id.vconfirm).performClick();
        waitFor(() -> lastOpen() instanceof FragQobuzMainContent);
    }

    /** Taps the list or grid row that shows text in the main screen, as a tap on the row would. */
    private void tapRow(String text) throws Exception {
        // Retried until a shown list under vfrag has the row, then idled so the tap's posted work
        // runs.
        waitFor(() -> tapIn(main.findViewById(R.id.vfrag), text));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first through the tree: in the first shown list with an adapter row containing text,
     * the tap goes to the nearest ancestor of the matching TextView within the row that has a
     * click listener, or else to the list's item click with that position and id.
     */
    private static boolean tapIn(View view, String text) {
        if (view instanceof AbsListView && view.isShown() && ((AbsListView) view).getAdapter() != null) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                View hit = find(row, text);
                if (hit == null) continue;
                while (hit != row && !hit.hasOnClickListeners()) hit = (View) hit.getParent();
                if (hit.hasOnClickListeners()) hit.performClick();
                else list.performItemClick(row, i, list.getAdapter().getItemId(i));
                // True after the first hit; false lets waitFor try again.
                return true;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (tapIn(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static boolean hasRow(View view, String text) {
        // Unlike tapIn, lists count here even when not shown.
        if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) if (find(list.getAdapter().getView(i, null, list), text) != null) return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (hasRow(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static View find(View view, String text) {
        // Views that are not VISIBLE are skipped with their whole subtree, so hidden texts never
        // match; the text only has to be contained, not equal.
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private Fragment lastOpen() {
        List<Fragment> all = main.getSupportFragmentManager().getFragments();
        // Scans newest first for a fragment placed in vfrag; null if none is.
        for (int i = all.size() - 1; i >= 0; i--) if (all.get(i).getId() == R.id.vfrag) return all.get(i);
        return null;
    }

    private <T extends Fragment> T top(Class<T> type) {
        // The idle first commits pending fragment transactions, so a page just opened is found.
        ShadowLooper.idleMainLooper();
        List<Fragment> all = pages();
        // The newest page of the type wins; an AssertionError fails the test if none is open.
        for (int i = all.size() - 1; i >= 0; i--) if (type.isInstance(all.get(i))) return type.cast(all.get(i));
        throw new AssertionError("no " + type.getSimpleName() + " open");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // The timeout is 10 s, counted in real time.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // the main looper's clock runs on too, so the pages' enter animations end
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
