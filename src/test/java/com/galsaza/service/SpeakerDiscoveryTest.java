/*
 * Starts two speakers, Kitchen and Living Room, and checks that the app's UPnP search finds both
 * by uuid and by address. It then chooses Kitchen as the current device without the UI and pauses
 * it through the play controller. Both the speaker's own status and the app's view of it must show
 * the pause, while Living Room stays untouched.
 */
package com.galsaza.service;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** Two stand-in speakers: the app's UPnP search lists both, and a command reaches the one driven. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerDiscoveryTest {

    private List<StandInSpeaker> speakers = new ArrayList<>();

    @Before
    public void startSpeakers() throws Exception {
        // The middle part of each spec is the uuid the test later looks up in DeviceManager.
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0", "Living Room:test-living:0");
        // Set before any search runs, so the search reaches these speakers.
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
    }

    @After
    public void stopSpeakers() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void findsBothSpeakersAndDrivesOne() throws Exception {
        WAApplication app = (WAApplication) RuntimeEnvironment.getApplication();
        // get() waits for the search call to finish, but devices may still be added after it,
        // hence the wait below.
        app.upnpService.c().search().get();
        DeviceManager devices = DeviceManager.getInstance();
        waitFor(() -> devices.getDeviceByUuid("test-kitchen") != null && devices.getDeviceByUuid("test-living") != null);

        DeviceItem kitchen = devices.getDeviceByUuid("test-kitchen");
        assertEquals("Kitchen", kitchen.Name);
        // Shows that the second speaker resolves by address as well as by uuid.
        assertEquals("Living Room", devices.findByIp(speakers.get(1).getAddress()).Name);

        // Setting the field chooses Kitchen directly, so pause() should reach only that speaker.
        app.currentDevice = kitchen;
        app.getPlayController().pause();
        // The first wait checks the speaker received the pause; the second checks the app's stored
        // state followed it.
        waitFor(() -> "pause".equals(speakers.get(0).player("status")));
        waitFor(() -> "PAUSED_PLAYBACK".equals(kitchen.devInfoExt.getDlnaPlayStatus()));
        // Living Room was never driven, so its player status must still read none.
        assertEquals("none", speakers.get(1).player("status"));
    }

    /**
     * Unlike the other tests' waits, this one never runs the main looper, so only work on other
     * threads can make the condition true; the limit is 10 s.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
