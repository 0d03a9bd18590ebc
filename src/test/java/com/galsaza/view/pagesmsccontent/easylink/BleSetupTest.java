package com.galsaza.view.pagesmsccontent.easylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.SsidUtils;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragBLELink3ConnectFailed;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragBLELink3ConnectSuccess;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragBLELink3DeviceList;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragBLELink3Indicator;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragBLELink3InputPWD;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragBLELink3PowerOn;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewSearchDevices;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.GetControlFailTips;

import config.AppConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** Bluetooth setup: scan, pick the speaker, its password for the phone's network, a wrong one refused, retry, connected. */
@RunWith(RobolectricTestRunner.class)
public class BleSetupTest {

    private static List<StandInSpeaker> speakers;

    /** A new speaker in setup mode: it answers over Bluetooth (the BLE stand-in) and is on no network. */
    @BeforeClass
    public static void startSpeaker() throws Exception {
        speakers = StandInSpeakers.start("Attic:test-attic:0");
        speakers.get(0).setInfo("netstat", "0");
    }

    @AfterClass
    public static void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
        AppConfig.useBleLink3 = false;
    }

    @Test
    public void theSpeakerFoundOverBluetoothJoinsThePhonesNetwork() throws Exception {
        // the phone is on its home network, with Bluetooth on, location on and allowed
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wm = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Attic-Net");
        shadowOf(wm).setConnectionInfo(info);
        shadowOf(wm).setDhcpInfo(new DhcpInfo());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // a product set up over Bluetooth; the speaker isn't on the network, so the search finds nothing
        AppConfig.useBleLink3 = true;
        System.setProperty("upnp.search.hosts", "127.0.0.1:1");
        AppLauncher launcher = new AppLauncher();
        Activity guide = launcher.launch();
        LinkDeviceAddActivity link = Guide.start(launcher, guide);
        ShadowChoreographer.setPaused(true);
        // the search finds nothing and turns to its tips; their Next goes back to it, and its Add
        // Device (the permission screen it opens finds them allowed), the power-on page's Next and
        // Yes to the indicator's question open the scan
        waitFor(() -> page(link) instanceof GetControlFailTips);
        page(link).getView().findViewById(R.id.btn_next).performClick();
        waitFor(() -> page(link) instanceof FragEasyLinkNewSearchDevices);
        View add = link.findViewById(R.id.btn_dev_add);
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        waitFor(() -> page(link) instanceof FragBLELink3PowerOn);
        System.setProperty("upnp.search.hosts", speakers.get(0).getAddress());
        page(link).getView().findViewById(R.id.btn_next).performClick();
        waitFor(() -> page(link) instanceof FragBLELink3Indicator);
        link.findViewById(R.id.btn_tips_action).performClick();

        // the scan finds the speaker and lists it, the first one picked
        waitFor(() -> page(link) instanceof FragBLELink3DeviceList);
        View setup = link.findViewById(R.id.btn_setup);
        waitFor(() -> setup.isEnabled());
        setup.performClick();
        assertFalse(setup.isEnabled()); // the connect has started: a second tap starts no second one
        // connected over Bluetooth, the speaker's networks are read: the phone's own is picked
        waitFor(() -> page(link) instanceof FragBLELink3InputPWD);
        assertTrue(AppLauncher.texts(link.findViewById(R.id.vlink_add_frame)).contains("Attic-Net"));

        // no password: the speaker can't join, the failure page says the password is wrong
        link.findViewById(R.id.btn_continue).performClick();
        waitFor(() -> page(link) instanceof FragBLELink3ConnectFailed);
        assertTrue(AppLauncher.texts(link.findViewById(R.id.vlink_add_frame)).contains("BLE_The_password_you_entered_is_incorrect"));
        assertEquals("0", speakers.get(0).info("netstat"));

        // retry goes back to the password
        link.findViewById(R.id.btn_retry).performClick();
        waitFor(() -> page(link) instanceof FragBLELink3InputPWD);
        ((EditText) link.findViewById(R.id.edit_password)).setText("secret123");
        link.findViewById(R.id.btn_continue).performClick();

        // it joins and announces itself on the network, where the connecting page finds it
        waitFor(() -> "2".equals(speakers.get(0).info("netstat")));
        WAApplication.appInstance.upnpService.c().search();
        waitFor(() -> page(link) instanceof FragBLELink3ConnectSuccess);
        assertEquals("Attic-Net", SsidUtils.decode(speakers.get(0).info("essid")));
        assertEquals("2", speakers.get(0).info("netstat"));
        assertEquals("Attic", link.getDeviceItem().Name);
    }

    private static Fragment page(LinkDeviceAddActivity link) {
        return link.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
