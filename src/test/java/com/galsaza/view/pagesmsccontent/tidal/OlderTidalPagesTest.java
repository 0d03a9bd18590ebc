/*
 * Runs the older Tidal hub against a local TidalService and one speaker. start launches the app,
 * waits until DeviceManager knows the speaker and makes it the current device. It then signs in
 * through the server's login and token endpoints, storing the result in TidalUserStore. Each test
 * puts a FragTiDalMain into the vfrag container and walks it with tap, which finds a visible text
 * on the top page and clicks it. Pages fill over the network, so waitFor polls while advancing the
 * main looper; stop clears the stored user and shuts both servers down.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.google.gson.Gson;
import com.musicsdk.tidal.account.TidalUserStore;
import com.zalsabex.SkinResources;
import com.zentalia.lpmstidal.bean.TidalUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
import standin.tidal.TidalService;

/**
 * The older Tidal pages (hub FragTiDalMain, which nothing in the tree opens, and what it opens),
 * put into the main screen's page container as the app's pages open one another, with the account signed in at the Tidal stand-in
 * and a stand-in speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderTidalPagesTest {
    private List<StandInSpeaker> speakers;
    /**
     * Tests add playlists or section artists on this server before opening pages, and read
     * received() afterwards to check which requests the app sent.
     */
    private final TidalService tidal = new TidalService();
    private MusicContentPagersActivity main;
    private AppLauncher launcher;

    @Before
    public void start() throws Exception {
        tidal.start();
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        launcher = new AppLauncher();
        launcher.launch();
        main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        WAApplication.appInstance.upnpService.c().search().get();
        // The finished search does not by itself prove the device is registered, so this polls
        // until DeviceManager knows the uuid before making it the current device.
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("test-kitchen") != null);
        WAApplication.appInstance.currentDevice = DeviceManager.getInstance().getDeviceByUuid("test-kitchen");
        // Sign-in comes after launch and device choice, so TidalUserStore holds the token before
        // any Tidal page is added.
        signIn();
    }

    @After
    public void stop() {
        // Clearing the stored user keeps a signed-in account from carrying over to the next test.
        TidalUserStore.clear();
        tidal.stop();
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void theHubsWhatsNewListsTheServicesSections() throws Exception {
        FragmentNavigator.addFragment(main, R.id.vfrag, new FragTiDalMain(), true);
        tap("What's New");
        waitFor(() -> texts().contains("New") && texts().contains("Recommended"));
        // Checks that the featured request actually reached the server, not only that section
        // titles showed.
        assertTrue(tidal.received().stream().anyMatch(r -> r.startsWith("GET /v1/featured")));
    }

    @Test
    public void aRisingTrackPlaysOnTheSpeaker() throws Exception {
        FragmentNavigator.addFragment(main, R.id.vfrag, new FragTiDalMain(), true);
        tap("TIDAL Rising");
        tap("Tracks");
        tap("Pier");
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals("Pier", speakers.get(0).player("Title"));
        assertEquals(tidal.getBaseUrl() + "tracks/111/stream", speakers.get(0).player("uri")); // the track's address, as the service gave it
    }

    @Test
    public void aRisingTracksAddToPlaylistPutsItIntoTheTappedPlaylist() throws Exception {
        // ownPlaylist returns the playlist's id; the playlist starts with track 110, so after the
        // add it must hold 110 then 111, in that order.
        String roadTrip = tidal.ownPlaylist("listener", "Road Trip", "110");
        FragmentNavigator.addFragment(main, R.id.vfrag, new FragTiDalMain(), true);
        tap("TIDAL Rising");
        tap("Tracks");
        waitFor(() -> find(page().getView(), "Pier") != null);
        // Climbs from the title text two levels up to its row, whose second child the next line
        // clicks.
        View pier = (View) find(page().getView(), "Pier").getParent().getParent();
        ((ViewGroup) pier).getChildAt(1).performClick(); // the row's options
        PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        find(options.getContentView(), SkinResources.getString("tidal_Add_to_playlist")).performClick();
        // The Add to playlist entry starts TabTidalMgtActivity; follow returns that started
        // activity.
        TabTidalMgtActivity add = (TabTidalMgtActivity) launcher.follow();
        ListView list = add.findViewById(R.id.vlist);
        // Robolectric does no layout on its own, so the list is measured once at 1080 by 1920 and
        // laid out again on each poll until the loaded playlists appear as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        waitFor(() -> {
            list.layout(0, 0, 1080, 1920);
            return AppLauncher.texts(list).contains("Road Trip");
        });
        // Position 0 is the first playlist row, which here can only be Road Trip, the one playlist
        // the account owns.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> tidal.playlistTracks(roadTrip).equals(List.of("110", "111")));
    }

    /** The hub's last row (the account's) names no section: a tap opens nothing, and the hub stays shown rather than hidden over a blank area. */
    @Test
    public void theHubsAccountRowWithoutAnAccountKeepsTheHub() throws Exception {
        FragTiDalMain hub = new FragTiDalMain();
        FragmentNavigator.addFragment(main, R.id.vfrag, hub, true);
        waitFor(() -> page() == hub && texts().contains("My Music"));
        // ListView positions count header views, so headers plus 6 is the seventh adapter row, the
        // account row.
        int row = hub.listView.getHeaderViewsCount() + 6;
        // No row view is passed; the hub's item listener gets only the position and its id.
        hub.listView.performItemClick(null, row, hub.listView.getItemIdAtPosition(row));
        idle();
        assertTrue(hub.isVisible());
        assertTrue(page() == hub);
    }

    /** Signs in at the stand-in's sign-in form, as the app's Tidal sign-in page does. */
    private void signIn() throws Exception {
        // The login reply is a redirect whose Location carries code=; everything after those five
        // characters becomes the authorization code sent to the token endpoint.
        String redirect = post(tidal.getBaseUrl() + "login?redirect_uri=x", "listener", "secret");
        String body = "grant_type=authorization_code&code=" + redirect.substring(redirect.indexOf("code=") + 5);
        HttpURLConnection c = (HttpURLConnection) new URL(tidal.getBaseUrl() + "oauth2/token").openConnection();
        // With output enabled, HttpURLConnection sends the body as a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes Scanner return the whole response as one token, which Gson then
        // parses into TidalUserInfo.
        String json = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        TidalUserInfo info = new Gson().fromJson(json, TidalUserInfo.class);
        TidalUserStore.saveUserInfo(info, info.getAccess_token());
    }

    private static String post(String loginUrl, String user, String password) throws Exception {
        // 13 is the length of "redirect_uri=", so this keeps only its value; the form itself goes
        // to the URL with the query cut off.
        String redirect = loginUrl.substring(loginUrl.indexOf("redirect_uri=") + 13);
        HttpURLConnection c = (HttpURLConnection) new URL(loginUrl.substring(0, loginUrl.indexOf('?'))).openConnection();
        // Redirects are not followed, so the login reply's Location header stays readable instead
        // of being fetched.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        String form = "username=" + user + "&password=" + password + "&redirect_uri=" + redirect;
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return c.getHeaderField("Location");
    }

    /** The page on top of the main screen's page container. */
    private Fragment page() {
        // Scanning from the end returns the last visible fragment in vfrag; hidden pages and
        // fragments in other containers are skipped.
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        for (int i = pages.size() - 1; i >= 0; i--) {
            Fragment f = pages.get(i);
            if (f.getId() == R.id.vfrag && f.isVisible()) return f;
        }
        return null;
    }

    private List<String> texts() {
        Fragment top = page();
        // Returns an empty list rather than null when no page or view exists, so callers' contains
        // checks simply fail and waitFor keeps polling.
        return top == null || top.getView() == null ? Collections.emptyList() : AppLauncher.texts(top.getView());
    }

    private void tap(String text) throws Exception {
        // Pages fill asynchronously, so the text is awaited before it is looked up again.
        waitFor(() -> page() != null && find(page().getView(), text) != null);
        View view = find(page().getView(), text);
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)) row = (View) row.getParent();
        // A list row with no click listener of its own, nor on its text, gets an item click at its
        // position for the list's item listener. Otherwise the text's own listener wins, then the
        // row's.
        if (row.getParent() instanceof android.widget.AdapterView && !view.hasOnClickListeners() && !row.hasOnClickListeners()) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            row.performClick();
        }
        // Half a second of looper time lets the click's posted work and fragment changes run
        // before the next step.
        idle();
    }

    private static View find(View view, String text) {
        // Hidden subtrees are skipped, so a hidden page behind the top one cannot supply the
        // match.
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares against the CharSequence without converting it, so styled text
        // still matches.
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
        // Ten-second wall-clock deadline. Each pass advances the looper by 500 ms and sleeps 50
        // ms, so server threads can answer.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            Thread.sleep(50);
        }
    }

    /** A What's New section with artists: its Artists tab asks the section's artists and shows them. */
    @Test
    public void aWhatsNewSectionsArtistsTabShowsItsArtists() throws Exception {
        // Gives the featured/new section two artists, by ids 1 and 2, for its Artists tab to
        // fetch.
        tidal.sectionArtists("featured/new", "1", "2");
        FragmentNavigator.addFragment(main, R.id.vfrag, new FragTiDalMain(), true);
        tap("What's New");
        tap("New");
        waitFor(() -> find(page().getView(), SkinResources.getString("tidal_Artists")) != null);
        find(page().getView(), SkinResources.getString("tidal_Artists")).performClick();
        waitFor(() -> texts().contains("Ana Ray") && texts().contains("The Lanterns"));
        assertTrue(tidal.received().stream().anyMatch(r -> r.startsWith("GET /v1/featured/new/artists")));
    }

    /**
     * Back from a rising album's page, the rising albums (all held already) show again rather than a blank grid, and
     * their one section shows no tab bar (its second button has no section behind it).
     */
    @Test
    public void theRisingAlbumsShowAgainAfterBackFromAnAlbum() throws Exception {
        FragmentNavigator.addFragment(main, R.id.vfrag, new FragTiDalMain(), true);
        tap("TIDAL Rising");
        tap("Albums");
        Fragment albums = page();
        // Held so the test can later check that back returns to this very instance.
        assertTrue(albums instanceof com.galsaza.view.pagesmsccontent.tidal.rising.FragTabRisingGridViewTracks);
        tap("Harbour");
        // A different top page with a vback view is the album page opened by the Harbour tap.
        waitFor(() -> page() != null && page() != albums && page().getView().findViewById(R.id.vback) != null);
        page().getView().findViewById(R.id.vback).performClick();
        // isAdded is awaited first, since the grid must be back in the fragment manager before
        // page() can return it.
        waitFor(albums::isAdded);
        waitFor(() -> page() == albums && texts().contains("Harbour"));
        assertEquals(View.GONE, albums.getView().findViewById(R.id.tabhost_layout).getVisibility());
    }
}
