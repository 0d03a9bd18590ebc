/*
 * Drives the voice-remote flow end to end against a speaker started by StandInSpeakers and found
 * through the app's UPnP search. The app is launched, the speaker is looked up by its UUID and
 * made the current device, and the switch page is added into the main activity's vfrag container.
 * The test then follows the pages that replace each other in that container (switch, can't-find,
 * connecting, success). It checks the speaker's ble_hid_num after unpairing and the device's
 * BleRemoteConnected after pairing. Every step polls through waitFor, which runs the main looper
 * between checks so work posted to the UI thread gets to run.
 */
package com.galsaza.view.pagesmsccontent.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The voice-remote page of the current speaker: Switch Remote unpairs the speaker's remotes and
 * shows how to pair one; Pair waits for the speaker to report the new remote, then says so.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchRemoteTest {
    /**
     * Assigned by the test before launch; stop stops each of them.
     */
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        // Stops every speaker the test started and clears the search hosts, so a later test
        // discovers only the speakers it starts itself.
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void switchUnpairsThenANewRemotePairs() throws Exception {
        speakers = StandInSpeakers.start("Den:remote-den:0");
        StandInSpeaker speaker = speakers.get(0);
        // The speaker starts with one remote paired, so Switch Remote has something to unpair.
        speaker.setInfo("ble_hid_num", "1");
        speaker.setInfo("ble_hid_name", "Old Remote");
        // Set before the launch so that the app's UPnP search reaches the started speaker.
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        // Blocks until one search finishes; the device may still reach DeviceManager later, hence
        // the wait that follows.
        WAApplication.appInstance.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("remote-den") != null);
        DeviceItem device = DeviceManager.getInstance().getDeviceByUuid("remote-den");
        WAApplication.appInstance.currentDevice = device;

        DataInfo info = new DataInfo();
        info.deviceItem = device;
        info.frameId = R.id.vfrag;
        FragRemoteSwitch page = new FragRemoteSwitch();
        page.setDataFragInfo(info);
        FragmentNavigator.addFragment(main, R.id.vfrag, page, true);
        waitFor(() -> page.getView() != null);
        page.getView().findViewById(R.id.btn_switch).performClick();
        waitFor(() -> shown(main) instanceof FragRemoteCantFind);
        // Unpairing is checked on the speaker itself: its remote count reads 0.
        assertEquals("0", speaker.info("ble_hid_num"));

        shown(main).getView().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> shown(main) instanceof FragRemoteConnecting);
        // the new remote is put into pairing mode and the speaker pairs it
        speaker.setInfo("ble_hid_num", "1");
        speaker.setInfo("ble_hid_name", "Voice Remote");
        // the page asks the speaker once its 30 seconds of waiting are over
        waitFor(() -> shown(main) instanceof FragRemoteConnectSuccess, 45);
        assertTrue(AppLauncher.texts(shown(main).getView()).stream().anyMatch(t -> t.contains("Voice Remote")));
        assertEquals("1", device.devStatus.BleRemoteConnected);
    }

    /**
     * The fragment now occupying vfrag, that is, the latest page the flow swapped in.
     */
    private static Fragment shown(MusicContentPagersActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.vfrag);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 15);
    }

    /**
     * Polls 20 times a second: seconds * 20 rounds of 50 ms, so 15 seconds gives 300 rounds. Each
     * round first idles the main looper so that posted UI work and callbacks run before the check.
     */
    private static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        for (int i = 0; i < seconds * 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
