package com.galsaza.view.pagesdevconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.utils.cloudRequest.rxhttp.BaseHeader;
import com.galsaza.utils.http.DataService;
import com.galsaza.view.dlg.SettingsMenu;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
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
        SettingsMenu menu = pickWithNewFirmware("set-ota-1");
        Activity main = menu.launcher.follow();

        main.startActivity(new Intent(main, ContainerActivity.class).putExtra("TAG_NEW_FRAGMENT", FragDeviceUpgrade.class));
        Activity page = menu.launcher.follow();
        waitFor(() -> speakers.get(0).received().contains("upload:3000"));
        ProgressWheel wheel = page.findViewById(R.id.id_progresswheel);
        waitFor(() -> wheel.currentProgress() == 100);
        assertEquals("4.7.0", speakers.get(0).info("firmware"));

        // with no search and no reselect, the speaker back from its restart runs the new version:
        // its About page shows it, and a second check offers nothing
        menu.show();
        Activity about = menu.tap("devicelist_Speaker_Info");
        SettingsMenu.layOut(about.getWindow().getDecorView());
        assertTrue(AppLauncher.texts(about.findViewById(R.id.vlist)).contains("devicelist_Firmware_Version: 4.7.0"));
        main.startActivity(new Intent(main, ContainerActivity.class).putExtra("TAG_NEW_FRAGMENT", FragDeviceUpgrade.class));
        menu.launcher.follow();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppLauncher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("devicelist_Upgrade_failed"));
        assertEquals(1, speakers.get(0).received().stream().filter(c -> c.startsWith("upload:")).count());

        // nor does the play view need a pick: it follows what the speaker plays after its restart
        DataService.get("http://" + speakers.get(0).getAddress() + "/httpapi.asp?command=setPlayerCmd:play:http://media.test/Birch_Lane.mp3");
        View playView = menu.launcher.started.stream().filter(a -> a instanceof MusicContentPagersActivity).findFirst().get().findViewById(R.id.vplayctrl);
        waitFor(() -> AppLauncher.texts(playView).contains("http://media.test/Birch_Lane.mp3"));
    }

    @Test
    public void theUpgradeGoesOnWhenThePageViewComesBack() throws Exception {
        SettingsMenu menu = pickWithNewFirmware("set-ota-2");
        Activity main = menu.launcher.follow();
        main.startActivity(new Intent(main, ContainerActivity.class).putExtra("TAG_NEW_FRAGMENT", FragDeviceUpgrade.class));
        FragmentManager pages = ((ContainerActivity) menu.launcher.follow()).getSupportFragmentManager();
        waitFor(() -> speakers.get(0).received().contains("upload:3000"));

        // the page's view goes and comes back while the speaker burns: the one upgrade ends and says so
        Fragment page = pages.findFragmentById(android.R.id.content);
        pages.beginTransaction().detach(page).commitNow();
        pages.beginTransaction().attach(page).commitNow();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppLauncher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("devicelist_Update_successful"));
        assertEquals(1, speakers.get(0).received().stream().filter(c -> c.startsWith("upload:")).count());
    }

    /** Starts the speaker Kitchen (uuid) and a firmware cloud that offers it a new image, and picks the speaker. */
    private SettingsMenu pickWithNewFirmware(String uuid) throws Exception {
        speakers = StandInSpeakers.start("Kitchen:" + uuid + ":0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        cloud = new FirmwareCloud(BaseHeader.INSTANCE.getSecretKey());
        cloud.start();
        cloud.publish("StandIn", new FirmwareCloud.Release("4.7.0", "fixes", new byte[3000]));
        return SettingsMenu.pick("Kitchen");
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
