package com.galsaza.view.pagesdevconfig;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.cloudRequest.rxhttp.BaseHeader;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.views.view.progress.ProgressWheel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.cloud.FirmwareCloud;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** The upgrade page takes the image the firmware cloud offers for the speaker and has the speaker burn it: it then runs that version. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    private List<StandInSpeaker> speakers;
    private FirmwareCloud cloud;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        cloud.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void newFirmwareIsUploadedAndBurnt() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:set-ota-1:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        cloud = new FirmwareCloud(BaseHeader.INSTANCE.getSecretKey());
        cloud.start();
        cloud.publish("StandIn", new FirmwareCloud.Release("4.7.0", "fixes", new byte[3000]));
        AppLauncher launcher = new AppLauncher();
        Activity main = launcher.launch();
        WAApplication.appInstance.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("set-ota-1") != null);
        WAApplication.appInstance.currentDevice = DeviceManager.getInstance().getDeviceByUuid("set-ota-1");

        main.startActivity(new Intent(main, ContainerActivity.class).putExtra("TAG_NEW_FRAGMENT", FragDeviceUpgrade.class));
        Activity page = launcher.follow();
        waitFor(() -> speakers.get(0).received().contains("upload:3000"));
        // it burns the image and restarts: a search misses it, a later one finds it again
        waitFor(() -> found() == null);
        waitFor(() -> found() != null);
        ProgressWheel wheel = page.findViewById(R.id.id_progresswheel);
        waitFor(() -> wheel.currentProgress() == 100);
        assertEquals("4.7.0", speakers.get(0).info("firmware"));

        // found again it runs the new version: a second check offers nothing
        WAApplication.appInstance.currentDevice = found();
        main.startActivity(new Intent(main, ContainerActivity.class).putExtra("TAG_NEW_FRAGMENT", FragDeviceUpgrade.class));
        launcher.follow();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppLauncher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("devicelist_Upgrade_failed"));
        assertEquals(1, speakers.get(0).received().stream().filter(c -> c.startsWith("upload:")).count());
    }

    /** the speaker as a search (the app's discovery) lists it; null when it is not found */
    private static DeviceItem found() throws Exception {
        WAApplication.appInstance.upnpService.c().search().get();
        return DeviceManager.getInstance().getDeviceByUuid("set-ota-1");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
