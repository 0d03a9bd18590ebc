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
import com.galsaza.model.DeviceItem;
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
import java.util.concurrent.TimeUnit;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The static IP page (nothing in the tree opens it; opened for the speaker found), in manual mode on
 * the phone's network: an address out of range is refused, a good one moves the speaker there. Opened
 * again and set back to automatic, the speaker moves to its DHCP address and the page finds it there.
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
    public void speakerMovesAndIsFoundAgain() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:static-ip:0");
        String port = ":" + speakers.get(0).getPort();
        // where a search looks: the speaker's address now and the one it is moved to
        System.setProperty("upnp.search.hosts", "127.0.0.1" + port + ",127.0.0.7" + port);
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
        waitFor(() -> ("127.0.0.7" + port).equals(speakers.get(0).getAddress()));
        assertFalse(speakers.get(0).received().stream().anyMatch(c -> c.contains("ip=127.0.0.300")));
        // the app's search finds it at its new address; the page waits for the bare address "127.0.0.7"
        // and never matches an address with a port
        WAApplication.appInstance.upnpService.c().search().get();
        waitFor(() -> ("127.0.0.7" + port).equals(ip("static-ip")));

        // opened again, back to automatic: the speaker takes its DHCP lease, the page finds it there
        FragConfigureIP again = new FragConfigureIP();
        again.setDeviceId("static-ip");
        FragmentNavigator.addFragment((FragmentActivity) main, android.R.id.content, again, true);
        ShadowLooper.idleMainLooper();
        again.getView().findViewById(R.id.vlayout_auto).performClick();
        again.getView().findViewById(R.id.vmore).performClick();
        waitFor(() -> ("127.0.0.1" + port).equals(speakers.get(0).getAddress()));
        WAApplication.appInstance.upnpService.c().search().get();
        waitFor(() -> ("127.0.0.1" + port).equals(ip("static-ip")));
        // the page looks each second (a real timer), then leaves 5 s (looper clock) after a match
        waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return !again.isAdded();
        });
    }

    private static String ip(String uuid) {
        DeviceItem item = DeviceManager.getInstance().getDeviceByUuid(uuid);
        return item == null ? null : item.IP;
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
