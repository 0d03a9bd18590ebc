/*
 * Checks that the on/off test page logs a speaker going offline. One speaker is discovered through
 * upnp.search.hosts, and AppConfig.onOffTest makes the settings menu list the diagnostics entry.
 * With the page open, the speaker is stopped and a new UPnP search is run. The page's log list is
 * then polled for an entry with the speaker's address. The @After method stops the speakers,
 * clears the property and resets the static flag.
 */
package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.dlg.SettingsMenu;
import com.galsaza.view.pagesmsccontent.ContainerActivity;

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
 * The on/off test page (the settings menu's diagnostics entry opens it in ContainerActivity): a
 * speaker that drops off the network is logged with its address.
 */
@RunWith(RobolectricTestRunner.class)
public class OnOffTestPageTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
        // The flag is static, so it is reset here to keep the entry from appearing in later tests.
        AppConfig.onOffTest = false;
    }

    @Test
    public void aSpeakerGoingOfflineIsLogged() throws Exception {
        speakers = StandInSpeakers.start("Shed:onoff-shed:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        // Set before the menu opens, because the menu checks it when it builds its rows.
        AppConfig.onOffTest = true; // the brand's flag for the diagnostics entry
        Activity page = SettingsMenu.open("Shed").tap("devicelist_Online_Test");
        assertTrue(page instanceof ContainerActivity);
        ShadowLooper.idleMainLooper();
        RecyclerView log = page.findViewById(R.id.recycle_view);

        // The speaker is stopped and a fresh search is run so the app can notice the speaker has
        // gone.
        speakers.get(0).stop();
        WAApplication.appInstance.upnpService.c().search().get();
        waitFor(() -> layOut(log) && AppLauncher.texts(log).stream()
                .anyMatch(t -> t.startsWith("设备掉线-> 127.0.0.1")));
    }

    /**
     * Measures and lays the view out at exactly 1080×1920 so a RecyclerView binds its rows. It
     * always returns true for use in an && chain.
     */
    private static boolean layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return true;
    }

    /**
     * Polls for up to 10000 ms: it idles the main looper, sleeps 50 ms, and throws
     * AssertionError("timed out") past the deadline.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
