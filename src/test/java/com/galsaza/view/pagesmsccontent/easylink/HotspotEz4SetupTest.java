/*
 * Two Robolectric tests take one new speaker through the EZ4 hotspot setup. One picks a listed
 * network and gives its password; the other types a hidden network with its security and password;
 * both wait for the connected page. The speaker is started once for the class, and its address
 * goes into the search and access-point properties before any launch. openNetworkList puts the
 * phone on the speaker's hotspot, resets the speaker to no network, launches the app, waits until
 * the app sees that state and opens the list of networks the speaker sees. stop() undoes the
 * shared static state: the speaker, the properties and AppConfig.useDirectEz4.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;


import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.SsidUtils;
import com.galsaza.view.pagesmsccontent.easylink.directez4.FragDirectEZ4ConnectSuccess;
import com.galsaza.view.pagesmsccontent.easylink.directez4.FragDirectEZ4EnterPassword;
import com.galsaza.view.pagesmsccontent.easylink.directez4.FragDirectEZ4WiFiList;
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.FragOtherNetwork;
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.viewModel.AuthKey;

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

/** The newer hotspot setup (EZ4): pick the network the speaker sees (or type a hidden one and its security), its password, connecting, connected. */
@RunWith(RobolectricTestRunner.class)
public class HotspotEz4SetupTest {

    /**
     * Static, so both tests use the same speaker; each call to openNetworkList resets its network
     * state.
     */
    private static List<StandInSpeaker> speakers;

    /** A new speaker, there before the app starts (its start search finds it). */
    @BeforeClass
    public static void startSpeaker() throws Exception {
        // Started before any app launch, so the app's first search can already find it.
        speakers = StandInSpeakers.start("Porch:test-porch:0");
        System.setProperty("upnp.search.hosts", speakers.get(0).getAddress());
        // Set to the same speaker address as the search host.
        System.setProperty("speaker.ap.address", speakers.get(0).getAddress());
    }

