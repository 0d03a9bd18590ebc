/*
 * Runs the iperf page against a speaker and a local IperfSink listening on port 5001. Discovery
 * must register the device with uuid "set-iperf" before it is made current. ContainerActivity is
 * then started with IperfFragment and the start button is clicked. The test then polls until the
 * page lists results and the sink has received data. The @After method stops the speakers and the
 * sink and clears the discovery property.
 */
package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesdevcenter.local.iperf.IperfFragment;
import com.galsaza.view.pagesmsccontent.ContainerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.IperfSink;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** The iperf page sends to the speaker's iperf port and lists the results while the test runs. */
@RunWith(RobolectricTestRunner.class)
public class IperfTest {
    private List<StandInSpeaker> speakers;
    /**
     * Counts what the page sends to port 5001.
     */
    private IperfSink sink;

    @After
    public void stop() throws Exception {
        for (StandInSpeaker s : speakers) s.stop();
        sink.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void iperfRunListsResults() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:set-iperf:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        // Opened before the page starts, so the page's first connection finds a listener.
        sink = new IperfSink(5001);
        AppLauncher launcher = new AppLauncher();
        Activity main = launcher.launch();
        // get() blocks until the search call completes.
        WAApplication.appInstance.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("set-iperf") != null);
        WAApplication.appInstance.currentDevice = DeviceManager.getInstance().getDeviceByUuid("set-iperf");

        main.startActivity(new Intent(main, ContainerActivity.class).putExtra("TAG_NEW_FRAGMENT", IperfFragment.class));
        Activity page = launcher.follow();
        ShadowLooper.idleMainLooper();
        page.findViewById(R.id.btn_start).performClick();
        RecyclerView list = page.findViewById(R.id.recycle_view);
        // Waits for at least three result rows and some received data at the sink, so results are
        // listed while traffic flows.
        waitFor(() -> list.getAdapter().getItemCount() >= 3 && sink.received() > 0);
        // The start button must be disabled while a run is in progress.
        assertFalse(page.findViewById(R.id.btn_start).isEnabled());
    }

    /**
     * Polls for up to 10000 ms: it idles the main looper, sleeps 50 ms, and throws
     * AssertionError("timed out") past the deadline.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
