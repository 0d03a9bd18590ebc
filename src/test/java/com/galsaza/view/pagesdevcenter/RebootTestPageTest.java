package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.dlg.SettingsMenu;
import com.galsaza.view.pagesmsccontent.ContainerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import config.AppConfig;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The reboot test page (the settings menu's diagnostics entry opens it in ContainerActivity):
 * Start reboots the speaker, counts the run and times the speaker's way back; the round ends when
 * the speaker is found again, its time shown as the maximum, minimum and average.
 */
@RunWith(RobolectricTestRunner.class)
public class RebootTestPageTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
        AppConfig.rebootTest = false;
    }

    @Test
    public void startRebootsTheSpeakerAndTimesIt() throws Exception {
        speakers = StandInSpeakers.start("Lab:reboot-lab:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppConfig.rebootTest = true; // the brand's flag for the diagnostics entry
        Activity page = SettingsMenu.open("Lab").tap("devicelist_Reboot_Test");
        assertTrue(page instanceof ContainerActivity);
        ShadowLooper.idleMainLooper();
        page.findViewById(R.id.btn_start).performClick();
        assertEquals("1", ((TextView) page.findViewById(R.id.tv_count_lable)).getText().toString());
        waitFor(() -> speakers.get(0).received().stream().anyMatch(c -> c.contains("reboot")));
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("reboot-lab") == null);
        waitFor(() -> !((TextView) page.findViewById(R.id.tv_current_lable)).getText().toString().isEmpty());

        // the speaker restarts and announces itself back on the network: the round ends with its time logged
        RecyclerView log = page.findViewById(R.id.recycle_view);
        waitFor(() -> rounds(log) == 1);
        assertFalse(((TextView) page.findViewById(R.id.tv_average_lable)).getText().toString().isEmpty());
        // the buttons carry their words; one round's time is its maximum, minimum and average
        String average = ((TextView) page.findViewById(R.id.tv_average_lable)).getText().toString();
        assertEquals(Arrays.asList(page.getString(R.string.reboot_test_start), page.getString(R.string.reboot_test_back), average, average),
                Arrays.asList(((TextView) page.findViewById(R.id.btn_start)).getText().toString(), ((TextView) page.findViewById(R.id.vback)).getText().toString(),
                        ((TextView) page.findViewById(R.id.tv_max_lable)).getText().toString(), ((TextView) page.findViewById(R.id.tv_min_lable)).getText().toString()));
        // the page reboots it again: the second round ends the same way
        waitFor(() -> rounds(log) == 2);
    }

    /** the rounds the page's log tells of: each ends with the speaker back online */
    private static long rounds(RecyclerView log) {
        SettingsMenu.layOut(log);
        return AppLauncher.texts(log).stream().filter(t -> t.startsWith("设备上线: 127.0.0.1")).count();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000; // a round: the page's 5 s wait, on a clock slower than the wall's, and the speaker's restart
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // the main looper's clock moves with the wait, so the page's next reboot (5 s on) comes
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
