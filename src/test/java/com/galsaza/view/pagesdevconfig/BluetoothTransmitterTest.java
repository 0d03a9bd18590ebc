package com.galsaza.view.pagesdevconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.view.dlg.SettingsMenu;
import com.galsaza.view.pagesdevconfig.bt_transmitter.BTSpeakersSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import config.AppConfig;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The Bluetooth transmitter pages (the settings menu's Bluetooth entry, shown for a speaker with a
 * transmitter where the brand has it, opens them with the speaker's pairing history): with none,
 * the search lists the Bluetooth speakers in reach; the one tapped is paired and played to, and
 * the paired list shows it connected.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTransmitterTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
        AppConfig.btTransmitter = false;
    }

    @Test
    public void aBluetoothSpeakerFoundIsPairedAndConnected() throws Exception {
        speakers = StandInSpeakers.start("Garage:bt-garage:0");
        speakers.get(0).addBluetoothSpeaker("00:11:22:33:44:55", "Boombox");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        speakers.get(0).setInfo("capability", String.valueOf(1 << 17)); // it has a Bluetooth transmitter
        AppConfig.btTransmitter = true; // the brand's flag for the transmitter's settings entry
        SettingsMenu menu = SettingsMenu.open("Garage");
        menu.tap("devicelist_Bluetooth_Setting");
        // the speaker's transmitter service is started, then its (empty) pairing history read
        waitFor(() -> menu.launcher.follow() instanceof BTSpeakersSettingActivity);
        Activity page = menu.launcher.follow();
        View root = page.getWindow().getDecorView();
        waitFor(() -> AppLauncher.texts(root).contains("Boombox"));
        ListView found = root.findViewById(R.id.vlist);
        found.getChildAt(0).performClick();

        waitFor(() -> "00:11:22:33:44:55".equals(speakers.get(0).bluetoothConnected()));
        waitFor(() -> AppLauncher.texts(root).contains("devicelist_Select_a_previously_paired_device_")
                && AppLauncher.texts(root).contains("devicelist_Connected"));
        assertEquals("Boombox", speakers.get(0).bluetoothPaired().get("00:11:22:33:44:55"));
        assertTrue(AppLauncher.texts(root).contains("Boombox"));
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
