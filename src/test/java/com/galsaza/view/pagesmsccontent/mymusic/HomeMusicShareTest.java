package com.galsaza.view.pagesmsccontent.mymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.fragment.BookmarkListFragment;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.fragment.ContainerListFragment;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.fragment.MusicTrackFragment;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SourceMenuRow;
import com.galsaza.view.pagesmsccontent.search.view.FragUnifiedSearch;
import com.galsaza.view.pagesmsccontent.searchdata.storage.local.ContentQueueHelper;
import com.zentalia.wiedgt.CustomDetailView;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.HomeMusicShareFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.mediaserver.StandInMediaServer;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** Home music, opened from the source menu's row: the media server on the network is listed, its folders are browsed, a folder of tracks bookmarked and opened as a track page that plays and appends to the speaker's queue, and the search history kept. */
@RunWith(RobolectricTestRunner.class)
public class HomeMusicShareTest {
    private List<StandInSpeaker> speakers;
    private MusicContentPagersActivity main;
    private StandInMediaServer server;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        server.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void listsTheMediaServerAndBrowsesItsFolders() throws Exception {
        FragmentManager page = openSharePage(false);
        waitFor(() -> shows(top(page), "Home NAS"));

        row(top(page), 1).performClick(); // the media server, under the network header
        waitFor(() -> top(page) instanceof ContainerListFragment);
        waitFor(() -> shows(top(page), "Music"));
        row(top(page), 0).performClick();
        waitFor(() -> shows(top(page), "Jazz"));
        assertEquals(Arrays.asList("0", "music"), server.received());
    }

    /** A folder of tracks, bookmarked, is listed under Bookmarks with its server; from its server and from Bookmarks it opens its track page: the tracks are listed, and one tapped plays on the speaker. */
    @Test
    public void aFolderOfTracksOpensItsTrackPageAndATappedTrackPlays() throws Exception {
        FragmentManager page = openSharePage(false);
        row(top(page), 1).performClick();
        waitFor(() -> shows(top(page), "Music"));
        row(top(page), 0).performClick();
        waitFor(() -> shows(top(page), "Fado"));
        View fado = row(top(page), 2);
        fado.findViewById(R.id.userAction).performClick(); // bookmarks it
        fado.performClick();
        playTrack(page, "Rua Velha");

        page.popBackStack();
        page.popBackStack();
        page.popBackStack();
        ShadowLooper.idleMainLooper();
        row(top(page), 3).performClick(); // the bookmark folder
        waitFor(() -> top(page) instanceof BookmarkListFragment);
        waitFor(() -> shows(top(page), "Fado"));
        assertTrue(shows(top(page), "Home NAS"));
        row(top(page), 0).performClick(); // the newest bookmark
        playTrack(page, "Saudade Azul");
    }

    /** On a speaker that reports its services version, a folder's Add to queue appends its tracks to the queue in order, each with its address, and a long-pressed track's Play last appends that track; a speaker that reports none has no Add to queue. */
    @Test
    public void addToQueueAndPlayLastAppendTracksWhereTheSpeakerReportsTheServicesVersion() throws Exception {
        CustomDetailView fado = openFadoWhilePlaying(openSharePage(false), speakers.get(0));
        ViewGroup buttons = (ViewGroup) fado.getChildAt(2); // play, shuffle, gap, bookmark, add to queue, sort
        assertEquals(View.GONE, buttons.getChildAt(1).getVisibility()); // the page has no shuffle
        assertEquals(View.VISIBLE, buttons.getChildAt(4).getVisibility());
        buttons.getChildAt(4).performClick();
        waitFor(() -> queuedFiles(speakers.get(0)).size() == 8); // the four the tapped track started, then the four added
        assertEquals(List.of("f1", "f2", "f3", "f4", "f1", "f2", "f3", "f4"), queuedFiles(speakers.get(0)));

        RecyclerView tracks = laidOut(fado.getRecyclerView());
        for (int i = 0; i < tracks.getChildCount(); i++) {
            if (AppLauncher.texts(tracks.getChildAt(i)).contains("Lisboa Antiga")) tracks.getChildAt(i).performLongClick();
        }
        ViewGroup options = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(2);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (AppLauncher.texts(options.getChildAt(i)).contains("lpms play last")) options.getChildAt(i).performClick();
        }
        waitFor(() -> queuedFiles(speakers.get(0)).size() == 9);
        assertEquals("f3", queuedFiles(speakers.get(0)).get(8));

