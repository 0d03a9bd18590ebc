/*
 * Runs the app's Tidal pages under Robolectric, over HTTP against the local TidalService in
 * `tidal`, with a single StandInSpeaker in `speakers`. start() launches the app and clicks that
 * speaker on the device list. Tests then sign in in one of two ways. One is through the login
 * WebView: post() submits the form and the redirect is handed to its WebViewClient. The other is
 * signIn(), which trades a login code for a token and saves it in TidalUserStore before opening
 * the menu's Tidal entry. `root` holds the fragment whose child pages page() reads. tap() and
 * waitFor() poll those pages while moving the main looper's clock. stop() clears the stored
 * account before stopping the service.
 */
package com.zentalia.lpmstidalui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AppLauncher;
import com.google.gson.Gson;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalInit;
import com.zalsabex.SkinResources;
import com.musicsdk.config.MusicConfig;
import com.musicsdk.tidal.account.TidalUserStore;
import com.zentalia.lpmstidal.bean.TidalUserInfo;
import com.zentalia.lpmstidalui.page.FragTidalArtistBioWeb;
import com.zentalia.lpmstidalui.page.FragTidalCommon;
import com.zentalia.lpmstidalui.page.FragTidalHome;
import com.zentalia.lpmstidalui.page.FragTidalLogin;
import com.zentalia.lpmstidalui.page.FragTidalMyMusic;
import com.zentalia.lpmstidalui.page.FragTidalPlaylistDetail;
import com.zentalia.lpmstidalui.view.TidalCreatePlaylistView;
import com.galsaza.view.dialog.InputDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;
import standin.tidal.TidalService;

