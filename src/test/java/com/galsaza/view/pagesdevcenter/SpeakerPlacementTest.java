package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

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

/**
 * The speaker placement EQ page, opened as the settings menu's placement entry opens it: it shows
 * the mode the speaker reports: a mode picked is set on the speaker and shown when the page opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerPlacementTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void aPlacementModeIsSetAndReadBack() throws Exception {
        speakers = StandInSpeakers.start("Hall:placement-hall:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        Activity main = launcher.launch();
        WAApplication app = WAApplication.appInstance;
        app.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("placement-hall") != null);
        app.currentDevice = DeviceManager.getInstance().getDeviceByUuid("placement-hall");

        main.startActivity(new Intent(main, ContainerActivity.class).putExtra("FRAGMENT_TAG", "placement_defunc"));
        Activity page = launcher.follow();
        RadioButton wall = page.findViewById(R.id.rb2);
        wall.setPressed(true);
        wall.performClick();
        waitFor(() -> ":mode:2".equals(speakers.get(0).mcu("EQ")));
        page.finish();

        main.startActivity(new Intent(main, ContainerActivity.class).putExtra("FRAGMENT_TAG", "placement_defunc"));
        Activity again = launcher.follow();
        assertTrue(again != page);
        waitFor(() -> ((RadioButton) again.findViewById(R.id.rb2)).isChecked());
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
