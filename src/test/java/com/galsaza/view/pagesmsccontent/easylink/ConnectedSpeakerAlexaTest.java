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
import android.view.View;
import android.widget.EditText;


import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewSuccess;

import config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** Set up, a speaker with Alexa goes on from the connected page to its name, then to Alexa. */
@RunWith(RobolectricTestRunner.class)
public class ConnectedSpeakerAlexaTest {

    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        if (speakers != null) for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
        AppConfig.SHOW_PASSWORD_INPUT = false;
    }

    @Test
    public void theConnectedSpeakerIsNamedThenOffersAlexa() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        speakers.get(0).setInfo("alexa_ver", "1.0");
        AppLauncher launcher = new AppLauncher();
        LinkDeviceAddActivity link = connect(launcher, speakers);
        name(launcher, link, speakers.get(0), "Living Room");
        // the name page hands back the speaker's voice assistant: Alexa, not signed in yet
        assertTrue(link.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame) instanceof FragAmazonAlexaReadyInfo);
    }

    /** The wizard shows the speaker connected; Next asks for its name, and the name page hands back its result. */
    public static void name(AppLauncher launcher, LinkDeviceAddActivity link, StandInSpeaker speaker, String name) throws Exception {
        // once the speaker is online, the wizard shows it connected
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return link.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame) instanceof FragEasyLinkNewSuccess;
        });

        // the speaker still has its hotspot's name: Next asks for a name first
        link.findViewById(R.id.btn_connect_success_next).performClick();
        Activity alias = launcher.follow();
        assertTrue(alias instanceof AliasSettingActivity);
        ((EditText) alias.findViewById(R.id.vedit1)).setText(name);
        alias.findViewById(R.id.btn_next).performClick();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return alias.isFinishing();
        });
        assertEquals(name, speaker.info("DeviceName"));
        shadowOf(link).receiveResult(alias.getIntent(), shadowOf(alias).getResultCode(), shadowOf(alias).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * From the launcher's first-run guide: Add Device, then the network's password; returns the
     * wizard as it connects the speaker.
     */
    public static LinkDeviceAddActivity connect(AppLauncher launcher, List<StandInSpeaker> speakers) throws Exception {
        // a product whose password step asks for the password
        AppConfig.SHOW_PASSWORD_INPUT = true;
        // a speaker waiting for its network can't be reached yet: the search finds nothing
        System.setProperty("upnp.search.hosts", "127.0.0.1:1");
        // the phone is on the network the speaker can see
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Kitchen-Net");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setDhcpInfo(new DhcpInfo());

        Activity guide = launcher.launch();
        LinkDeviceAddActivity link = Guide.start(launcher, guide);
        // the search finds no speaker, so the search page offers Add Device (default setup: the password step)
        View add = link.findViewById(R.id.btn_dev_add);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return add.getVisibility() == View.VISIBLE;
        });
        add.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));

        ((EditText) link.findViewById(R.id.edit_router_pwd)).setText("secret123");
        link.findViewById(R.id.vtxt_connect).performClick();
        return link;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(100);
        }
    }
}
