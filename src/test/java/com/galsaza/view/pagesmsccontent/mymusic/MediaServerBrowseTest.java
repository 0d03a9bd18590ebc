/*
 * Browses a media server through My Music's Home Music Share list and plays one of its tracks on a
 * speaker. A StandInMediaServer with Music and Jazz folders and two tracks runs beside one
 * speaker, both listed in upnp.search.hosts. The test waits until DeviceManager counts one media
 * server. Pages come from top, which returns the last FragTabMusicRemoteDetailsMultiX among the
 * activity's fragments. Rows come from list, which measures and lays out the ListView at 1080 by
 * 1920 pixels so its children exist. server.received records the folder ids browsed, in order.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.SourceMenuRow;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.mediaserver.StandInMediaServer;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** A media server on the network: listed under Home Music Share, its folders browsed, a track in one played on the speaker. */
@RunWith(RobolectricTestRunner.class)
public class MediaServerBrowseTest {
    /**
     * Assigned in the test and stopped in stop().
     */
    private List<StandInSpeaker> speakers;
    private StandInMediaServer server;

    @After
    public void stop() {
        // Stops the speakers and the server the test started and clears the search property, which
        // would otherwise persist into later tests.
        for (StandInSpeaker s : speakers) s.stop();
        server.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void browsesTheServersFoldersAndPlaysATrack() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:ms-kitchen:0");
        server = new StandInMediaServer("Home NAS", "ms-nas", 0);
        // Jazz gets two tracks; Locomotion, added second, is at position 1 and is the one played.
        server.addFolder("0", "music", "Music").addFolder("music", "jazz", "Jazz")
                .addTrack("jazz", "t1", "Blue Train", "John Coltrane", "Blue Train")
                .addTrack("jazz", "t2", "Locomotion", "John Coltrane", "Blue Train");
        server.start();
        // The speakers' hosts and the server's address, joined by a comma, are the only places the
        // search looks.
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers) + "," + server.getAddress());
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        WAApplication.appInstance.upnpService.c().search().get();
        // Browsing needs the server registered, so the test waits for exactly one media server.
        waitFor(() -> DeviceManager.getInstance().getMediaServerCount() == 1);
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        SourceMenuRow.open(main, "Kitchen", "My Music");
        FragTabMyMusicBar myMusic = SourceMenuRow.top(main, FragTabMyMusicBar.class);
        ((ListView) myMusic.getView().findViewById(R.id.vlist)).getAdapter().getView(2, null, null).performClick(); // Home Music Share, under the phone and USB rows
        // Idling commits the fragment transaction the row's click started.
        ShadowLooper.idleMainLooper();
        // FragTabMusicRemote lists the servers found; the first such fragment is taken.
        Fragment servers = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FragTabMusicRemote).findFirst().get();
        waitFor(() -> texts(servers, R.id.vlist).contains("Home NAS"));

        // The click goes through the ListView's performItemClick, which fires its item listener
        // with row 0, the server.
        list(servers, R.id.vlist).performItemClick(row(servers, R.id.vlist, 0), 0, 0);
        // top idles first, so the page the click opened has been committed when it is looked up.
        Fragment root = top(main);
        waitFor(() -> texts(root, R.id.content_view).contains("Music"));
        row(root, R.id.content_view, 0).performClick();
        Fragment music = top(main);
        waitFor(() -> texts(music, R.id.content_view).contains("Jazz"));
        row(music, R.id.content_view, 0).performClick();
        Fragment jazz = top(main);
        waitFor(() -> texts(jazz, R.id.content_view).contains("Locomotion"));
        // Opening root, Music, then Jazz sends these three ids to the server, in that order.
        assertEquals(Arrays.asList("0", "music", "jazz"), server.received());

        // Row 1 of Jazz is Locomotion.
        row(jazz, R.id.content_view, 1).performClick();
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals("Locomotion", speakers.get(0).player("Title"));
    }

    /** the folder page opened last */
    private static Fragment top(MusicContentPagersActivity main) {
        // Pending fragment transactions run before the fragments are read.
        ShadowLooper.idleMainLooper();
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        Fragment top = null;
        // The last match wins, and the fragments are listed in the order they were added; returns
        // null if no folder page exists.
        for (Fragment f : pages) if (f instanceof FragTabMusicRemoteDetailsMultiX) top = f;
        return top;
    }

    private static ListView list(Fragment page, int id) {
        // Without measure and layout, a ListView that is not attached to a window has no child
        // views, so getChildAt and the text lookups would find nothing.
        ListView list = page.getView().findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static List<String> texts(Fragment page, int id) {
        return AppLauncher.texts(list(page, id));
    }

    private static View row(Fragment page, int id, int position) {
        // getChildAt counts visible children, which matches the adapter position only while the
        // list starts at its first row.
        return list(page, id).getChildAt(position);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is tested before any idling; the wait fails after 10 s of wall-clock time,
        // with a 50 ms sleep between looper passes.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
