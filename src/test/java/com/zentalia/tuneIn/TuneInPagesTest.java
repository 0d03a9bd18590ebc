/*
 * Drives the app's newer TuneIn pages under Robolectric against a local TuneIn server. Each test
 * first calls start(), which starts the server, sets the static flag, grants location, opens the
 * activity through SourceMenu, signs the first speaker in and waits for the home page. The helpers
 * then work the UI through the fragment manager: top() finds the newest page of a type, rows() and
 * click() bind every list item to read or tap it, and waitFor() polls while idling the main
 * looper. Checks are made on the server's request log and favourites and on the speaker's player
 * fields. stop() runs after each test and resets the flag, so later tests do not inherit it.
 */
package com.zentalia.tuneIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SourceMenu;
import com.zentalia.tuneIn.utils.AccountManager;
import com.zentalia.tuneIn.view.account.FragmentTuneInLogin;
import com.zentalia.tuneIn.view.page.FragFavorites;
import com.zentalia.tuneIn.view.page.FragProgramDetail;
import com.zentalia.tuneIn.view.page.FragTuneInBrowse;
import com.zentalia.tuneIn.view.page.FragTuneInBrowseFllowing;
import com.zentalia.tuneIn.view.page.FragTuneInIndex;
import com.zentalia.tuneIn.view.page.FragTuneInSearch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.tunein.TuneInServer;