        fado = openFadoWhilePlaying(sharePage("Hall"), speakers.get(1)); // Hall reports no services list
        assertEquals(View.GONE, ((ViewGroup) fado.getChildAt(2)).getChildAt(4).getVisibility());
    }

    /** With two past searches kept, the Music folder's search button opens the search page; returns the folder's title buttons. */
    private ViewGroup openSearchWithHistory(FragmentManager page) throws Exception {
        ContentQueueHelper.saveSearchHistory("[{\"id\":\"1\",\"album\":\"Giant Steps\",\"singer\":\"John Coltrane\"},"
                + "{\"id\":\"2\",\"album\":\"Kind of Blue\",\"singer\":\"Miles Davis\"}]");
        row(top(page), 1).performClick();
        waitFor(() -> shows(top(page), "Music"));
        ViewGroup titleButtons = (ViewGroup) ((ContainerListFragment) top(page)).getTitleBar().getChildAt(2);
        titleButtons.getChildAt(0).performClick(); // search
        waitFor(() -> top(page) instanceof FragUnifiedSearch);
        return titleButtons;
    }

    /** A folder's search button opens the search history: past searches are listed, and one deleted is forgotten. */
    @Test
    public void searchHistoryListsAndForgetsPastSearches() throws Exception {
        FragmentManager page = openSharePage(true); // the speaker shares the folders itself: its folders have a search button
        openSearchWithHistory(page);
        RecyclerView history = top(page).getView().findViewById(R.id.recycleView);
        assertTrue(AppLauncher.texts(laidOut(history)).containsAll(List.of("Giant Steps", "Kind of Blue")));

        history.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_delete).performClick(); // the first, under the header
        ShadowLooper.idleMainLooper();
        assertFalse(AppLauncher.texts(laidOut(history)).contains("Giant Steps"));
        assertFalse(ContentQueueHelper.loadSearchHistory().contains("Giant Steps"));
        assertTrue(ContentQueueHelper.loadSearchHistory().contains("Kind of Blue"));
    }

    /** The search history's clear button forgets every past search: reopened, the history lists none. */
    @Test
    public void searchHistoryClearedStaysClearedWhenReopened() throws Exception {
        FragmentManager page = openSharePage(true);
        ViewGroup titleButtons = openSearchWithHistory(page);
        laidOut(top(page).getView().findViewById(R.id.recycleView)).findViewById(R.id.bt_clear).performClick();
        top(page).getView().findViewById(R.id.tv_cancel).performClick();
        ShadowLooper.idleMainLooper();
        titleButtons.getChildAt(0).performClick(); // search again
        waitFor(() -> top(page) instanceof FragUnifiedSearch);
        List<String> shown = AppLauncher.texts(laidOut(top(page).getView().findViewById(R.id.recycleView)));
        assertFalse(shown.contains("Giant Steps") || shown.contains("Kind of Blue"));
    }

    private FragmentManager openSharePage(boolean speakersOwn) throws Exception {
        speakers = StandInSpeakers.start("Kitchen:hm-kitchen:0", "Hall:hm-hall:0");
        speakers.get(1).setStreamServices(null);
        server = new StandInMediaServer("Home NAS", "hm-nas", 0);
        server.addFolder("0", "music", "Music").addFolder("music", "jazz", "Jazz")
                .addTrack("jazz", "t1", "Blue Train", "John Coltrane", "Blue Train")
                .addFolder("music", "fado", "Fado").addTrack("fado", "f1", "Saudade Azul", "Ana Moura", "Fado")
                .addTrack("fado", "f2", "Rua Velha", "Ana Moura", "Fado").addTrack("fado", "f3", "Lisboa Antiga", "Ana Moura", "Fado")
                .addTrack("fado", "f4", "Estranha Forma", "Ana Moura", "Fado");
        if (speakersOwn) {
            speakers.get(0).shareFolders(server);
            System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        } else {
            server.start();
            System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers) + "," + server.getAddress());
        }
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        WAApplication.appInstance.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getMediaServerCount() == 1);
        main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        return sharePage("Kitchen");
    }

    /** The source menu's Home Music Share for the speaker chosen in the device list. */
    private FragmentManager sharePage(String speaker) throws Exception {
        SourceMenuRow.open(main, speaker, "Home Music Share");
        return SourceMenuRow.top(main, HomeMusicShareFragment.class).getParentFragmentManager(); // the pages it opens go over it there
    }

    /** The Fado folder's track page, opened again once a tapped track plays on the speaker (the app then knows it plays a queue). */
    private CustomDetailView openFadoWhilePlaying(FragmentManager page, StandInSpeaker speaker) throws Exception {
        row(top(page), 1).performClick();
        waitFor(() -> shows(top(page), "Music"));
        row(top(page), 0).performClick();
        waitFor(() -> shows(top(page), "Fado"));
        row(top(page), 2).performClick();
        waitFor(() -> top(page) instanceof MusicTrackFragment);
        RecyclerView tracks = laidOut(((CustomDetailView) top(page).getView().findViewById(R.id.nas_detail)).getRecyclerView());
        for (int i = 0; i < tracks.getChildCount(); i++) {
            if (AppLauncher.texts(tracks.getChildAt(i)).contains("Rua Velha")) tracks.getChildAt(i).performClick();
        }
        waitFor(() -> "play".equals(speaker.player("status"))
                && WAApplication.appInstance.currentDevice.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK"));
        page.popBackStack();
        ShadowLooper.idleMainLooper();
        row(top(page), 2).performClick();
        waitFor(() -> top(page) instanceof MusicTrackFragment);
        return top(page).getView().findViewById(R.id.nas_detail);
    }

    /** The speaker's queue that plays, as the ids of its files (http://<server>/media/<id>.mp3), in order. */
    private List<String> queuedFiles(StandInSpeaker speaker) {
        Matcher file = Pattern.compile("<URL>http://" + Pattern.quote(server.getAddress()) + "/media/(\\w+)\\.mp3</URL>")
                .matcher(speaker.queue(speaker.currentQueue()));
        List<String> files = new ArrayList<>();
        while (file.find()) files.add(file.group(1));
        return files;
    }

    /** On the folder's track page, its tracks are listed; the one tapped plays on the speaker. */
    private void playTrack(FragmentManager page, String title) throws Exception {
        waitFor(() -> top(page) instanceof MusicTrackFragment);
        RecyclerView tracks = laidOut(((CustomDetailView) top(page).getView().findViewById(R.id.nas_detail)).getRecyclerView());
        assertTrue(AppLauncher.texts(tracks).containsAll(List.of("Saudade Azul", "Rua Velha")));
        for (int i = 0; i < tracks.getChildCount(); i++) {
            if (AppLauncher.texts(tracks.getChildAt(i)).contains(title)) tracks.getChildAt(i).performClick();
        }
        waitFor(() -> "play".equals(speakers.get(0).player("status")) && title.equals(speakers.get(0).player("Title")));
    }

    private static Fragment top(FragmentManager page) {
        List<Fragment> pages = page.getFragments();
        return pages.get(pages.size() - 1);
    }

    private static RecyclerView list(Fragment fragment) {
        return laidOut(fragment.getView().findViewById(R.id.rv));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View row(Fragment fragment, int position) {
        return list(fragment).findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean shows(Fragment fragment, String text) {
        return AppLauncher.texts(list(fragment)).contains(text);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
