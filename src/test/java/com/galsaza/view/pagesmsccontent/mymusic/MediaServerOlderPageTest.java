/*
 * Opens FragTabMusicRemoteDetailsMulti directly on item 0 of DeviceManager's adapter, browses a
 * media server's folders with it, and plays a track on the Study speaker. The page is added to
 * vfrag through FragmentNavigator once the search has found both the server and the speaker. The
 * speaker is made currentDevice before that, so playback goes to Study. Each folder tap opens a
 * new page: top returns the last FragTabMusicRemoteDetailsMulti, and list lays out its ListView so
 * children exist for clicks and text checks.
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
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.mediaserver.StandInMediaServer;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** The older media-server page, opened on a server as Home Music Share opens its newer twin: its folders browsed, a track played on the speaker. */
@RunWith(RobolectricTestRunner.class)
public class MediaServerOlderPageTest {
    private List<StandInSpeaker> speakers;
    private StandInMediaServer server;

    @After
    public void stop() {
        // Stops the speakers and the server and clears the search property, which would otherwise
        // persist into later tests.
        for (StandInSpeaker s : speakers) s.stop();
        server.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void browsesTheServersFoldersAndPlaysATrack() throws Exception {
        // One speaker, with the uuid ms-study that the wait and the currentDevice assignment below
        // look up.
        speakers = StandInSpeakers.start("Study:ms-study:0");
        server = new StandInMediaServer("Attic NAS", "ms-attic", 0);
        server.addFolder("0", "music", "Music").addFolder("music", "jazz", "Jazz")
                .addTrack("jazz", "t1", "Blue Train", "John Coltrane", "Blue Train")
                .addTrack("jazz", "t2", "Locomotion", "John Coltrane", "Blue Train");
        server.start();
        // The search looks only at the speakers' hosts and the server's address.
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers) + "," + server.getAddress());
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        WAApplication.appInstance.upnpService.c().search().get();
        // The wait needs both the server counted and the speaker found by its uuid, because the
        // next line assigns that speaker.
        waitFor(() -> DeviceManager.getInstance().getMediaServerCount() == 1
                && DeviceManager.getInstance().getDeviceByUuid("ms-study") != null);
        // Set directly instead of through the device list, so the track played below goes to
        // Study.
        WAApplication.appInstance.currentDevice = DeviceManager.getInstance().getDeviceByUuid("ms-study");

        FragTabMusicRemoteDetailsMulti root = new FragTabMusicRemoteDetailsMulti();
        // The page is given item 0 of the adapter as the device to browse and Attic NAS as its
        // title before it is added.
        root.setDevice(DeviceManager.getInstance().getAdapter().getItem(0));
        root.setTitle("Attic NAS");
        FragmentNavigator.addFragment(main, R.id.vfrag, root, true);
        // Idling commits the add, so the page has a view before list reads it.
        ShadowLooper.idleMainLooper();
        waitFor(() -> AppLauncher.texts(list(root)).contains("Music"));

        // Position 0 of the root is Music; performItemClick fires the list's item listener with
        // that row.
        list(root).performItemClick(list(root).getChildAt(0), 0, 0);
        // top idles first, so the page the click opened is committed before it is looked up.
        Fragment music = top(main);
        waitFor(() -> AppLauncher.texts(list(music)).contains("Jazz"));
        list(music).performItemClick(list(music).getChildAt(0), 0, 0);
        Fragment jazz = top(main);
        waitFor(() -> AppLauncher.texts(list(jazz)).contains("Locomotion"));

        // Position 1 of Jazz is Locomotion, the track whose title is checked below.
        list(jazz).performItemClick(list(jazz).getChildAt(1), 1, 1);
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals("Locomotion", speakers.get(0).player("Title"));
    }

    /** the folder page opened last */
    private static Fragment top(MusicContentPagersActivity main) {
        // Pending fragment transactions run before the fragments are read.
        ShadowLooper.idleMainLooper();
        Fragment top = null;
        // The root itself is a FragTabMusicRemoteDetailsMulti, so the last match is the newest
        // folder page; returns null only if none is present.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof FragTabMusicRemoteDetailsMulti) top = f;
        return top;
    }

    private static ListView list(Fragment page) {
        // Measuring and laying out at 1080 by 1920 pixels gives the detached ListView child views
        // to click and read.
        ListView list = page.getView().findViewById(R.id.vlist);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is tested before any idling; after 10 s of wall-clock time, the wait fails
        // with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
