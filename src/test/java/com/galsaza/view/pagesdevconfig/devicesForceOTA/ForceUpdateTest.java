package com.galsaza.view.pagesdevconfig.devicesForceOTA;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.cloudRequest.rxhttp.BaseHeader;
import com.galsaza.view.pagesdevconfig.devicesForceOTA.view.ForceUpdateActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.cloud.FirmwareCloud;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The forced upgrade: the speakers that report a new version are listed, and "update all" has each
 * take the firmware cloud's image; the button then reads Done.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdateTest {
    private List<StandInSpeaker> speakers;
    private FirmwareCloud cloud;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        cloud.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void updateAllUpgradesTheListedSpeakers() throws Exception {
        speakers = StandInSpeakers.start("Loft:force-ota-1:0");
        speakers.get(0).setInfo("NewVer", "4.7.0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        cloud = new FirmwareCloud(BaseHeader.INSTANCE.getSecretKey());
        cloud.start();
        // The image is 1500 bytes, and that size is what the speaker's "upload:1500" record is
        // matched against below.
        cloud.publish("StandIn", new FirmwareCloud.Release("4.7.0", "fixes", new byte[1500]));
        AppLauncher launcher = new AppLauncher();
        Activity main = launcher.launch();
        // The search's future is awaited, but the device can still reach DeviceManager later, so
        // the lookup by uuid is polled as well.
        WAApplication.appInstance.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("force-ota-1") != null);

        main.startActivity(new Intent(main, ForceUpdateActivity.class));
        Activity page = launcher.follow();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // layOut always returns true. Calling it inside the condition re-measures the list on
        // every poll, so rows bound since the last round become children whose texts can be read.
        waitFor(() -> layOut(list) && AppLauncher.texts(list).contains("Loft"));
        Button update = page.findViewById(R.id.btn_update);
        update.performClick();
        waitFor(() -> speakers.get(0).received().contains("upload:1500"));
        // getText returns a CharSequence, so contentEquals compares the label with the string
        // without needing a toString.
        waitFor(() -> "devicelist_Done".contentEquals(update.getText()));
        assertTrue(update.isEnabled());
    }

    /**
     * Measures at exactly 1080×1920 and lays out at that size, so the RecyclerView creates its
     * child views. It returns true so it can be chained with && inside a waitFor condition.
     */
    private static boolean layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return true;
    }

    /**
     * Polls for up to 30 seconds of wall time. Each failed check moves the main looper 50 ms of
     * virtual time and sleeps 50 ms of real time, so posted UI work and background network threads
     * both advance. A condition that is already true returns without idling.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
