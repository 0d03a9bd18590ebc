/*
 * Launches the app with one speaker found over UPnP, then navigates RouterHelper's fragment route
 * for the AirPlay page, passing the speaker's DeviceItem under "mDeviceItem". follow returns the
 * activity that navigation started; it must be a ContainerActivity whose views show the speaker's
 * name in the AirPlay caption. Teardown stops the speaker and clears the search hosts property.
 */
package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galsaza.AppLauncher;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.zentalia.wiimu.common.RouterHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** A route page by its ARouter path: ContainerActivity shows the AirPlay page of the speaker passed to it. */
@RunWith(RobolectricTestRunner.class)
public class AirplayRouteTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void theRouteOpensTheSpeakersAirplayPage() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:route-kitchen:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        WAApplication.appInstance.upnpService.c().search().get();
        // get returns once the search call does, but the device may be registered later, so it is
        // polled.
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("route-kitchen") != null);
        DeviceItem kitchen = DeviceManager.getInstance().getDeviceByUuid("route-kitchen");

        RouterHelper.fragment("/fragment/audio/output/airplay").withArgument("mDeviceItem", kitchen).navigate();
        Activity page = launcher.follow();
        ShadowLooper.idleMainLooper();
        assertTrue(page instanceof ContainerActivity);
        // The caption contains the name the speaker was started with, which shows the page got
        // this DeviceItem.
        assertTrue(AppLauncher.texts(page.getWindow().getDecorView()).contains("Shown in AirPlay as Kitchen"));
    }

    /**
     * The condition is checked before the looper is drained, so one already true returns at once;
     * otherwise the looper is drained and the loop sleeps 50 ms, failing after 10 seconds.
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
