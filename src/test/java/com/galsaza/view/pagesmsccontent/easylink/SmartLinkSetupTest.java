package com.galsaza.view.pagesmsccontent.easylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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
import androidx.fragment.app.FragmentActivity;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragBLELink3PowerOn;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkConfig;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.FragEasyLinkNewSuccess;
import com.zalsabex.SkinResources;
import com.zentalia.permission.view.LocationFragment;
import com.zentalia.permission.view.LocationSettingFragment;
import com.zentalia.permission.view.PermissionActivity;
import com.zentalia.permission.view.StorageFragment;

import config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** Add Device on the phone's network: SmartLink's typed password reaches a speaker, which then comes online (none typed: it doesn't, the password step comes back); the permission screen. */
@RunWith(RobolectricTestRunner.class)
public class SmartLinkSetupTest {

    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        if (speakers != null) for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
        AppConfig.SHOW_PASSWORD_INPUT = false;
        AppConfig.useBleLink3 = false;
        // a password page left open still listens for the setup's notices, which outlive the test
        org.teleal.cling.android.h.a().deleteObservers();
    }

    @Test
    public void theTypedPasswordPutsTheSpeakerOnThePhonesNetwork() throws Exception {
        LinkDeviceAddActivity link = passwordStep();
        ((EditText) link.findViewById(R.id.edit_router_pwd)).setText("secret123");
        link.findViewById(R.id.vtxt_connect).performClick();

        // once the speaker is online, the wizard shows it connected
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return link.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame) instanceof FragEasyLinkNewSuccess;
        });
        assertEquals("test-kitchen", speakers.get(0).info("uuid"));
        assertEquals("4B69746368656E2D4E6574", speakers.get(0).info("essid")); // "Kitchen-Net"
        assertEquals("Kitchen", link.getDeviceItem().Name);
    }

    @Test
    public void withoutAPasswordTheSpeakerStaysOffAndThePasswordStepComesBack() throws Exception {
        LinkDeviceAddActivity link = passwordStep();
        Fragment first = link.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);

        ((EditText) link.findViewById(R.id.edit_router_pwd)).setText("");
        link.findViewById(R.id.vtxt_connect).performClick();
        // the speaker is handed the network without a password and doesn't join it
        waitFor(() -> speakers.get(0).received().stream().anyMatch(c -> c.startsWith("httpapi:wlanConnectApEx")));
        assertEquals("", speakers.get(0).info("essid"));

        // the attempt's minute runs out (its start moved back rather than waiting a minute):
        // the app says the setup timed out and shows the password step again to try again
        ReflectionHelpers.setField(first, "startTime", 1L);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return link.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame) != first;
        });
        assertTrue(link.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame) instanceof FragEasyLinkConfig);
        assertEquals(SkinResources.getString("adddevice_Wi_Fi_Setup_Timeout"), ShadowToast.getTextOfLatestToast());
        assertTrue(link.findViewById(R.id.vtxt_connect).isEnabled());
        assertEquals("", speakers.get(0).info("essid"));
    }

    @Test
    public void addDeviceAsksForLocationThenStorageAndTheWizardGoesOn() throws Exception {
        // a product set up over Bluetooth: its Add Device opens the permission screen, then its first step
        AppConfig.useBleLink3 = true;
        AppLauncher launcher = new AppLauncher();
        LinkDeviceAddActivity link = pressAddDevice(launcher);
        Application app = RuntimeEnvironment.getApplication();
        Intent permissionIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), permissionIntent.getComponent().getClassName());
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class, permissionIntent).setup();
        PermissionActivity screen = controller.get();

        // location asked alone; denied for good, the screen sends the user to the app's settings
        assertTrue(permissionPage(screen) instanceof LocationFragment);
        screen.findViewById(R.id.btn_next).performClick();
        answer(screen, Manifest.permission.ACCESS_FINE_LOCATION, false);
        assertTrue(permissionPage(screen) instanceof LocationSettingFragment);
        screen.findViewById(R.id.btn_setting).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // allowed there, back on the screen it asks for storage; allowed, the screen closes
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(permissionPage(screen) instanceof StorageFragment);
        screen.findViewById(R.id.btn_next).performClick();
        answer(screen, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        assertTrue(screen.isFinishing());

        // the wizard behind it has moved on to the Bluetooth product's first step
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(link.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame) instanceof FragBLELink3PowerOn);
    }

    /** A product whose password step asks for the password: Add Device pressed, the speaker waiting for its network. */
    private LinkDeviceAddActivity passwordStep() throws Exception {
        AppConfig.SHOW_PASSWORD_INPUT = true;
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        LinkDeviceAddActivity link = pressAddDevice(new AppLauncher());
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        return link;
    }

    /** From the launcher to the search page, which finds no speaker and offers Add Device; pressed. */
    private static LinkDeviceAddActivity pressAddDevice(AppLauncher launcher) throws Exception {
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
        View add = link.findViewById(R.id.btn_dev_add);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return add.getVisibility() == View.VISIBLE;
        });
        add.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return link;
    }

    /** The system's answer to the permission the screen has just asked for. */
    private static void answer(Activity screen, String permission, boolean allowed) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        if (allowed) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
        // delivered as the system does (the activity takes one request at a time until then)
        Intent result = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[] {allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, result));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment permissionPage(Activity screen) {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.rl_permission_container);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(100);
        }
    }
}