    @AfterClass
    public static void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
        System.clearProperty("speaker.ap.address");
        // A static product setting, reset so later test classes start without EZ4.
        AppConfig.useDirectEz4 = false;
    }

    @Test
    public void theSpeakerJoinsAndTheConnectedPageShows() throws Exception {
        LinkDeviceAddActivity link = openNetworkList();
        ListView list = link.findViewById(R.id.vlist);
        int row = -1;
        // Keeps the last row whose decoded SSID is Porch-Net; SSIDs are held encoded, so they are
        // decoded before comparing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Porch-Net".equals(SsidUtils.decode(((ApInfo) list.getAdapter().getItem(i)).ssid))) row = i;
        }
        // Selects the row as a tap would, passing its position as both the position and the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        link.findViewById(R.id.btn_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // a password under 5 characters is refused with its message, nothing sent
        long joins = speakers.get(0).received().stream().filter(c -> c.contains("wlanConnectAp")).count();
        ((EditText) link.findViewById(R.id.edit_password)).setText("abcd");
        // abcd has 4 characters, one short of the required 5.
        link.findViewById(R.id.btn_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("adddevice_Password_length_needs_to_be_at_least_5_characters", ShadowToast.getTextOfLatestToast());
        assertTrue(page(link) instanceof FragDirectEZ4EnterPassword);
        // The wlanConnectAp commands the speaker received are counted before and after; an equal
        // count means the refused password sent nothing.
        assertEquals(joins, speakers.get(0).received().stream().filter(c -> c.contains("wlanConnectAp")).count());

        ((EditText) link.findViewById(R.id.edit_password)).setText("secret123");
        // Frames are paused from here, so frame callbacks run only as the main looper's clock is
        // moved on, which waitForConnected does.
        ShadowChoreographer.setPaused(true);
        link.findViewById(R.id.btn_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // connecting: the speaker joins the network picked, the page finds it there and moves on
        waitForConnected(link);
        // The speaker's stored essid is encoded; decoded, it must be the network picked from the
        // list.
        assertEquals("Porch-Net", SsidUtils.decode(speakers.get(0).info("essid")));
        // The wizard's device must carry the name given in the StandInSpeakers spec.
        assertEquals("Porch", link.getDeviceItem().Name);
        assertTrue(AppLauncher.texts(link.findViewById(R.id.vlink_add_frame)).contains("adddevice_Connected_to_Network"));
    }

    @Test
    public void aHiddenNetworkTypedWithItsSecurityIsJoined() throws Exception {
        LinkDeviceAddActivity link = openNetworkList();
        // a network in the speaker's reach that isn't in its list: WPA, not the form's WPA2
        speakers.get(0).addHiddenNetwork("Porch-Hidden", "WPAPSK");

        link.findViewById(R.id.other_network).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(link) instanceof FragOtherNetwork);
        ((EditText) link.findViewById(R.id.et_ssid)).setText("Porch-Hidden");
        link.findViewById(R.id.tv_security).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The RecyclerView has no view holders until it is measured and laid out; an exact 1080 by
        // 1920 size gives its rows room to be created.
        RecyclerView securities = link.findViewById(R.id.recycleView);
        securities.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        securities.layout(0, 0, 1080, 1920);
        securities.findViewHolderForAdapterPosition(2).itemView.performClick(); // none, WEP, WPA, WPA2
        // Goes back from the security list to the form, which must then show the choice made.
        page(link).getView().findViewById(R.id.veasy_link_prev).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(page(link) instanceof FragOtherNetwork);
        assertEquals(AuthKey.INSTANCE.getWpa(), ((TextView) link.findViewById(R.id.tv_security)).getText().toString());
        // WPA needs 8 characters: with 7, Next stays off
        ((EditText) link.findViewById(R.id.et_password)).setText("secret1");
        // secret1 has 7 characters, under WPA's 8, so Next stays disabled; secret123 has 9 and
        // enables it.
        assertFalse(link.findViewById(R.id.btn_next).isEnabled());
        ((EditText) link.findViewById(R.id.et_password)).setText("secret123");
        assertTrue(link.findViewById(R.id.btn_next).isEnabled());
        ShadowChoreographer.setPaused(true);
        link.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        waitForConnected(link);
        assertEquals("Porch-Hidden", SsidUtils.decode(speakers.get(0).info("essid")));
        // netstat moves from the 0 set in openNetworkList to 2 once the speaker has joined.
        assertEquals("2", speakers.get(0).info("netstat"));
    }

    /** From the launcher, with the phone on a new speaker's hotspot, to its list of the networks it sees. */
    private static LinkDeviceAddActivity openNetworkList() throws Exception {
        // The uuid from the speaker's spec, used to find it in DeviceManager.
        String uuid = "test-porch";
        // Reset first because the class shares one speaker and an earlier test may have joined it
        // to a network.
        speakers.get(0).setInfo("netstat", "0"); // on no network yet
        // the phone is on the speaker's hotspot, whose gateway is the speaker
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wm = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        // Porch_Setup is the hotspot's SSID as the phone sees it.
        shadowOf(wm).setConnectionInfo(wifi("Porch_Setup"));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1
        shadowOf(wm).setDhcpInfo(dhcp);

        AppLauncher launcher = new AppLauncher();
        Activity guide = launcher.launch();
        // Polls until DeviceManager holds the speaker with netstat 0; a stale non-zero status
        // triggers refreshDevice, and a later poll sees the value read again.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // its status read again: on no network (an earlier test left it joined)
            DeviceItem found = DeviceManager.getInstance().getDeviceByUuid(uuid);
            if (found != null && found.devStatus.netstat != 0) DeviceManager.getInstance().refreshDevice(uuid);
            return found != null && found.devStatus.netstat == 0;
        });
        LinkDeviceAddActivity link = Guide.start(launcher, guide);
        // The found speaker becomes the app's current device before the wizard's Add Device is
        // pressed.
        WAApplication.appInstance.currentDevice = DeviceManager.getInstance().getDeviceByUuid(uuid);
        // the search page's Add Device, with the phone on a speaker's hotspot (EZ4 product setting)
        AppConfig.useDirectEz4 = true;
        // useDirectEz4 is set just above, before Add Device is pressed; the button appears only
        // after the search, so the test waits for it.
        View add = link.findViewById(R.id.btn_dev_add);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return add.getVisibility() == View.VISIBLE;
        });
        add.performClick();
        // With the phone on a hotspot and EZ4 set, Add Device must lead to the EZ4 Wi-Fi list.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return page(link) instanceof FragDirectEZ4WiFiList;
        });

        ListView list = link.findViewById(R.id.vlist);
        // The list fills in later; the test waits until its adapter is set and has at least one
        // row.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return link;
    }

    /** Connecting: the page finds the speaker on the network it was sent and moves on. */
    private static void waitForConnected(LinkDeviceAddActivity link) throws Exception {
        waitFor(() -> {
            // Moves the main looper's clock on by 10 ms per poll, which runs posted and frame work
            // while frames are paused.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return page(link) instanceof FragDirectEZ4ConnectSuccess;
        });
    }

    private static Fragment page(LinkDeviceAddActivity link) {
        // The page currently in the wizard's frame.
        return link.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
    }

    private static WifiInfo wifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        return info;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 100 ms for up to 40 s without idling the looper itself; callers idle it
        // inside their condition.
        long end = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(100);
        }
    }
}
