package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesdevcenter.sync_audio_settings.SyncAudioActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** Manual audio sync: a step below 0 is sent as 0, a step up sets the speaker's delay. */
@RunWith(RobolectricTestRunner.class)
public class AudioSyncTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void manualDelayStepsAreClampedAndSent() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:set-sync:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        Activity main = launcher.launch();
        WAApplication app = WAApplication.appInstance;
        app.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("set-sync") != null);
        app.currentDevice = DeviceManager.getInstance().getDeviceByUuid("set-sync");
        StandInSpeaker speaker = speakers.get(0);

        main.startActivity(new Intent(main, SyncAudioActivity.class));
        Activity page = launcher.follow();
        page.findViewById(R.id.sync_audio_btn2).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(() -> speaker.received().contains("httpapi:getSyncDelay"));

        page.findViewById(R.id.manual_sync_reduce_btn).performClick();
        waitFor(() -> speaker.received().contains("httpapi:setSyncDelay:0"));
        assertFalse(speaker.received().contains("httpapi:setSyncDelay:-1"));
        page.findViewById(R.id.manual_sync_add_btn).performClick();
        waitFor(() -> "1".equals(speaker.info("sync_delay")));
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
