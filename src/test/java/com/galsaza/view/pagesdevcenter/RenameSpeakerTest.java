package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The rename page (the settings menu's rename entry opens it; the menu waits on the Alexa pages)
 * renames the speaker the app found; an empty name is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class RenameSpeakerTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void theNewNameReachesTheSpeaker() throws Exception {
        speakers = StandInSpeakers.start("Attic:rename-me:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        Activity main = launcher.launch();
        WAApplication app = WAApplication.appInstance;
        app.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("rename-me") != null);
        app.currentDevice = DeviceManager.getInstance().getDeviceByUuid("rename-me");

        main.startActivity(new Intent(main, AliasSettingActivity.class));
        Activity page = launcher.follow();
        EditText name = page.findViewById(R.id.vedit1);
        assertEquals("Attic", name.getText().toString());
        name.setText("  ");
        page.findViewById(R.id.btn_next).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("adddevice_The_name_of_device_is_empty_", ShadowToast.getTextOfLatestToast());

        name.setText("Loft");
        page.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "Loft".equals(speakers.get(0).info("DeviceName")));
        waitFor(page::isFinishing);
        assertTrue("Loft".equals(app.currentDevice.Name));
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
