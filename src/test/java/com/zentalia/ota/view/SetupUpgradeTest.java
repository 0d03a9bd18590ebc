package com.zentalia.ota.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.cloudRequest.rxhttp.BaseHeader;
import com.zentalia.ota.flow2.OTA2FailedFragment;
import com.zentalia.setup.RenameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import config.AppConfig;

import standin.cloud.FirmwareCloud;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The upgrade check that ends a speaker's setup (DeviceUpgradeActivity, opened the way the setup's
 * success page opens it): the firmware cloud offers a new image, the speaker gets it and burns it,
 * and the flow goes on to naming the speaker (RenameActivity): an over-long name is refused, a
 * good one reaches the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupUpgradeTest {
    private List<StandInSpeaker> speakers;
    private FirmwareCloud cloud;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        cloud.stop();
        System.clearProperty("upnp.search.hosts");
        AppConfig.useOtaFlow2 = false;
    }

    @Test
    public void newFirmwareIsInstalledThenTheSpeakerIsNamed() throws Exception {
        AppLauncher launcher = new AppLauncher();
        Activity main = launchWithNewFirmware(launcher, "setup-ota-1");

        main.startActivity(new Intent(main, DeviceUpgradeActivity.class)
                .putExtra("ZENTALIA_OTA_VIEW", "ZENTALIA_CHECK_FOR_UPDATE")
                .putExtra("ZENTALIA_OTA_FROM_SETUP", true));
        Activity page = launcher.follow();
        waitFor(() -> speakers.get(0).received().contains("upload:2000"));
        waitFor(page::isFinishing);
        Activity rename = launcher.follow();
        assertEquals(RenameActivity.class, rename.getClass());

        // a name over 32 bytes is refused; a good one is given to the speaker
        EditText name = rename.findViewById(R.id.vedit1);
        name.setText("A name far longer than thirty-two bytes");
        rename.findViewById(R.id.img_more).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("adddevice_Only_numbers__letters_and_underscore_are_allowed", ShadowToast.getTextOfLatestToast());
        assertEquals("Attic", speakers.get(0).info("DeviceName"));
        name.setText("Library");
        rename.findViewById(R.id.img_more).performClick();
        waitFor(() -> "Library".equals(speakers.get(0).info("DeviceName")));
    }

    @Test
    public void leavingTheUpgradePageStopsTheUpgrade() throws Exception {
        // the page (OTA2Fragment) is closed while the speaker burns the image: no more asking after the burn
        ActivityController<DeviceUpgradeActivity> page = openWhileBurning("setup-ota-2");
        String poll = "httpapi:getMvRomBurnPrecent";
        page.pause().stop().destroy();
        Thread.sleep(1000);
        long polls = speakers.get(0).received().stream().filter(poll::equals).count();
        Thread.sleep(2000);
        assertEquals(polls, speakers.get(0).received().stream().filter(poll::equals).count());
    }

    @Test
    public void theUpgradeGoesOnWhenThePageViewComesBack() throws Exception {
        // the page's (OTA2Fragment's) view goes and comes back while the speaker burns: the one upgrade ends the flow
        DeviceUpgradeActivity page = openWhileBurning("setup-ota-3").get();
        FragmentManager pages = page.getSupportFragmentManager();
        Fragment upgrade = pages.findFragmentById(R.id.rl_ota_container);
        pages.beginTransaction().detach(upgrade).commitNow();
        pages.beginTransaction().attach(upgrade).commitNow();
        waitFor(page::isFinishing);
        assertEquals(1, speakers.get(0).received().stream().filter(c -> c.startsWith("upload:")).count());
    }

    @Test
    public void theUpgradeGoesOnWhenThePageIsMadeAgain() throws Exception {
        // the page (OTA2Fragment) is made again, as when the phone is turned, while the speaker burns: one upload
        ActivityController<DeviceUpgradeActivity> page = openWhileBurning("setup-ota-4");
        waitFor(page.recreate().get()::isFinishing);
        assertEquals(1, speakers.get(0).received().stream().filter(c -> c.startsWith("upload:")).count());
    }

    @Test
    public void anUpgradeThatFailsWhileTheAppIsAwayShowsTheFailedPage() throws Exception {
        // the app goes to the background while the speaker burns, then the speaker goes away: the failed page comes
        ActivityController<DeviceUpgradeActivity> page = openWhileBurning("setup-ota-5");
        page.pause().saveInstanceState(new Bundle()).stop();
        speakers.get(0).stop();
        FragmentManager pages = page.get().getSupportFragmentManager();
        waitFor(() -> pages.findFragmentById(R.id.rl_ota_container) instanceof OTA2FailedFragment);
    }

    /**
     * Starts the speaker Attic (uuid) and a firmware cloud that offers it a new image, launches the app and makes the
     * speaker, once found, the current one.
     */
    private Activity launchWithNewFirmware(AppLauncher launcher, String uuid) throws Exception {
        speakers = StandInSpeakers.start("Attic:" + uuid + ":0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        cloud = new FirmwareCloud(BaseHeader.INSTANCE.getSecretKey());
        cloud.start();
        cloud.publish("StandIn", new FirmwareCloud.Release("4.7.0", "fixes", new byte[2000]));
        Activity main = launcher.launch();
        WAApplication.appInstance.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid(uuid) != null);
        WAApplication.appInstance.currentDevice = DeviceManager.getInstance().getDeviceByUuid(uuid);
        return main;
    }

    /** Opens the second flow's upgrade page (OTA2Fragment) for the speaker with new firmware; returns once it burns. */
    private ActivityController<DeviceUpgradeActivity> openWhileBurning(String uuid) throws Exception {
        launchWithNewFirmware(new AppLauncher(), uuid);
        AppConfig.useOtaFlow2 = true;
        ActivityController<DeviceUpgradeActivity> page = Robolectric.buildActivity(DeviceUpgradeActivity.class).setup();
        waitFor(() -> speakers.get(0).received().contains("httpapi:getMvRomBurnPrecent"));
        return page;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // the main looper's clock moves with the wait, so the pages' delayed steps run
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
