/*
 * Drives the Bluetooth setup flow under Robolectric with no speaker reachable, from the failed
 * search, through the yes/no question pages, to the feedback form. The test sets up the Wi-Fi and
 * Bluetooth shadows and the AppConfig flags. It then steps through the pages with answer(), which
 * clicks a button on the fragment in the frame and waits until page() returns a different
 * fragment. waitFor advances the main looper in 100 ms slices, so timers and posted work run. The
 * LogUploadServer field receives the sent form, and the @After method stops it and resets the
 * static flags and system properties the test changed.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import static org.junit.Assert.assertEquals;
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
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragBLELink3Base;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragBLELink3PowerOn;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragBLELink3SearchBLE;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FraghomewerksFeedback;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.Fraghomewerkstep1;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui.GetControlFailTips;

import config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.cloud.LogUploadServer;

/** The Bluetooth scan finds no speaker: the question pages lead to the contact form, which needs a name, and send the answers. */
@RunWith(RobolectricTestRunner.class)
public class TroubleshootingQuestionsTest {

    /**
     * Receives the tickets that the feedback form sends; the test starts it and reads what arrived
     * through tickets().
     */
    private final LogUploadServer service = new LogUploadServer();

    @After
    public void stop() {
        // Runs after the test, so the next test starts with the server stopped.
        service.stop();
        // System properties persist across tests in the same JVM, so both are cleared here.
        System.clearProperty("upnp.search.hosts");
        System.clearProperty("log.upload.url");
        // The AppConfig fields are static; without these resets, the Bluetooth link and
        // question-page flow would stay on for later tests.
        AppConfig.useBleLink3 = false;
        AppConfig.useFaqSetupFlow = false;
        AppConfig.feedbackEnabled = false;
    }

    @Test
    public void theAnswersAndContactReachTheSupportService() throws Exception {
        // a product set up over Bluetooth, with the question pages; no speaker in reach
        AppConfig.useBleLink3 = true;
        AppConfig.useFaqSetupFlow = true;
        AppConfig.feedbackEnabled = true;
        FragBLELink3Base.linkHelper = null; // as in a fresh process (the help pages of an earlier test set it)
        // Started before the app launches, so the server is listening by the time the form is
        // sent.
        service.start();
        // Limits the device search to one local address on port 1, where nothing answers, so the
        // search finds no speaker.
        System.setProperty("upnp.search.hosts", "127.0.0.1:1");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Makes the active network a connected Wi-Fi network, with the SSID Loft-Net set on the
        // WifiManager below.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wm = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Loft-Net");
        shadowOf(wm).setConnectionInfo(info);
        shadowOf(wm).setDhcpInfo(new DhcpInfo());
        // BLE support, an enabled adapter and fine location permission are the conditions an
        // Android BLE scan checks before it starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        AppLauncher launcher = new AppLauncher();
        Activity guide = launcher.launch();
        // Guide.start walks from the launched activity into the device-add activity, whose
        // vlink_add_frame hosts each setup page.
        LinkDeviceAddActivity link = Guide.start(launcher, guide);
        // From here on, frame callbacks follow the main looper's clock, which waitFor and idleFor
        // advance.
        ShadowChoreographer.setPaused(true);
        // the search finds nothing and turns to its tips; their Next goes back to it, and Add Device
        waitFor(() -> page(link) instanceof GetControlFailTips);
        answer(link, R.id.btn_next);
        // The button belongs to the activity, not to a page, and only becomes visible after the
        // return to the search, so its visibility is polled.
        View add = link.findViewById(R.id.btn_dev_add);
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        waitFor(() -> page(link) instanceof FragBLELink3PowerOn);
        // Power-on's Next, then the tips page's action button, each wait for a new page; together
        // they bring up the BLE search page.
        answer(link, R.id.btn_next);
        answer(link, R.id.btn_tips_action);
        assertTrue(page(link) instanceof FragBLELink3SearchBLE);

        // the scan's 15 s pass with nothing found: its other way opens the questions
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // The 16 s idled above is one second past the scan's 15 s window, so the timeout has run
        // and the alternative button opens the first question page.
        answer(link, R.id.btn_alternative);
        assertTrue(page(link) instanceof Fraghomewerkstep1);
        // vbtn1 answers yes; each answer waits for the next page to replace the current one.
        for (int step = 1; step <= 3; step++) answer(link, R.id.vbtn1); // yes, yes, yes
        answer(link, R.id.vtv2); // no: the indicator isn't on
        assertTrue(page(link) instanceof FraghomewerksFeedback);

        // no name: refused with its message, nothing sent
        page(link).getView().findViewById(R.id.vbtn1).performClick();
        // Idling runs the click's posted work, so the refusal dialog exists before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppLauncher.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please enter a valid name."));
        // No ticket means the refusal happened before any upload.
        assertEquals(0, service.tickets().size());

        View form = page(link).getView();
        ((EditText) form.findViewById(R.id.ed_name)).setText("Sam");
        ((EditText) form.findViewById(R.id.ed_email)).setText("sam@example.com");
        ((EditText) form.findViewById(R.id.ed_phone)).setText("555-0100");
        // rb2 is chosen before vbtn1 submits the form; the upload is then awaited by polling the
        // ticket count.
        form.findViewById(R.id.rb2).performClick();
        form.findViewById(R.id.vbtn1).performClick();
        waitFor(() -> service.tickets().size() == 1);
        // The answers and the contact details arrive together in the ticket's desc field; the
        // check looks for the no answer given above and for the name and email entered.
        String desc = service.tickets().get(0).fields.get("desc");
        assertTrue(desc, desc.contains("<b>No</b>") && desc.contains("Name:Sam") && desc.contains("Email:sam@example.com"));
        // The activity finishing marks the end of the flow once the ticket is sent.
        waitFor(link::isFinishing);
    }

    /** Taps a button of the page shown and waits for the next page. */
    private static void answer(LinkDeviceAddActivity link, int button) throws Exception {
        // The shown fragment is kept so the wait can compare identities: a click that leaves the
        // same fragment in place times out after 40 s.
        Fragment shown = page(link);
        shown.getView().findViewById(button).performClick();
        waitFor(() -> page(link) != shown);
    }

    private static Fragment page(LinkDeviceAddActivity link) {
        // Every setup page goes into vlink_add_frame, so the fragment there is the page on screen,
        // or null if there is none.
        return link.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 40 s limit is wall-clock time, separate from the looper clock, which moves 100 ms on
        // each pass.
        long end = System.currentTimeMillis() + 40000;
        while (true) {
            // Each pass advances the looper before the condition is tested, so delayed posts such
            // as the scan timeout keep moving; the 50 ms sleep gives background threads time to
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
