package com.galsaza.view.pagesmsccontent.easylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.GetControlFailTips;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** No speaker found: the search page turns to its tips; once the speaker turns up, the app says so and closes the setup. */
@RunWith(RobolectricTestRunner.class)
public class NoSpeakerFoundTipsTest {

    /**
     * Stays null until the speaker is started partway through the test.
     */
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        // The null check covers a test that timed out before any speaker was started.
        if (speakers != null) for (StandInSpeaker s : speakers) s.stop();
        // Clearing the property keeps later tests in the same JVM from searching this port.
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void theTipsPageClosesTheSetupWhenTheSpeakerTurnsUp() throws Exception {
        // a fresh start: no speaker set up in this run yet (an earlier test's setup left the flag)
        LinkDeviceAddActivity.linkSuccess = false;
        // the speaker's place on the network: nothing answers there yet
        System.setProperty("upnp.search.hosts", "127.0.0.1:59195");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Unlike the hotspot test, the DhcpInfo here has no gateway set, so the phone is on an
        // ordinary network rather than on a speaker's hotspot.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home-Net");
        WifiManager wm = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        shadowOf(wm).setConnectionInfo(wifi);
        shadowOf(wm).setDhcpInfo(new DhcpInfo());

        AppLauncher launcher = new AppLauncher();
        Activity guide = launcher.launch();
        LinkDeviceAddActivity link = Guide.start(launcher, guide);

        // the search page keeps finding nothing, and turns to the tips
        waitFor(() -> {
            // Each poll moves the main looper's clock on by 300 ms, which lets the page's timed
            // searches run and fail, while the real wait between polls is only 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return shown(link) instanceof GetControlFailTips;
        });

        // the speaker comes up and announces itself
        speakers = StandInSpeakers.start("Kitchen:test-tips:59195");
        // A search is started now rather than waiting for the next timed one; port 59195 is the
        // one set in the search host property.
        WAApplication.appInstance.upnpService.c().search();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return link.isFinishing();
        });
        // The toast has its own view, so its words are read from the view rather than from the
        // toast's text.
        assertEquals(List.of("You have found the device"), AppLauncher.texts(ShadowToast.getLatestToast().getView()));
        // The activity finishes without replacing the tips page.
        assertTrue(shown(link) instanceof GetControlFailTips);
    }

    private static Fragment shown(LinkDeviceAddActivity link) {
        return link.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds of real time and throws AssertionError, so a timeout reports
        // as a test failure.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(100);
        }
    }
}
