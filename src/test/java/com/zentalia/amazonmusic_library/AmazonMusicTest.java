/*
 * Robolectric tests that drive the app's Amazon Music pages against local sign-in and music
 * services and a speaker found over UPnP. The setup starts the services and the speaker, launches
 * the app and waits for the UPnP search, and the teardown stops them and clears the system
 * properties. Each test first runs signIn(), then moves through the pages with tap() and click().
 * These find the topmost visible fragment from the library's package and search its views for a
 * row carrying a given text. waitFor() polls a condition, running the main looper between tries,
 * until it holds or ten seconds pass.
 */
package com.zentalia.amazonmusic_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SourceMenuRow;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.utils.AMConstants;
import com.zentalia.amazonmusic_library.utils.AMUtils;
import com.zentalia.amazonmusic_library.view.account.AMLogin;
import com.zentalia.amazonmusic_library.view.index.LastNode;
import com.zentalia.amazonmusic_library.view.index.PrimeIndex;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.Callable;

import standin.amazon.AmazonSignIn;
import standin.amazonmusic.AmazonMusicService;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * Amazon Music, opened from the source menu's Prime row for the chosen speaker (the sign-in page
 * while the speaker has no Prime account, kept under its uuid): Amazon's sign-in (a wrong
 * password refused), the index, a playlist played on the speaker; search with its history; the
 * explicit-songs setting and signing out; a song outside Prime asks to be bought and isn't played.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonMusicTest {
    /**
     * signIn() asserts that AMConstants.accountId equals this uuid, so the account is the
     * speaker's.
     */
    private static final String UUID = "prime-speaker-0001";
    private List<StandInSpeaker> speakers;
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh sign-in service with
     * only the one account added in start().
     */
    private final AmazonSignIn amazon = new AmazonSignIn();
    private AmazonMusicService music;
    private MusicContentPagersActivity main;

    @Before
    public void start() throws Exception {
        amazon.addAccount("ann@example.com", "secret12");
        amazon.start(0);
        music = new AmazonMusicService(amazon);
        music.start(0);
        speakers = StandInSpeakers.start("Kitchen:" + UUID + ":0");
        speakers.get(0).setInfo("streams_all", String.valueOf(1 << 19));   // Prime's service bit
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        // get() throws if the launcher started no MusicContentPagersActivity.
        main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        WAApplication.appInstance.upnpService.c().search().get();
    }

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        music.stop();
        amazon.stop();
        System.clearProperty("upnp.search.hosts");
        System.clearProperty("amazonmusic.api.base");
        System.clearProperty("amazon.auth.domain");
    }

    @Test
    public void signsInBrowsesAndPlaysAPlaylist() throws Exception {
        signIn();
        tap("Playlists");
        tap("Prime Jazz");
        tap("Take Five");
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        // The speaker's uri must equal exactly the music service's stream URL for id s2, not just
        // any playing stream.
        assertEquals(music.streamUrl("s2"), speakers.get(0).player("uri"));
    }

    @Test
    public void searchesAndKeepsTheHistory() throws Exception {
        signIn();
        searchRoadsters();
        assertNotNull(row("Loud Words"));
        click(R.id.search_back_btn);
        click(R.id.index_search_btn);
        // the search is in the history, with the row that clears it
        waitFor(() -> row("roadsters") != null);
        // row() matches a whole text element of a row, so this string must equal one of the row's
        // texts exactly.
        tap("primemusic primemusic clear recent searches");
        assertEquals(View.GONE, top().getView().findViewById(R.id.search_history_ll).getVisibility());
        click(R.id.search_back_btn);
        click(R.id.index_search_btn);
        // The looper is idled once by hand, because waitFor would return at once for an absent row
        // and prove nothing.
        ShadowLooper.idleMainLooper();
        assertNull(row("roadsters"));
    }

    @Test
    public void aRepeatedSearchStaysInTheHistory() throws Exception {
        signIn();
        // The same term is searched twice, and the history must still offer it afterwards.
        for (int i = 0; i < 2; i++) {
            searchRoadsters();
            click(R.id.search_back_btn);
        }
        click(R.id.index_search_btn);
        ShadowLooper.idleMainLooper();
        assertNotNull(row("roadsters"));
    }

    /** Opens the search page and searches "roadsters", until its first track shows. */
    private void searchRoadsters() throws Exception {
        click(R.id.index_search_btn);
        EditText input = top().getView().findViewById(R.id.frag_search_ed);
        input.setText("roadsters");
        // Sends the keyboard's search action, as pressing its search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> row("Highway Song") != null);
    }

    @Test
    public void aRefusedListShowsItsExplanationAsTheTitle() throws Exception {
        signIn();
        AMTokenBean expired = new AMTokenBean();
        expired.setAccess_token("expired");
        // Overwrites the saved token with access_token "expired", so the next list request is
        // refused. LastNode then shows the refusal text as its title and the requested list's name
        // as its message.
        AMUtils.saveToken(main, expired);
        tap("Playlists");
        waitFor(() -> top() instanceof LastNode);
        assertEquals("Please sign in to Amazon Music.", ((TextView) top().getView().findViewById(R.id.lastnode_title)).getText().toString());
        assertEquals("Playlists", ((TextView) top().getView().findViewById(R.id.lastnode_msg)).getText().toString());
    }

    @Test
    public void blocksExplicitSongsAndSignsOut() throws Exception {
        signIn();
        click(R.id.prime_index_logout_btn);
        click(R.id.prime_explicit_cb);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Pops the settings page to return to the index for browsing.
        main.getSupportFragmentManager().popBackStack();
        ShadowLooper.idleMainLooper();
        tap("Playlists");
        tap("Rock Classics");
        // Waiting for a track that must show first proves the list has loaded, so the missing
        // explicit track below is really filtered and not simply not loaded yet.
        waitFor(() -> row("Highway Song") != null);
        assertNull(row("Loud Words"));

        click(R.id.prime_songlist_logout_btn);
        // The checkbox is still ticked when the settings page is reopened from the song list, so
        // the setting is kept.
        assertTrue(((android.widget.CheckBox) top().getView().findViewById(R.id.prime_explicit_cb)).isChecked());
        click(R.id.set_logout_btn);
        waitFor(() -> top() instanceof AMLogin);
    }

    @Test
    public void aSongOutsidePrimeMustBeBought() throws Exception {
        signIn();
        tap("Songs");
        tap("Deluxe Overture");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(String.join(" ", AppLauncher.texts(dialog.getWindow().getDecorView())).contains("is not included in Prime"));
        // The sleep and idle give any play command time to reach the speaker before checking that
        // it is not playing.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse("play".equals(speakers.get(0).player("status")));
    }

    /** The source menu's Prime row (the speaker has no Prime account: the sign-in page); a wrong password, then the right one. */
    private void signIn() throws Exception {
        SourceMenuRow.open(main, "Kitchen", "Prime");
        waitFor(() -> SourceMenuRow.top(main, AMLogin.class) != null);
        assertEquals(UUID, AMConstants.accountId);
        WebView web = main.findViewById(R.id.amazon_music_login_wv);
        String page = shadowOf(web).getLastLoadedUrl();
        // The WebView loaded the OAuth page on the domain held in the amazon.auth.domain property.
        assertTrue(page, page.startsWith(System.getProperty("amazon.auth.domain") + "ap/oa?"));
        // The form is posted over HTTP here instead of through the WebView. A wrong password
        // answers 200 with the page again, and the right one answers 302 with a redirect.
        HttpURLConnection wrong = AppLauncher.postForm(page, "email=ann%40example.com&password=wrong123");
        assertEquals(200, wrong.getResponseCode());
        HttpURLConnection right = AppLauncher.postForm(page, "email=ann%40example.com&password=secret12");
        assertEquals(302, right.getResponseCode());
        // The redirect is handed to the app's WebViewClient, and true means the app took the
        // address itself instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, right.getHeaderField("Location")));
        waitFor(() -> top() instanceof PrimeIndex && row("Playlists") != null);
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so this asserts the view
        // really reacts.
        assertTrue(top().getView().findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    private void tap(String text) throws Exception {
        waitFor(() -> row(text) != null);
        row(text).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Fragment top() {
        List<Fragment> frags = main.getSupportFragmentManager().getFragments();
        // Walks the fragments from the last added back and returns the first visible one from this
        // library's package, which is the page on top. Fragments from other packages are skipped.
        for (int i = frags.size() - 1; i >= 0; i--) {
            Fragment f = frags.get(i);
            if (f.getClass().getName().startsWith("com.zentalia.amazonmusic_library") && f.isVisible()) return f;
        }
        return null;
    }

    private View row(String text) {
        Fragment top = top();
        // Returns null when no page or view exists yet, so waitFor simply keeps polling.
        return top == null || top.getView() == null ? null : row(top.getView(), text);
    }

    private static View row(View v, String text) {
        if (v instanceof RecyclerView && v.getVisibility() == View.VISIBLE) {
            RecyclerView list = (RecyclerView) v;
            // A RecyclerView creates its rows only during layout. Measuring and laying it out at
            // 1080×4000 binds as many rows as fit, and rows beyond that are never found.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppLauncher.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
            }
        } else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = row(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds of wall time. Each round runs the main looper's queued work
        // and sleeps 50 ms so that network threads can progress, and an AssertionError ends the
        // test on timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
