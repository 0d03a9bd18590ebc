package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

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
 * The static IP page (nothing in the tree opens it; opened for the speaker found), in manual mode on
 * the phone's network: an address out of range is refused, a good one is sent to the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class StaticIpTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void manualAddressReachesTheSpeaker() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:static-ip:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        Activity main = new AppLauncher().launch();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;  // 127.0.0.1
        dhcp.netmask = 0x000000ff;    // 255.0.0.0
        dhcp.gateway = 0xfe00007f;    // 127.0.0.254
        shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        WAApplication.appInstance.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("static-ip") != null);

        FragConfigureIP page = new FragConfigureIP();
        page.setDeviceId("static-ip");
        FragmentNavigator.addFragment((FragmentActivity) main, android.R.id.content, page, true);
        ShadowLooper.idleMainLooper();
        page.getView().findViewById(R.id.vlayout_manual).performClick();
        ((EditText) page.getView().findViewById(R.id.vet_ip_addr)).setText("300");
        page.getView().findViewById(R.id.vmore).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Please input valid Address.", ShadowToast.getTextOfLatestToast());
        ((EditText) page.getView().findViewById(R.id.vet_ip_addr)).setText("7");
        page.getView().findViewById(R.id.vmore).performClick();
        waitFor(() -> "127.0.0.7".equals(speakers.get(0).info("static_ip")));
        assertFalse(speakers.get(0).received().stream().anyMatch(c -> c.contains("ip=127.0.0.300")));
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
