package com.galsaza.view.pagesmsccontent.easylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;


import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.SsidUtils;
import com.galsaza.view.pagesmsccontent.doss.telefunken.FragEasyLinkConnectNetwork_Telefunken;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectChooseNewwork;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectConnectSuccess;
import com.zentalia.ota.view.DeviceUpgradeActivity;

import config.AppConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** Hotspot setup: from the speaker's own network, the phone hands it the home network and finds it there. */
@RunWith(RobolectricTestRunner.class)
public class HotspotSetupTest {

    private static List<StandInSpeaker> speakers;

    /** A new speaker, on no network yet, there before the app starts (its start search finds it). */
    @BeforeClass
    public static void startSpeaker() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        speakers.get(0).setInfo("netstat", "0");
        System.setProperty("upnp.search.hosts", speakers.get(0).getAddress());
        System.setProperty("speaker.ap.address", speakers.get(0).getAddress());
    }

    @AfterClass
    public static void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
        System.clearProperty("speaker.ap.address");
        AppConfig.otaCheckAfterSetup = false;
    }

    @Test
    public void theSpeakerJoinsTheNetworkPickedFromItsList() throws Exception {
        // the phone is on the speaker's hotspot, whose gateway is the speaker
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wm = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        shadowOf(wm).setConnectionInfo(wifi("Kitchen_Setup"));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1
        shadowOf(wm).setDhcpInfo(dhcp);

        LinkDeviceAddActivity link = startSetupOfKitchen();
        // the search page's Add Device, with the phone on a speaker's hotspot
        View add = link.findViewById(R.id.btn_dev_add);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return add.getVisibility() == View.VISIBLE;
        });
        add.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the page's own request can come back before the page is up, so the list is refreshed
        link.findViewById(R.id.tv_refresh).performClick();
        ListView list = link.findViewById(R.id.vlist);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Kitchen-Net".equals(SsidUtils.decode(((ApInfo) list.getAdapter().getItem(i)).ssid))) row = i;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();

        EditText password = link.findViewById(R.id.input_password);
        password.setText("abcd");
        link.findViewById(R.id.setting_pwd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("at_least_5"));
        assertTrue(link.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame) instanceof FragDirectChooseNewwork);

        password.setText("secret123");
        // frames only when the test moves the clock: the connecting page turns a spinner for ever
        ShadowChoreographer.setPaused(true);
        link.findViewById(R.id.setting_pwd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the speaker leaves its hotspot for the home network, and the phone goes back there too
        waitFor(() -> "2".equals(speakers.get(0).info("netstat")));
        shadowOf(wm).setConnectionInfo(wifi("Kitchen-Net"));

        // the page finds it on the network and moves on to the connected step
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return LinkDeviceAddActivity.linkSuccess;
        });
        assertEquals("4B69746368656E2D4E6574", speakers.get(0).info("essid")); // "Kitchen-Net"
        assertEquals("Kitchen", link.getDeviceItem().Name);

        // the connected page's Next: a product that checks for new firmware after setup opens the check
        AppConfig.otaCheckAfterSetup = true;
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return link.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame) instanceof FragDirectConnectSuccess;
        });
        link.findViewById(R.id.btn_connect_success_next).performClick();
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeviceUpgradeActivity.class.getName(), check.getComponent().getClassName());
        assertTrue(check.getBooleanExtra("ZENTALIA_OTA_FROM_SETUP", false));
        assertTrue(link.isFinishing());
    }

    @Test
    public void theTelefunkenNetworkPageListsTheSpeakersNetworks() throws Exception {
        LinkDeviceAddActivity link = startSetupOfKitchen();

        // the page is shown for the first time: its view is made and the speaker's networks listed
        link.showFragment(new FragEasyLinkConnectNetwork_Telefunken(), true);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = link.findViewById(R.id.vlist);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        boolean listed = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Kitchen-Net".equals(SsidUtils.decode(((ApInfo) list.getAdapter().getItem(i)).ssid))) listed = true;
        }
        assertTrue(listed);
    }

    /**
     * Launches the app, waits for its start search to find the speaker, opens the set-up wizard and makes the speaker
     * (the one whose hotspot the phone is on) the one being set up.
     */
    private static LinkDeviceAddActivity startSetupOfKitchen() throws Exception {
        AppLauncher launcher = new AppLauncher();
        Activity guide = launcher.launch();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return DeviceManager.getInstance().getDeviceByUuid("test-kitchen") != null;
        });
        LinkDeviceAddActivity link = Guide.start(launcher, guide);
        WAApplication.appInstance.currentDevice = DeviceManager.getInstance().getDeviceByUuid("test-kitchen");
        return link;
    }

    private static WifiInfo wifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        return info;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(100);
        }
    }
}