/**
 * The Tidal pages, opened from the app's start: the speaker chosen on the device list, then the
 * source menu's TIDAL entry (TidalConnectCheck.getUserInfo, then the sign-in or home page over
 * the menu), against the Tidal stand-in and a stand-in speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall screen: the lists' rows (padded in pixels, at mdpi) down to My Music and the biography on screen
public class TidalPagesTest {
    /**
     * Filled by start(), and each speaker is stopped in stop(); tests read only speakers.get(0)
     * for its player state, key mapping and received commands.
     */
    private List<StandInSpeaker> speakers;
    /**
     * JUnit 4 makes a new test instance per test method, so each test starts its own service; its
     * getBaseUrl() feeds signIn().
     */
    private final TidalService tidal = new TidalService();
    /**
     * The launched MusicContentPagersActivity; its fragment manager holds both the device list and
     * the menu page that tapTidal() searches.
     */
    private MusicContentPagersActivity main;
    /**
     * Set by tapTidal() or directly by a test; page() dereferences it, so page(), texts(), tap()
     * and waitForView() need it set first.
     */
    private Fragment root;

    @Before
    public void start() throws Exception {
        tidal.start();
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        // 1 << 18 is 262144, so the value stored is the decimal string "262144".
        speakers.get(0).setInfo("streams_all", String.valueOf(1 << 18)); // Tidal's service bit
        // Set before launch and cleared in stop(), so a later test never sees this test's host
        // list.
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        // get() throws NoSuchElementException if no MusicContentPagersActivity was among the
        // started activities, failing setup before any test body runs.
        main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        // get() blocks until the search's future completes; the device list is polled only after
        // that.
        WAApplication.appInstance.upnpService.c().search().get();
        // the speaker chosen on the device list: the source menu lists its sources
        ListView devices = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragMenuContentRT).findFirst().get().getView().findViewById(R.id.vlist);
        // The list is polled, up to 10 s, until a row's text is "Kitchen", the name given in the
        // speaker spec above.
        waitFor(() -> AppLauncher.texts(devices).contains("Kitchen"));
        // Position 0 is the one started speaker; after this click the menu page lists its sources
        // for tapTidal().
        devices.performItemClick(devices.getChildAt(0), 0, 0);
    }

    @After
    public void stop() {
        TidalUserStore.clear(); // no account of a stopped stand-in kept for later tests
        tidal.stop();
        for (StandInSpeaker s : speakers) s.stop();
        // Cleared last, after every speaker is stopped.
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void signInOnTheServicePageOpensHome() throws Exception {
        openTidal();
        assertTrue("not signed in: the sign-in page opens", page() instanceof FragTidalLogin);
        WebView web = page().getView().findViewById(R.id.id_webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The URL the login page loaded; post() reuses its redirect_uri query value and its path
        // before the '?'.
        String[] loginUrl = {shadowOf(web).getLastLoadedUrl()};

        // the browser's part: the form, first with a wrong password, then right
        assertTrue(post(loginUrl[0], "listener", "wrong").contains("Wrong username or password"));
        // With the right password post() returns the 302's Location header, the redirect that
        // carries "code=".
        String redirect = post(loginUrl[0], "listener", "secret");
        // a code the service does not know is refused with the page's message
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect.replaceAll("code=.*", "code=stale"));
        waitFor(() -> "new tidal Login failed".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is stored after the refused code. For example "x?code=abc&s=1" became
        // "x?code=stale" above, since ".*" runs to the end of the string.
        assertEquals(null, TidalUserStore.getUserInfo());

        // The unaltered redirect is handed to the page's WebViewClient as if the browser followed
        // it; that is what leads to the home page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        waitFor(() -> page() instanceof FragTidalHome && texts().contains("What's New"));
        // The stored user comes from the service's answer to the code, so its username is the one
        // posted in the form.
        assertEquals("listener", TidalUserStore.getUserInfo().getUser().getUsername());
    }

    @Test
    public void theMenusOlderTidalPageSignsInWithoutASpeaker() throws Exception {
        // as the menu's TIDAL entry when TidalConnectCheck.isSupported turns the speaker down
        WAApplication.appInstance.currentDevice = null;
        TidalUserStore.clear();
        // Set on the class before the fragment is made, so it is already in place when the new
        // FragTidalInit reads it.
        FragTidalInit.fromMenu = true;
        // Becomes the root so page() reads the pages this FragTidalInit adds, not the menu's.
        root = new FragTidalInit();
        FragmentNavigator.replaceFragment(main, R.id.vfrag, root, false);
        // The view is waited for too: a fragment can be on top before its view exists, and the
        // next line needs the WebView.
        waitFor(() -> page() instanceof FragTidalLogin && page().getView() != null);
        WebView web = page().getView().findViewById(R.id.id_webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String redirect = post(shadowOf(web).getLastLoadedUrl(), "listener", "secret");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        waitFor(() -> page() instanceof FragTidalHome && texts().contains("What's New"));
    }

    @Test
    public void theSignInPageLeftAtOnceLoadsNothingAfterwards() throws Exception {
        tapTidal();
        // the page's first load is due 400 ms after it opens: back is tapped well before that
        long end = System.currentTimeMillis() + 10000;
        // Each round moves the looper clock only 20 ms, not idle()'s 500 ms, so the clock stays
        // short of the page's 400 ms first load when back is tapped.
        while (!(page() instanceof FragTidalLogin && page().getView() != null)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        Fragment login = page();
        WebView web = login.getView().findViewById(R.id.id_webView);
        login.getView().findViewById(R.id.back).performClick();
        // 1000 ms of looper time passes the 400 ms mark, so any load still pending after back
        // would have run by the checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue("the page is closed", !login.isAdded() && login.getView() == null);
        // A null last-loaded URL means the WebView was never given a URL to load.
        assertEquals(null, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aTrackOfANewPlaylistPlaysOnTheSpeaker() throws Exception {
        signIn();
        tap("What's New");
        tap("New");
        tap("Morning Coffee");
        tap("Tide - The Lanterns");
        // Polled because the speaker's status changes only after the app's play request reaches
        // it.
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals("Tide", speakers.get(0).player("Title"));
        assertEquals("Tidal", speakers.get(0).player("source"));
    }

    @Test
    public void aMoodListsItsPlaylistsAndOneOpens() throws Exception {
        signIn();
        tap("Playlists");
        tap("Relax");
        // a mood is one list of playlists, without the kinds' tabs
        waitFor(() -> texts().contains("Morning Coffee") && texts().contains("Focus"));
        // The kinds' radio group is hidden on a mood's page.
        assertEquals(View.GONE, page().getView().findViewById(R.id.tidal_radio_group).getVisibility());
        tap("Focus");
        waitFor(() -> texts().contains("Pier - The Lanterns"));
    }

    @Test
    public void anAlbumIsSavedIntoTheSpeakersFirstFreePreset() throws Exception {
        signIn();
        tap("What's New");
        tap("New");
        // The third radio button switches the list before the album row is tapped.
        tap(R.id.tidal_radio_three); // albums
        tap("Harbour - The Lanterns");
        // waitForView returns only once the view is found and shown on the top page.
        ImageView favorite = (ImageView) waitForView(R.id.tidal_detail_header_favorite);
        // the page's favourite lookup has answered (the loading dialog holds taps until then)
        waitFor(() -> favorite.getDrawable() != null);
        tap(R.id.tidal_detail_header_preset);
        waitFor(() -> SkinResources.getString("tidal_Success").equals(ShadowToast.getTextOfLatestToast()));
        // Keeps only the text between <Key1> and </Key1>; for example "a<Key1>b</Key1>c" becomes
        // "b".
        String key1 = speakers.get(0).keyMapping().replaceAll(".*<Key1>(.*)</Key1>.*", "$1");
        // key1 is the assertion message, so a failure prints what the first key held.
        assertTrue(key1, key1.contains("<Name>Harbour</Name>") && key1.contains("<Source>Tidal</Source>"));
    }

    @Test
    public void anAlbumIsAddedToAndRemovedFromFavourites() throws Exception {
        signIn();
        tap("What's New");
        tap("New");
        tap(R.id.tidal_radio_three); // albums
        tap("Harbour - The Lanterns");
        ImageView favorite = (ImageView) waitForView(R.id.tidal_detail_header_favorite);
        // the page's favourite lookup has answered (the loading dialog holds taps until then)
        waitFor(() -> favorite.getDrawable() != null);
        favorite.performClick();
        // Checks the service side: the album now appears in the listener's album favourites.
        waitFor(() -> tidal.favorites("listener", "albums").contains("11"));
        // back to the home page: My Music's albums list it; its page shows it a favourite, a tap removes it
        waitFor(() -> favorite.getDrawable() != null && shadowOf(favorite.getDrawable()).getCreatedFromResId() == R.drawable.tidal_header_favorite_p);
        for (int i = 0; i < 3; i++) tap(R.id.tidal_header_back);
        tap("My Music");
        tap("new tidal Albums");
        tap("Harbour - The Lanterns");
        ImageView again = (ImageView) waitForView(R.id.tidal_detail_header_favorite);
        // The reopened page must show the favourite state again before the click below can remove
        // it.
        waitFor(() -> again.getDrawable() != null && shadowOf(again.getDrawable()).getCreatedFromResId() == R.drawable.tidal_header_favorite_p);
        again.performClick();
        waitFor(() -> tidal.favorites("listener", "albums").isEmpty());
    }

    @Test
    public void aSearchedTrackPlaysOnTheSpeaker() throws Exception {
        signIn();
        tap(R.id.tidal_header_end_icon);
        EditText words = (EditText) waitForView(R.id.tidal_search_ed);
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // nothing typed: not sent
        idle();
        // tidal.received() records the requests the service got; none had "/search", so the empty
        // search sent nothing.
        assertTrue(tidal.received().stream().noneMatch(r -> r.contains("/search")));
        words.setText("tide");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        tap("Tide - The Lanterns");
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals("Tide", speakers.get(0).player("Title"));
    }

    @Test
    public void anArtistsBiographyLinksToAnotherArtist() throws Exception {
        signIn();
        tap(R.id.tidal_header_end_icon);
        EditText words = (EditText) waitForView(R.id.tidal_search_ed);
        words.setText("ana");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        tap("Ana Ray");
        // tap() matches the whole text of one TextView, so this string must equal the biography
        // row exactly: heading, line break and raw wimpLink markup.
        String bio = MusicConfig.getString(R.string.new_tidal_BIOGRAPHY) + "\nAna Ray makes music, often with [wimpLink artistId=\"2\"]The Lanterns[/wimpLink].";
        tap(bio);
        waitFor(() -> page() instanceof FragTidalArtistBioWeb && page().getView() != null);
        WebView web = page().getView().findViewById(R.id.id_webView);
        // The data given to the WebView has the wimpLink markup turned into an <i> element that
        // carries the same artistId.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<i artistId=\"2\">The Lanterns</i>"));
        // the page's script calls the bridge when the link is tapped
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // The bridge's class is known only at run time, so its method is looked up by name and
        // parameter types.
        java.lang.reflect.Method click = bridge.getClass().getMethod("onArtistClick", String.class, String.class);
        // Needed when the bridge's class is not public; without it, reflective invocation of even
        // a public method throws IllegalAccessException.
        click.setAccessible(true);
        click.invoke(bridge, "The Lanterns", "2");
        // Lets the work the bridge posted to the main looper run before polling for the artist's
        // page.
        idle();
        waitFor(() -> page() instanceof FragTidalCommon && texts().contains("Harbour - The Lanterns"));
    }

    @Test
    public void aPlaylistIsCreatedInMyMusicAndAnEmptyNameIsNot() throws Exception {
        signIn();
        tap("My Music");
        tap("new tidal My Playlist");
        waitFor(() -> page() instanceof FragTidalMyMusic);
        // The id finds only the icon; the loop below climbs its parents to the
        // TidalCreatePlaylistView that takes the click.
        View newPlaylistRow = waitForView(R.id.tidal_create_new_playlist_icon);
        while (!(newPlaylistRow instanceof TidalCreatePlaylistView)) newPlaylistRow = (View) newPlaylistRow.getParent();

        newPlaylistRow.performClick();
        // A name of spaces alone; the check after it shows no playlist was made.
        confirmName("  ");
        assertTrue(tidal.playlistTitles("listener").isEmpty());

        newPlaylistRow.performClick();
        confirmName("Road Trip");
        // Polled on both sides: the service gets the playlist first, then the page's list shows
        // it.
        waitFor(() -> tidal.playlistTitles("listener").contains("Road Trip"));
        waitFor(() -> texts().contains("Road Trip"));
    }

    @Test
    public void anOwnPlaylistIsDeletedFromItsPage() throws Exception {
        // Made on the service before sign-in, so My Music's list already holds it when opened.
        tidal.ownPlaylist("listener", "Old Songs");
        signIn();
        tap("My Music");
        tap("new tidal My Playlist");
        tap("Old Songs");
        waitFor(() -> page() instanceof FragTidalPlaylistDetail);
        // an own playlist's favourite button deletes it, the page closes and My Music's list drops it
        tap(R.id.tidal_detail_header_favorite);
        waitFor(() -> tidal.playlistTitles("listener").isEmpty());
        waitFor(() -> page() instanceof FragTidalMyMusic && !texts().contains("Old Songs"));
    }

    @Test
    public void aTrackIsTakenOutOfAnOwnPlaylist() throws Exception {
        // The returned uuid is used below to read the playlist's tracks straight from the service.
        String uuid = tidal.ownPlaylist("listener", "Old Songs", "110", "111");
        signIn();
        tap("My Music");
        tap("new tidal My Playlist");
        tap("Old Songs");
        waitFor(() -> page() instanceof FragTidalPlaylistDetail && find(page().getView(), "Pier - The Lanterns") != null);
        // A long click on the row opens the row menu as an AlertDialog.
        find(page().getView(), "Pier - The Lanterns").performLongClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // the row menu's delete
        // equals on the lists checks both content and order: only "110" may be left.
        waitFor(() -> tidal.playlistTracks(uuid).equals(java.util.Arrays.asList("110")));
        waitFor(() -> !texts().contains("Pier - The Lanterns") && texts().contains("Tide - The Lanterns"));
    }

    /**
     * The latest dialog must be the InputDialog opened by the row click; any other dialog makes
     * the cast throw ClassCastException.
     */
    private static void confirmName(String name) {
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        dialog.editText.setText(name);
        // The confirm button is found by its text inside the dialog's own window, not on the page.
        find(dialog.getWindow().getDecorView(), "new tidal Confirm").performClick();
        // A single 500 ms idle; callers that expect a change poll for it afterwards.
        idle();
    }

    @Test
    public void theAccountShowsItsSubscriptionAndSignsOut() throws Exception {
        signIn();
        tap("My Music");
        tap("new tidal Account");
        // getText() returns a CharSequence, so contentEquals compares characters rather than
        // object identity.
        waitFor(() -> "FREE".contentEquals(((TextView) waitForView(R.id.tidal_account_subscription)).getText()));
        // not subscribed: no quality to choose
        assertEquals(View.GONE, page().getView().findViewById(R.id.tidal_account_quality_item).getVisibility());
        tap(R.id.tidal_account_sign_out);
        // page() returns null once root is no longer added, which is how the pages closing is
        // seen.
        waitFor(() -> page() == null); // the Tidal pages close: the source menu shows
        assertEquals(null, TidalUserStore.getUserInfo());
    }

    @Test
    public void aSubscriberChoosesTheStreamingQuality() throws Exception {
        tidal.setSubscribed("listener", true);
        signIn();
        tap("My Music");
        tap("new tidal Account");
        tap(R.id.tidal_account_quality_item);
        tap(R.id.tidal_quality_hifi);
        tap(R.id.tidal_header_back);
        // Checked after back, on the account page, where the chosen quality is shown.
        waitFor(() -> "new tidal HIFI".contentEquals(((TextView) waitForView(R.id.tidal_account_quality)).getText()));
    }

    // ---- the way there ----

    /** Taps the source menu's TIDAL entry: the account lookup, then the sign-in or the home page over the menu. */
    private void openTidal() throws Exception {
        tapTidal();
        // Both page and view are needed, since callers look up views on the page at once.
        waitFor(() -> page() != null && page().getView() != null);
    }

    /** Taps the source menu's TIDAL entry, once the menu lists it. */
    private void tapTidal() throws Exception {
        // The menu page is found by type among the activity's fragments; its child tagged "menu"
        // becomes root.
        Fragment menuPage = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MusicContentPagersActivity.MenuPage).findFirst().get();
        // From here page() reads the menu fragment's child pages, which is where the Tidal pages
        // are seen to open.
        root = menuPage.getChildFragmentManager().findFragmentByTag("menu");
        RecyclerView menu = root.getView().findViewById(R.id.vlist);
        waitFor(() -> menuRow(menu, "Tidal") != null);
        // menuRow runs again here, and lays the list out again, so the row clicked is one
        // currently bound.
        menuRow(menu, "Tidal").performClick();
    }

    /** The menu row showing the text, once the list is laid out as the screen would. */
    private static View menuRow(RecyclerView list, String text) {
        // A RecyclerView adds row views only when laid out, so it is measured and laid out at a
        // fixed 1080 by 4000 pixels before its children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row must be a TextView for this cast; rows are compared by their whole text.
            if (text.contentEquals(((TextView) list.getChildAt(i)).getText())) return list.getChildAt(i);
        }
        return null;
    }

    private void signIn() throws Exception {
        // Leaves the WebView out: the form is posted with redirect_uri=x, and the code comes back
        // in the 302's Location.
        String redirect = post(tidal.getBaseUrl() + "login?redirect_uri=x", "listener", "secret");
        // 5 is the length of "code="; for example "x?code=abc" gives "abc".
        String body = "grant_type=authorization_code&code=" + redirect.substring(redirect.indexOf("code=") + 5);
        // setDoOutput makes HttpURLConnection send a POST, which the token request needs.
        HttpURLConnection c = (HttpURLConnection) new URL(tidal.getBaseUrl() + "oauth2/token").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter matches only at the input's start, so next() returns the whole body as
        // one token.
        String json = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        TidalUserInfo info = new Gson().fromJson(json, TidalUserInfo.class);
        // With the account saved, openTidal() finds it, and the home page opens instead of
        // sign-in.
        TidalUserStore.saveUserInfo(info, info.getAccess_token());
        openTidal();
        waitFor(() -> texts().contains("What's New"));
    }

    /** Submits the sign-in form; the page's text, or where it sends the browser. */
    private static String post(String loginUrl, String user, String password) throws Exception {
        String redirect = loginUrl.substring(loginUrl.indexOf("redirect_uri=") + 13);
        // The form goes to the URL up to its '?'; a URL without '?' makes substring throw.
        HttpURLConnection c = (HttpURLConnection) new URL(loginUrl.substring(0, loginUrl.indexOf('?'))).openConnection();
        // Redirects are not followed, so a 302 stays visible and its Location can be returned.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        String form = "username=" + user + "&password=" + password + "&redirect_uri=" + redirect;
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() == 302) return c.getHeaderField("Location");
        // getInputStream throws on a status of 400 or above, so a page body is read here only when
        // the service answers with a success code.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** The page on top inside the Tidal root. */
    private Fragment page() {
        // After sign-out root is removed, so null here means the Tidal pages are gone.
        if (!root.isAdded()) return null;
        List<Fragment> pages = root.getChildFragmentManager().getFragments();
        // The last child fragment in the list is taken as the top page.
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    private List<String> texts() {
        Fragment top = page();
        // An empty list when no page or view exists, so callers' contains checks read false
        // instead of throwing.
        return top == null || top.getView() == null ? java.util.Collections.emptyList() : AppLauncher.texts(top.getView());
    }

    private void tap(String text) throws Exception {
        // page() must already be non-null: a NullPointerException in the condition escapes waitFor
        // at once instead of being retried.
        waitFor(() -> find(page().getView(), text) != null);
        find(page().getView(), text).performClick();
        idle();
    }

    private void tap(int id) throws Exception {
        waitForView(id).performClick();
        idle();
    }

    private View waitForView(int id) throws Exception {
        // isShown() also needs every ancestor visible and attached, so a view inside a hidden pane
        // is not returned.
        waitFor(() -> page().getView().findViewById(id) != null && page().getView().findViewById(id).isShown());
        return page().getView().findViewById(id);
    }

    private static View find(View view, String text) {
        // INVISIBLE and GONE subtrees are skipped; the search is depth-first and returns the first
        // match in child order.
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idle() {
        // Moves the main looper's clock 500 ms, running every task due in that span, including
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 10 s of wall time; each round moves the looper 500 ms and sleeps 50 ms, so up to about
        // 200 rounds can move the clock far past 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            Thread.sleep(50);
        }
    }
}
