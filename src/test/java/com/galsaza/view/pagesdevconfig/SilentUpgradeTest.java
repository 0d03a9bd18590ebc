package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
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

/** The silent-upgrade page sends the chosen time window to the speaker and closes. */
@RunWith(RobolectricTestRunner.class)
public class SilentUpgradeTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void chosenWindowReachesTheSpeaker() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:set-silent:0");
        // The search looks at this one speaker's address; stop() clears the property so later
        // tests in the process don't inherit it.
        System.setProperty("upnp.search.hosts", speakers.get(0).getAddress());
        AppLauncher launcher = new AppLauncher();
        Activity main = launcher.launch();
        WAApplication.appInstance.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("set-silent") != null);
        // No device-list pick is made: the speaker found is assigned as the current device
        // directly, before the page is opened.
        WAApplication.appInstance.currentDevice = DeviceManager.getInstance().getDeviceByUuid("set-silent");

        main.startActivity(new Intent(main, ContainerActivity.class).putExtra("TAG_NEW_FRAGMENT", FragSilenceUpgrade.class));
        Activity page = launcher.follow();
        ListView list = page.findViewById(R.id.time_list);
        // Position 1 is the list's second row; the test expects that row to stand for the
        // 02:00-04:00 window checked below.
        list.performItemClick(null, 1, 1);
        page.findViewById(R.id.vmore).performClick();
        waitFor(() -> "02:00-04:00".equals(speakers.get(0).info("silenceUpgradeTime")));
        waitFor(page::isFinishing);
    }

    /**
     * Polls every 50 ms for up to 10 s of wall time, checking before idling, so a condition
     * already true returns without running the looper.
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
