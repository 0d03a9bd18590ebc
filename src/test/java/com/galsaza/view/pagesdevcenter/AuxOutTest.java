/*
 * Checks that the aux out page changes the speaker's aux output level. The app is launched and one
 * UPnP search is run against the host in upnp.search.hosts. Once DeviceManager knows the speaker
 * by uuid "aux-out", that device becomes the app's current device. ContainerActivity is then
 * started with FragAuxOut, a level row is clicked, and the speaker's stored level is polled.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.Intent;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesdevcenter.audioOutput.FragAuxOut;
import com.galsaza.view.pagesmsccontent.ContainerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** The aux out page, opened in ContainerActivity for the speaker the app found, sets the speaker's level. */
@RunWith(RobolectricTestRunner.class)
public class AuxOutTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void auxOutLevelReachesTheSpeaker() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:aux-out:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        Activity main = launcher.launch();
        WAApplication app = WAApplication.appInstance;
        // get() blocks until the search call completes, so the poll below only waits for the
        // device to be registered.
        app.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("aux-out") != null);
        // Set before the page opens, so the page addresses this speaker.
        app.currentDevice = DeviceManager.getInstance().getDeviceByUuid("aux-out");

        main.startActivity(new Intent(main, ContainerActivity.class).putExtra("TAG_NEW_FRAGMENT", FragAuxOut.class));
        Activity page = launcher.follow();
        ShadowLooper.idleMainLooper();
        // The third level row must leave the speaker's aux_out_level at "3".
        page.findViewById(R.id.vlayout3).performClick();
        waitFor(() -> "3".equals(speakers.get(0).info("aux_out_level")));
    }

    /**
     * Polls for up to 10000 ms: it idles the main looper, sleeps 50 ms, and throws
     * AssertionError("timed out") after the deadline.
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
