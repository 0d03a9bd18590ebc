/*
 * Starts one speaker and a media server holding a Jazz folder of two tracks, launches the app and
 * waits for both devices. It makes the speaker the current device and navigates to the share page.
 * It then browses the folder on the server through the d_2 callback handed to j, collecting the
 * tracks into a list. Those tracks go to MusicTrackFragment.startWith over the page on top. The
 * detail page's RecyclerView is checked for a title, and its second row is clicked and checked
 * through the speaker's status and title.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AppLauncher;
import com.galsaza.app.WAApplication;
import com.galsaza.model.BrowseItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem;
import com.galsaza.view.pagesmsccontent.mymusic.upnp.common.device.DeviceContext;
import com.zentalia.wiimu.common.RouterHelper;
import com.zentalia.wiedgt.CustomDetailView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.teleal.cling.model.action.c_2;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.support.contentdirectory.d.d_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.mediaserver.StandInMediaServer;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** A media server folder's detail page, opened over the share page's folder list as its startWith does: its tracks show, and one tapped plays on the speaker. */
@RunWith(RobolectricTestRunner.class)
public class MusicTrackPageTest {
    private List<StandInSpeaker> speakers;
    /**
     * Stopped in stop() alongside the speakers.
     */
    private StandInMediaServer server;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        server.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void listsTheFoldersTracksAndPlaysOne() throws Exception {
        speakers = StandInSpeakers.start("Hall:mt-hall:0");
        server = new StandInMediaServer("Shelf NAS", "mt-nas", 0);
        // Locomotion is added second, which the click at adapter position 1 below relies on.
        server.addFolder("0", "jazz", "Jazz")
                .addTrack("jazz", "t1", "Blue Train", "John Coltrane", "Blue Train")
                .addTrack("jazz", "t2", "Locomotion", "John Coltrane", "Blue Train");
        server.start();
        // The server's address is joined to the speakers' hosts with a comma, so the search can
        // reach both.
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers) + "," + server.getAddress());
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        WAApplication.appInstance.upnpService.c().search().get();
        // Both must be known: the server for the adapter lookup below, the speaker to become the
        // current device.
        waitFor(() -> DeviceManager.getInstance().getMediaServerCount() == 1
                && DeviceManager.getInstance().getDeviceByUuid("mt-hall") != null);
        // Looked up by the uuid given in the speaker's start string.
        WAApplication.appInstance.currentDevice = DeviceManager.getInstance().getDeviceByUuid("mt-hall");
        RouterHelper.fragment("/fragment/home/music/share").navigate();
        AppCompatActivity page = (AppCompatActivity) launcher.follow();
        ShadowLooper.idleMainLooper();

        // With exactly one media server counted, item 0 is the NAS.
        Device nas = DeviceManager.getInstance().getAdapter().getItem(0);
        DeviceContext source = DeviceContext.fromDevice(nas);
        // The id matches the one given to addFolder, and the parent is built from the NAS device.
        ContainerItem jazz = new ContainerItem().setId("jazz").setTitle("Jazz").setParent(ContainerItem.from(nas));
        List<BrowseItem> browsed = new ArrayList<>();
        WAApplication.appInstance.upnpService.c().j(new d_2(source.getService(), jazz.toContainer()) {
            @Override
            public void k(ArrayList<BrowseItem> items) {
                // Appends what the browse hands over; waitFor below reads the list until it holds
                // both tracks.
                browsed.addAll(items);
            }

            // Left empty, so a failed browse shows up as a waitFor timeout rather than an error
            // here.
            @Override
            public void failure(c_2 invocation, UpnpResponse operation, String msg) {
            }
        });
        waitFor(() -> browsed.size() == 2);

        // Opened over the share page on top, with the browsed tracks as the page's items.
        MusicTrackFragment.startWith(top(page), source, jazz, NasPlayItem.from(browsed));
        waitFor(() -> top(page) instanceof MusicTrackFragment);
        RecyclerView list = list(top(page));
        assertTrue(AppLauncher.texts(list).contains("Locomotion"));

        // findViewHolderForAdapterPosition needs the layout done in list(); position 1 is
        // Locomotion.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals("Locomotion", speakers.get(0).player("Title"));
    }

    private static Fragment top(AppCompatActivity page) {
        ShadowLooper.idleMainLooper();
        List<Fragment> pages = page.getSupportFragmentManager().getFragments();
        return pages.get(pages.size() - 1);
    }

    private static RecyclerView list(Fragment fragment) {
        // The tracks sit in the RecyclerView inside the nas_detail view, which is measured and
        // laid out so its view holders exist.
        RecyclerView list = ((CustomDetailView) fragment.getView().findViewById(com.galsaza.R.id.nas_detail)).getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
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
