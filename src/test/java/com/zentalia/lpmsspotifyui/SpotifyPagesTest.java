package com.zentalia.lpmsspotifyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.action.sources.spotify.api.SpotifyAction;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SourceMenuRow;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.lpms.spotify.account.SpotifyAccountUtil;
import com.lpms.spotify.auth.SpotifyAuth;
import com.musicsdk.spotify.url.SpotifyUrls;
import com.zentalia.baseui.RootFragment;
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem;
import com.zentalia.lpmsspotifyui.page.FragSpotifyAccount;
import com.zentalia.lpmsspotifyui.page.FragSpotifyDetail;
import com.zentalia.lpmsspotifyui.page.FragSpotifyHome;
import com.zentalia.lpmsspotifyui.page.FragSpotifyLogin;
import com.zentalia.lpmsspotifyui.page.FragSpotifySearch;
import com.zentalia.lpmsspotifyui.page.SpotifyLoginActivity;
import com.spotify.sdk.android.auth.AuthorizationResponse;
import com.zentalia.lpmsspotifyui.view.SpotifyCreatePlaylistView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;
import standin.spotify.SpotifyService;

/**
 * The Spotify pages, opened from the source menu's Spotify module row for the chosen speaker
 * (nobody signed in: the sign-in screen, then home as the menu's child page), against the Spotify
 * stand-in and a stand-in speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class SpotifyPagesTest {
    private List<StandInSpeaker> speakers;
    private final SpotifyService spotify = new SpotifyService();
    private MusicContentPagersActivity main;
    private Fragment root;
    private org.robolectric.android.controller.ActivityController<SpotifyLoginActivity> screenController;

    @Before
    public void start() throws Exception {
        spotify.start();
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        System.setProperty("upnp.search.hosts", speakers.get(0).getAddress());
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        WAApplication.appInstance.upnpService.c().search().get();
        SourceMenuRow.choose(main, "Kitchen");
        root = SourceMenuRow.menu(main);   // the menu opens the Spotify pages as its own child pages
    }

    @After
    public void stop() {
        spotify.stop();
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void signInOnTheServicePageOpensHome() throws Exception {
        SpotifyAction.load();
        root = new RootFragment();   // nothing in the tree opens this page: it is put into the main screen
        FragmentNavigator.replaceFragment(main, R.id.vfrag, root, false);
        waitFor(() -> root.getView() != null);
        FragmentNavigator.addFragment(root, new FragSpotifyLogin(), true);
        waitFor(() -> page() instanceof FragSpotifyLogin && page().getView() != null);
        WebView web = page().getView().findViewById(R.id.id_webView);
        String loginUrl = SpotifyUrls.getLoginUrl();
        waitFor(() -> loginUrl.equals(shadowOf(web).getLastLoadedUrl()));

        // the browser's part: the form, first with a wrong password, then right
        assertTrue(post(loginUrl, "listener", "wrong").contains("Incorrect username or password"));
        String redirect = post(loginUrl, "listener", "secret");
        // a code the service does not know is refused with the page's message
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect.replaceAll("code=.*", "code=stale"));
        waitFor(() -> "spotify Login failed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, SpotifyAccountUtil.getUserInfo());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        waitFor(() -> page() instanceof FragSpotifyHome && texts().contains("Your Library"));
        assertEquals("free", SpotifyAccountUtil.getUserInfo().user.product);
    }

    @Test
    public void theSignInScreenTradesTheCodeSpotifysScreenReturns() throws Exception {
        // a code the service does not know: the screen closes, nobody is signed in, no page opens
        SpotifyLoginActivity screen = startSignInScreen();
        returnFromSpotifysScreen(screen, SpotifyAuth.redirectUri() + "?code=stale");
        close(screen);
        assertEquals(null, SpotifyAccountUtil.getUserInfo());
        assertEquals(null, page());

        screen = startSignInScreen();
        String redirect = post(SpotifyUrls.getLoginUrl(), "listener", "secret");
        returnFromSpotifysScreen(screen, redirect);
        close(screen);
        assertEquals("listener", SpotifyAccountUtil.getUserInfo().user.id);
        waitFor(() -> page() instanceof FragSpotifyHome && texts().contains("Your Library"));
    }

    /** Once the screen finishes, the system destroys it (which tells the menu the sign-in ended). */
    private void close(SpotifyLoginActivity screen) throws Exception {
        waitFor(screen::isFinishing);
        screenController.pause().stop().destroy();
    }

    /** The menu's Spotify row with nobody signed in: the sign-in screen, which opens Spotify's sign-in screen. */
    private SpotifyLoginActivity startSignInScreen() throws Exception {
        tapSpotifyRow();
        Intent started = shadowOf(WAApplication.appInstance).getNextStartedActivity();
        screenController = Robolectric.buildActivity(SpotifyLoginActivity.class, started).setup();
        return screenController.get();
    }

    /**
     * Taps the source menu's "Zentalia Spotify" row, whose branch opens the Spotify pages. The
     * menu's lists (MenuSlideManager) name no such row, so the menu is handed one that does, as
     * its observer takes a list.
     */
    private void tapSpotifyRow() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();   // the pick's own refresh of the menu comes first
        MenuSlideItem row = new MenuSlideItem();
        row.type = "Zentalia Spotify";
        SourceMenuRow.menu(main).update(MenuSlideManager.getInstance(),
                new MessageMenuObject(MessageMenuType.TYPE_SUPPORT_MENU, new java.util.ArrayList<>(Collections.singletonList(row))));
        SourceMenuRow.tap(main, "Zentalia Spotify");
    }

    /** Spotify's sign-in screen (the auth SDK's) ends with the address its page was sent to. */
    private static void returnFromSpotifysScreen(SpotifyLoginActivity screen, String redirect) {
        ShadowActivity.IntentForResult sdk = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(272, sdk.requestCode);
        Bundle reply = new Bundle();
        reply.putParcelable("response", AuthorizationResponse.fromUri(Uri.parse(redirect)));
        shadowOf(screen).receiveResult(sdk.intent, Activity.RESULT_OK, new Intent().putExtra("EXTRA_AUTH_RESPONSE", reply));
    }

    @Test
    public void aTrackOfAPlaylistPlaysOnTheSpeaker() throws Exception {
        openSignedIn();
        tap("Your Library");
        tap("Playlists");
        tap("Morning Mix");
        tap("Tide - The Lanterns");
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals("Tide", speakers.get(0).player("Title"));
        assertEquals("Spotify", speakers.get(0).player("source"));
    }

    @Test
    public void aFeaturedPlaylistsTrackPlays() throws Exception {
        openSignedIn();
        tap("Featured");
        tap("Road Trip");
        tap("Pier - The Lanterns");
        waitFor(() -> "Pier".equals(speakers.get(0).player("Title")));
    }

    @Test
    public void theAccountPageShowsTheAccountAndSignsOut() throws Exception {
        openSignedIn();
        // nothing in the tree opens the account page: it is opened as the menu opens the Spotify pages
        FragmentNavigator.addFragment(root, new FragSpotifyAccount(), true);
        waitFor(() -> page() instanceof FragSpotifyAccount && texts().contains("free"));   // not Premium
        page().getView().findViewById(R.id.spotify_account_sign_out).performClick();
        idle();
        assertEquals(null, SpotifyAccountUtil.getUserInfo());
        waitFor(() -> page() == null);                                                 // the pages are closed
    }

    @Test
    public void aSearchedTrackPlaysAndStaysInTheHistory() throws Exception {
        openSignedIn();
        page().getView().findViewById(R.id.spotify_header_end_icon).performClick();
        waitFor(() -> page() instanceof FragSpotifySearch && page().getView() != null);
        EditText edit = page().getView().findViewById(R.id.spotify_search_ed);
        edit.setText("polar");
        tap("Polar Night - Ana Ray");
        waitFor(() -> "Polar Night".equals(speakers.get(0).player("Title")));
        edit.setText("");
        idle();
        View history = page().getView().findViewById(R.id.frag_spotify_search_history_rv);
        waitFor(() -> history.isShown() && find(history, "Polar Night - Ana Ray") != null);
    }

    @Test
    public void aPlaylistIsCreatedInYourLibraryAndAnEmptyNameIsNot() throws Exception {
        openSignedIn();
        tap("Your Library");
        tap("Playlists");
        waitFor(() -> texts().contains("Liked Songs") && texts().contains("Morning Mix"));

        nameNewPlaylist("");
        assertEquals(Collections.singletonList("Morning Mix"), spotify.playlistNames("listener"));
        nameNewPlaylist("Evening");
        waitFor(() -> spotify.playlistNames("listener").contains("Evening"));
        // the page's list is asked again and shows it (at its end)
        androidx.recyclerview.widget.RecyclerView list = page().getView().findViewById(R.id.spotify_library_search_list);
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return texts().contains("Evening");
        });
    }

    /**
     * The system recreates the main screen while the Spotify pages are shown (nothing in the tree
     * opens the detail page: it is opened as the menu opens the Spotify pages): they come back.
     */
    @Test
    public void theSpotifyPagesComeBackWhenTheScreenIsRecreated() throws Exception {
        openSignedIn();
        tap("Your Library");
        tap("Playlists");
        waitFor(() -> texts().contains("Morning Mix"));
        SpotifyPlayItem playlist = new SpotifyPlayItem();
        playlist.setPath("playlists/p2/tracks");
        FragmentNavigator.addFragment(root, new FragSpotifyDetail(playlist), true);
        waitFor(() -> page() instanceof FragSpotifyDetail && page().getView() != null);
        main.recreate();
        idle();
        main = (MusicContentPagersActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .stream().filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        root = SourceMenuRow.menu(main);
        assertTrue(page() instanceof FragSpotifyDetail);
    }

    // ---- the way there ----

    /** Taps the page's new-playlist row, then gives the name and confirms. */
    private void nameNewPlaylist(String name) throws Exception {
        waitFor(() -> findType(page().getView(), SpotifyCreatePlaylistView.class) != null);
        findType(page().getView(), SpotifyCreatePlaylistView.class).performClick();
        idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) findType(dialog.getWindow().getDecorView(), EditText.class)).setText(name);
        find(dialog.getWindow().getDecorView(), "spotify Confirm").performClick();
        idle();
        assertTrue(!dialog.isShowing());
    }

    private static View findType(View view, Class<?> type) {
        if (view == null) return null;
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The menu's Spotify row, signed in on Spotify's screen (the stand-in's form); home opens. */
    private void openSignedIn() throws Exception {
        SpotifyLoginActivity screen = startSignInScreen();
        returnFromSpotifysScreen(screen, post(SpotifyUrls.getLoginUrl(), "listener", "secret"));
        close(screen);
        waitFor(() -> texts().contains("Your Library"));
    }

    /** Submits the sign-in form; the page's text, or where it sends the browser. */
    private static String post(String loginUrl, String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(loginUrl.substring(0, loginUrl.indexOf('?'))).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        String form = "username=" + user + "&password=" + password + "&redirect_uri=" + SpotifyUrls.REDIRECT_URI;
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() == 302) return c.getHeaderField("Location");
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** The page on top inside the root. */
    private Fragment page() {
        if (!root.isAdded()) return null;
        List<Fragment> pages = root.getChildFragmentManager().getFragments();
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    private List<String> texts() {
        Fragment top = page();
        return top == null || top.getView() == null ? Collections.emptyList() : AppLauncher.texts(top.getView());
    }

    private void tap(String text) throws Exception {
        waitFor(() -> page() != null && find(page().getView(), text) != null);
        find(page().getView(), text).performClick();
        idle();
    }

    private static View find(View view, String text) {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            Thread.sleep(50);
        }
    }
}
