package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;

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

/** The volume-limit page, opened for the speaker the app found, sets the speaker's limit. */
@RunWith(RobolectricTestRunner.class)
public class SoundSettingsTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void volumeLimitReachesTheSpeaker() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:set-vol:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        Activity main = launcher.launch();
        WAApplication app = WAApplication.appInstance;
        app.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("set-vol") != null);
        app.currentDevice = DeviceManager.getInstance().getDeviceByUuid("set-vol");

        main.startActivity(new Intent(main, VolumeLimitActivity.class));
        Activity page = launcher.follow();
        page.findViewById(R.id.vl_lef_iv).performClick();
        waitFor(() -> "0".equals(speakers.get(0).info("max_volume")));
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
