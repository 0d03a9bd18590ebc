/*
 * Launches the app against one speaker and waits until discovery registers uuid set-hdmi in
 * DeviceManager. That device is then made the current one, and ContainerActivity is started with
 * HDMIControlFragment named in the TAG_NEW_FRAGMENT extra. The test waits for the page's mode
 * query to reach the speaker, taps onOff, and waits until the speaker's MCU HD value is M+1.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.content.Intent;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** The HDMI page asks the speaker for its mode and switches HDMI mode on through the MCU pass-through. */
@RunWith(RobolectricTestRunner.class)
public class HdmiModeTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void switchTurnsHdmiModeOn() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:set-hdmi:0");
        // With a single speaker, its own address is the whole host list.
        System.setProperty("upnp.search.hosts", speakers.get(0).getAddress());
        AppLauncher launcher = new AppLauncher();
        Activity main = launcher.launch();
        WAApplication.appInstance.upnpService.c().search().get();
        // The device shows up in DeviceManager only after discovery finishes, so the test polls
        // for it.
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("set-hdmi") != null);
        // The current device is set directly rather than chosen through the device list.
        WAApplication.appInstance.currentDevice = DeviceManager.getInstance().getDeviceByUuid("set-hdmi");
        StandInSpeaker speaker = speakers.get(0);

        main.startActivity(new Intent(main, ContainerActivity.class).putExtra("TAG_NEW_FRAGMENT", HDMIControlFragment.class));
        // follow() returns the activity that the startActivity call above launched.
        Activity page = launcher.follow();
        // The switch is tapped only after the page has asked for the mode, so the tap is not made
        // before the page knows the current state.
        waitFor(() -> speaker.received().contains("httpapi:MCU+PAS+HDM+G&"));
        page.findViewById(R.id.onOff).performClick();
        waitFor(() -> "M+1".equals(speaker.mcu("HD")));
    }

    /**
     * Polls for up to 10 seconds, running the main looper's queued work between checks.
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