/**
 * The newer TuneIn pages, opened from the source menu's TuneIn row (the brand's flag for them set,
 * location allowed, the speaker signed in to its TuneIn), against the TuneIn stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TuneInPagesTest {
    private final SourceMenu menu = new SourceMenu();
    /**
     * Filled by start() from the menu; it is null before then, so speakers.get(0) only works after
     * start().
     */
    private List<StandInSpeaker> speakers;
    private final TuneInServer tuneIn = new TuneInServer();

    @After
    public void stop() {
        menu.stop();
        tuneIn.stop();
        // The flag is static, so it stays set for later tests in the same JVM unless it is cleared
        // here.
        config.AppConfig.bTuneInNew = false;
    }

    /**
     * Home > Categories > Music > Jazz, a station plays; a premium station opens the TuneIn Premium
     * page instead, and its return is checked with the service (not premium: nothing plays).
     */
    @Test
    public void browseAndPlayOnTheSpeaker() throws Exception {
        MusicContentPagersActivity main = start();
        RecyclerView home = list(top(main, FragTuneInIndex.class), R.id.frag_tunein_index_rv);
        waitFor(() -> rows(home).contains("Music"));
        click(home, "Premium Sports");
        // A premium row opens the sign-in fragment's WebView on the purchase page instead of
        // playing.
        WebView premium = find(top(main, FragmentTuneInLogin.class).getView(), WebView.class);
        assertEquals(com.zentalia.tuneIn.util.UrlConfig.BUY_URL, shadowOf(premium).getLastLoadedUrl());
        // Acts as if the purchase page had navigated to the app's callback; the app is expected to
        // confirm with the server rather than trust the premium=true in the link.
        shadowOf(premium).getWebViewClient().shouldOverrideUrlLoading(premium, "muzoplayer://done?premium=true");
        waitFor(() -> tuneIn.requests().stream().anyMatch(r -> r.startsWith("/premium/confirm")));
        // The confirm request has arrived, but any follow-up (closing the page, a tune request)
        // may still be in flight; the pause gives it time before the checks below assert that none
        // happened.
        Thread.sleep(300);
        assertTrue(top(main, Fragment.class) instanceof FragmentTuneInLogin); // a premium answer would close it
        assertFalse(tuneIn.requests().stream().anyMatch(r -> r.startsWith("/tune")));
        // Removing "null" lets both an empty uri and the text "null" count as nothing playing.
        assertEquals("", speakers.get(0).player("uri").replace("null", ""));
        main.getSupportFragmentManager().popBackStackImmediate();

        click(home, "Music");
        // Each level of browsing pushes a new browse fragment; top() returns the newest, so genres
        // and jazz are different pages.
        RecyclerView genres = list(top(main, FragTuneInBrowseFllowing.class), R.id.browse_children_prv);
        waitFor(() -> rows(genres).contains("Jazz"));
        click(genres, "Jazz");
        RecyclerView jazz = list(top(main, FragTuneInBrowseFllowing.class), R.id.browse_children_prv);
        waitFor(() -> rows(jazz).contains("Smooth Jazz 24"));
        click(jazz, "Smooth Jazz 24");
        waitFor(() -> "play".equals(speakers.get(0).player("status"))
                && speakers.get(0).player("uri").endsWith("tune?id=s1002"));
    }

    /** The search icon opens search; blank words ask nothing, "rock" finds a station to play. */
    @Test
    public void searchFindsAStation() throws Exception {
        MusicContentPagersActivity main = start();
        top(main, FragTuneInIndex.class).getView().findViewById(R.id.top_search).performClick();
        FragTuneInSearch search = top(main, FragTuneInSearch.class);
        EditText words = search.getView().findViewById(R.id.tunein_search_input);
        // Requests are counted before the blank search, so an unchanged count after idling shows
        // that whitespace-only input sent nothing.
        int asked = tuneIn.requests().size();
        words.setText("  ");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        assertEquals(asked, tuneIn.requests().size());
        words.setText("rock");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = list(search, R.id.tunein_search_rv);
        waitFor(() -> rows(results).contains("Rock Classics"));
        assertFalse(rows(results).contains("City News"));
        click(results, "Rock Classics");
        waitFor(() -> speakers.get(0).player("uri").endsWith("tune?id=s1003"));
    }

    /**
     * Sign in from the page menu: a wrong password gets no code; the right one signs in. Then a
     * program is followed from its page, and the menu's Favorites lists it.
     */
    @Test
    public void signInRefusesAWrongPasswordThenFollowsAProgram() throws Exception {
        MusicContentPagersActivity main = start();
        // Menu entries are zero-based: 3 opens sign-in, 2 Favorites and 1 Browse, as used in these
        // tests.
        pickFromMenu(main, 3);
        FragmentTuneInLogin login = top(main, FragmentTuneInLogin.class);
        WebView web = find(login.getView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(tuneIn.getAddress() + "login"));

        // signIn() posts the form itself, playing the page's browser; a wrong password gets no
        // redirect, so null.
        assertNull(signIn(TuneInServer.USER, "wrong"));
        String redirect = signIn(TuneInServer.USER, TuneInServer.PASSWORD);
        // Passing the redirect to the WebView's client as if the page had loaded it lets the app
        // exchange the code for a token.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        waitFor(() -> AccountManager.instance.getToken() != null);
        waitFor(() -> !(top(main, Fragment.class) instanceof FragmentTuneInLogin));

        RecyclerView home = list(top(main, FragTuneInIndex.class), R.id.frag_tunein_index_rv);
        waitFor(() -> rows(home).contains("Talk"));
        click(home, "Talk");
        RecyclerView talk = list(top(main, FragTuneInBrowseFllowing.class), R.id.browse_children_prv);
        waitFor(() -> rows(talk).contains("News"));
        click(talk, "News");
        RecyclerView news = list(top(main, FragTuneInBrowseFllowing.class), R.id.browse_children_prv);
        waitFor(() -> rows(news).contains("Jazz Talk"));
        click(news, "Jazz Talk");
        RecyclerView program = list(top(main, FragProgramDetail.class), R.id.program_details_content_rv);
        waitFor(() -> rows(program).contains("Follow") && rows(program).contains("Jazz Talk: Ella"));
        click(program, "Follow");
        waitFor(() -> tuneIn.favorites().contains("p100") && rows(program).contains("Unfollow"));

        // Three pops close the program page and the News and Talk browse pages; the sign-in page
        // already closed itself, so the home page with the menu icon is on top again.
        main.getSupportFragmentManager().popBackStackImmediate();
        main.getSupportFragmentManager().popBackStackImmediate();
        main.getSupportFragmentManager().popBackStackImmediate();
        pickFromMenu(main, 2);
        RecyclerView favourites = list(top(main, FragFavorites.class), R.id.favorites_rv);
        waitFor(() -> rows(favourites).contains("Jazz Talk"));
    }

    /** The back button of the browse and favourites pages (opened from the menu) goes back home. */
    @Test
    public void backFromBrowseAndFavoritesReturnsHome() throws Exception {
        MusicContentPagersActivity main = start();
        pickFromMenu(main, 1);
        top(main, FragTuneInBrowse.class).getView().findViewById(R.id.top_back_ll).performClick();
        assertTrue(top(main, Fragment.class) instanceof FragTuneInIndex);
        pickFromMenu(main, 2);
        top(main, FragFavorites.class).getView().findViewById(R.id.top_back_ll).performClick();
        assertTrue(top(main, Fragment.class) instanceof FragTuneInIndex);
    }

    /** Taps the home page's menu icon and picks the menu's n-th entry. */
    private static void pickFromMenu(MusicContentPagersActivity main, int n) {
        top(main, FragTuneInIndex.class).getView().findViewById(R.id.top_list).performClick();
        // The menu is never shown on screen; its listener is called directly with the chosen item.
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(n));
    }

    /** What the sign-in form's browser gets: the redirect with the code, or null (the form again). */
    private String signIn(String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(tuneIn.getAddress() + "login").openConnection();
        // If redirects were followed, getResponseCode would give the status of the followed page,
        // not the 302 that carries the code.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Values go unencoded, so user and password must hold no & or =.
            out.write(("user=" + user + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        // Any other status, such as 200 with the form shown again, gives null.
        return c.getResponseCode() == 302 ? c.getHeaderField("Location") : null;
    }

    private MusicContentPagersActivity start() throws Exception {
        // The server must be running and the flag set before the activity starts, so the menu's
        // TuneIn entry opens the newer pages and their first requests reach this server.
        tuneIn.start();
        config.AppConfig.bTuneInNew = true; // the brand's flag: the menu's TuneIn entry opens the newer pages
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
        MusicContentPagersActivity main = menu.start("streams_all", SourceMenu.services(16));
        speakers = menu.speakers;
        // The speaker's account is set after menu.start(), because the speakers list only exists
        // then, and before the TuneIn page is opened.
        speakers.get(0).signedIn("newTuneIn", "listener"); // the speaker's own TuneIn account
        menu.open("TuneIn");
        waitFor(() -> menu.top(FragTuneInIndex.class) != null);
        return main;
    }

    private static RecyclerView list(Fragment page, int id) {
        // Idling first lets pending fragment transactions and adapter updates land before the view
        // is read.
        ShadowLooper.idleMainLooper();
        return page.getView().findViewById(id);
    }

    private static List<View> views(RecyclerView list) {
        List<View> out = new ArrayList<>();
        RecyclerView.Adapter a = list.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Each position gets a fresh holder that is bound directly, so every item is seen,
            // even without layout; these views are never attached to the list, but the click
            // listeners set while binding still work.
            RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            out.add(h.itemView);
        }
        return out;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Assumes each item view is itself a TextView; any other row layout throws
        // ClassCastException.
        for (View v : views(list)) out.add(((TextView) v).getText().toString());
        return out;
    }

    private static void click(RecyclerView list, String title) {
        ShadowLooper.idleMainLooper();
        // A missing title gives indexOf -1, so get(-1) throws; with duplicate titles the first one
        // is clicked. views() and rows() each bind every item again, so one click binds the list
        // twice.
        views(list).get(rows(list).indexOf(title)).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static <T extends Fragment> T top(MusicContentPagersActivity main, Class<T> type) {
        ShadowLooper.idleMainLooper();
        List<Fragment> all = main.getSupportFragmentManager().getFragments();
        // The list is walked from its end, so the most recently added match wins: with the Music
        // and Jazz browse pages both open, Jazz is returned.
        for (int i = all.size() - 1; i >= 0; i--) if (type.isInstance(all.get(i))) return type.cast(all.get(i));
        throw new AssertionError("no " + type.getSimpleName() + " open");
    }

    private static <T> T find(View v, Class<T> type) {
        // Depth-first search in child order; it returns the first match, or null if none is found.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Waits up to 10 seconds, checking the condition before each idle-and-sleep round, so work
        // posted to the main looper from background threads can run between checks; any exception
        // the condition throws is passed on.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
