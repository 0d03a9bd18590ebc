/*
 * Starts a local HTTP API (JaltalorOpenApi) and the app launcher, then drives the platform through
 * init, login and its static start and query methods. It checks the screens, requests and
 * callbacks that result. Network answers arrive asynchronously, so waitFor polls a condition while
 * running the main looper's queued tasks. row measures and lays out the recycler so view holders
 * exist for a position, and find walks view trees by type. Each test stores its server in api,
 * which stop() shuts down afterwards.
 */
package com.jaltalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.galsaza.AppLauncher;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.jaltalor.platform.common.widget.HeaderRecyclerView;
import com.jaltalor.platform.net.bean.item.track.TrackSummary;
import com.jaltalor.platform.player.audio.core.local.PlayerController;
import com.jaltalor.platform.sdk.AlbumCore;
import com.jaltalor.platform.ui.activity.WebViewActivity;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;
import com.jaltalor.platform.ui.view.CommonTitleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

import standin.jaltalor.JaltalorOpenApi;

/**
 * The platform is a library the app does not reach: a host starts it with init and opens a paid
 * album. Free tracks and try-listen tracks play (the latter as the preview), a locked track asks
 * to buy, and buying opens the pay page while the album stays unpaid. Also its album search and
 * the account's bought list.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidAlbumPageTest {
    /**
     * Each test assigns this as its first step; stop() dereferences it after every test.
     */
    private JaltalorOpenApi api;

    @After
    public void stop() {
        // Shuts the server and clears the jaltalor.api.base system property so neither carries
        // into the next test.
        api.stop();
        System.clearProperty("jaltalor.api.base");
    }

    @Test
    public void paidAlbumShowsFreeTryListenAndLockedTracks() throws Exception {
        // Port 0 lets the server pick its port; expected addresses are built from api.port().
        api = JaltalorOpenApi.start(0);
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        // get() throws if the launch started no MusicContentPagersActivity, which serves as the
        // host for the platform.
        Activity host = launcher.started.stream().filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        assertTrue(JaltalorPlatform.init(RuntimeEnvironment.getApplication(), "app-key", "app-secret", "sn-1"));
        JaltalorPlatform.loginByThirdUid("listener-1");

        JaltalorPlatform.startAlbumActivity(host, new AlbumCore(102));
        Activity page = launcher.follow();
        HeaderRecyclerView list = find(page.getWindow().getDecorView(), HeaderRecyclerView.class);
        // The inner adapter holds the five tracks; the outer adapter also counts header rows, so
        // headers is the outer count minus five, e.g. 6 outer items give 1 header.
        waitFor(() -> list.getInnerAdapter() != null && list.getInnerAdapter().getItemCount() == 5);
        int headers = list.getAdapter().getItemCount() - 5;
        int[] types = new int[5];
        for (int i = 0; i < 5; i++) types[i] = list.getInnerAdapter().getItemViewType(i);
        assertEquals("[0, 0, 2, 2, 1]", java.util.Arrays.toString(types)); // free, free, try-listen, try-listen, locked

        // headers + 4 is the fifth track, the locked one: tapping it shows a buy prompt as a toast
        // and does not start playback.
        row(list, headers + 4).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("购买该专辑后方可畅听哦~", ShadowToast.getTextOfLatestToast());

        String preview = "http://127.0.0.1:" + api.port() + "/audio/102003-preview.mp3";
        // Only the preview address is registered, with a 60000 ms duration and no preparation
        // delay, so playback can start only if the player is given that address.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preview), new ShadowMediaPlayer.MediaInfo(60000, 0));
        row(list, headers + 2).performClick();
        PlayerController player = PlayerController.getInstance(page);
        waitFor(player::isPlaying); // only the preview address is playable here
        // The playing item's id must match the id in the preview address, tying the tap on the
        // third row to the third track.
        assertEquals("102003", player.getCurrentPlayable().getId());

        // a row the adapter reports inserted (the second track again, at the top) shows under the headers
        @SuppressWarnings("unchecked") BaseRecyclerAdapter<TrackSummary> tracks = (BaseRecyclerAdapter<TrackSummary>) list.getInnerAdapter();
        // The inner data gains a row at index 0; for row(list, headers) to show its title, the
        // outer adapter must shift the inner insertion past its header rows.
        tracks.getData().add(0, tracks.getItem(1));
        tracks.notifyItemInserted(0);
        assertTrue(AppLauncher.texts(row(list, headers)).contains(tracks.getItem(0).getTitle()));

        CommonTitleView title = find(page.getWindow().getDecorView(), CommonTitleView.class);
        // The right title button is clicked once visible; the test then waits for a POST to
        // prepare_order and for a WebViewActivity whose url extra is the server's /pay page with
        // an order parameter.
        waitFor(() -> title.getRightButton().getVisibility() == View.VISIBLE);
        title.getRightButton().performClick();
        waitFor(() -> api.received().stream().anyMatch(r -> r.startsWith("POST ") && r.contains("prepare_order")));
        waitFor(() -> launcher.follow() instanceof WebViewActivity);
        assertTrue(launcher.follow().getIntent().getStringExtra("url").startsWith("http://127.0.0.1:" + api.port() + "/pay?order="));
    }

    /** Search (a host opens it): a blank word is not sent, a word lists the albums named so, a tap opens one. */
    @Test
    public void searchListsAlbumsAndOpensOne() throws Exception {
        api = JaltalorOpenApi.start(0);
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        Activity host = launcher.started.stream().filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        assertTrue(JaltalorPlatform.init(RuntimeEnvironment.getApplication(), "app-key", "app-secret", "sn-1"));
        JaltalorPlatform.startSearchActivity(host);
        Activity page = launcher.follow();
        ShadowLooper.idleMainLooper();
        android.widget.EditText word = find(page.getWindow().getDecorView(), android.widget.EditText.class);
        // A word of spaces counts as blank: after the search action no received request may
        // contain search.
        word.setText("  ");
        word.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        assertTrue(api.received().stream().noneMatch(r -> r.contains("search")));
        word.setText("night");
        word.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // The result list's items are plain title strings, so item 0 is compared with the album
        // title directly.
        android.widget.ListView list = find(page.getWindow().getDecorView(), android.widget.ListView.class);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Night tales", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        Activity album = launcher.follow();
        // The tapped row opens album 103, seen as a request carrying album_id=103.
        waitFor(() -> api.received().stream().anyMatch(r -> r.contains("album_id=103")));
        // Reference comparison: the launcher's latest activity must be a new page, not the search
        // page.
        assertTrue(album != page);
    }

    /** The bought list asks for the signed-in account's albums: none until one is bought (test only). */
    @Test
    public void boughtListHasOnlyBoughtAlbums() throws Exception {
        api = JaltalorOpenApi.start(0);
        new AppLauncher().launch();
        assertTrue(JaltalorPlatform.init(RuntimeEnvironment.getApplication(), "app-key", "app-secret", "sn-1"));
        JaltalorPlatform.loginByThirdUid("listener-1");
        // Each successful callback appends its list, so answers.size() counts completed queries;
        // onError fails the test by throwing.
        java.util.List<java.util.List<com.jaltalor.platform.sdk.XmlyAlbum>> answers = new java.util.ArrayList<>();
        com.jaltalor.platform.sdk.user.BoughtAlbum.BoughtAlbumCallback keep = new com.jaltalor.platform.sdk.user.BoughtAlbum.BoughtAlbumCallback() {
            public void onSuccess(java.util.List<com.jaltalor.platform.sdk.XmlyAlbum> albums) { answers.add(albums); }
            public void onError(String message) { throw new AssertionError(message); }
        };
        JaltalorPlatform.queryBoughtAlbumList(keep);
        waitFor(() -> answers.size() == 1);
        assertTrue(answers.get(0).isEmpty());
        // Marks album 102 bought for listener-1 on the server, so the second query must return
        // exactly that album.
        api.setBought("listener-1", 102);
        JaltalorPlatform.queryBoughtAlbumList(keep);
        waitFor(() -> answers.size() == 2);
        assertEquals(1, answers.get(1).size());
        assertEquals("Paid lessons", answers.get(1).get(0).title);
    }

    /** The catalogue: the categories, and a category's albums filtered to the free ones. */
    @Test
    public void categoryListsItsFreeAlbums() throws Exception {
        api = JaltalorOpenApi.start(0);
        new AppLauncher().launch();
        assertTrue(JaltalorPlatform.init(RuntimeEnvironment.getApplication(), "app-key", "app-secret", "sn-1"));
        java.util.List<com.jaltalor.platform.sdk.category.Category> categories = new java.util.ArrayList<>();
        JaltalorPlatform.queryCategoriesList(new com.jaltalor.platform.sdk.category.XmlyCategory.CategoryListCallback() {
            public void onSuccess(java.util.List<com.jaltalor.platform.sdk.category.Category> list) { categories.addAll(list); }
            public void onError(String message) { throw new AssertionError(message); }
        });
        // The server's catalogue has two categories; the tests below depend on their order.
        waitFor(() -> categories.size() == 2);
        java.util.List<String> titles = new java.util.ArrayList<>();
        // A single price=free attribute filters the second category's albums to free ones.
        JaltalorPlatform.queryMetadataAlbums(categories.get(1), java.util.Collections.singletonList(new com.jaltalor.platform.sdk.category.Metadata.Attributes("price", "free", "free")),
                com.jaltalor.platform.sdk.category.XmlyCategory.SortDimension.HOT, new com.jaltalor.platform.sdk.category.XmlyCategory.MetadataAlbumCallback() {
            // A "." is appended after the titles so waitFor can tell an empty answer from no
            // answer yet; "[.]" therefore means the filtered category returned nothing.
            public void onSuccess(java.util.List<com.jaltalor.platform.sdk.XmlyAlbum> albums) { for (com.jaltalor.platform.sdk.XmlyAlbum a : albums) titles.add(a.title); titles.add("."); }
            public void onError(String message) { throw new AssertionError(message); }
        });
        waitFor(() -> titles.contains("."));
        assertEquals("[.]", titles.toString()); // 儿童 has one album, a paid one
        titles.clear();
        // null attributes apply no filter, so the first category's two albums come back in the
        // server's order.
        JaltalorPlatform.queryMetadataAlbums(categories.get(0), null, com.jaltalor.platform.sdk.category.XmlyCategory.SortDimension.HOT,
                new com.jaltalor.platform.sdk.category.XmlyCategory.MetadataAlbumCallback() {
            public void onSuccess(java.util.List<com.jaltalor.platform.sdk.XmlyAlbum> albums) { for (com.jaltalor.platform.sdk.XmlyAlbum a : albums) titles.add(a.title); titles.add("."); }
            public void onError(String message) { throw new AssertionError(message); }
        });
        waitFor(() -> titles.contains("."));
        assertEquals("[Free stories, Night tales, .]", titles.toString());
    }

    /** A rank's albums, most played first (the README's example of a host asking the content API). */
    @Test
    public void rankListsAlbumsMostPlayedFirst() throws Exception {
        api = JaltalorOpenApi.start(0);
        new AppLauncher().launch();
        assertTrue(JaltalorPlatform.init(RuntimeEnvironment.getApplication(), "app-key", "app-secret", "sn-1"));
        java.util.List<String> titles = new java.util.ArrayList<>();
        com.jaltalor.platform.net.ApiProvider.Services.getContentApi().getRanksAlbums(1, 1, 20).subscribeOnMainUI(
                new com.jaltalor.rxcore.common.CommonObserver<com.jaltalor.platform.remote.bean.response.open.search.album.AlbumPageResponse>() {
            public void onNext(com.jaltalor.platform.remote.bean.response.open.search.album.AlbumPageResponse page) { for (com.jaltalor.platform.net.bean.item.album.AlbumItem a : page.albums) titles.add(a.getTitle()); }
            public void onError(String message) { throw new AssertionError(message); }
        });
        waitFor(() -> titles.size() == 3);
        assertEquals("[Paid lessons, Free stories, Night tales]", titles.toString());
        // The request line must show the ranks endpoint with rank_list_id=1, the first argument.
        assertTrue(api.received().stream().anyMatch(r -> r.contains("v3/ranks/albums") && r.contains("rank_list_id=1")));
    }

    private static View row(HeaderRecyclerView list, int position) {
        // RecyclerView binds view holders only during layout, so the list is measured and laid out
        // at 1080 by 4000 px first; findViewHolderForAdapterPosition returns null for a position
        // left off screen, and the caller then fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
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
        // Polls for up to 10 s: the condition is checked first, then the deadline, then queued
        // main-looper tasks are run and the thread sleeps 50 ms so background responses can be
        // delivered.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
