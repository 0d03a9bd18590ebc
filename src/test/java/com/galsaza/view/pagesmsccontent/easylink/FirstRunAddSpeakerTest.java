/*
 * Runs the first-run guide under Robolectric in three ways. On Wi-Fi, the start button on the
 * guide's last page opens LinkDeviceAddActivity at the device search. After the guide is recreated
 * on its last page, the start button is still shown. With no active network, the wizard opens the
 * page asking to turn on Wi-Fi, and its button starts the Wi-Fi settings. Each test builds its own
 * network state through shadows before launching through AppLauncher.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.Splash2Activity;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.FragBLELink3NoWiFi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FirstRunAddSpeakerTest {

    @Test
    public void theGuidesStartButtonOpensTheAddSpeakerFlow() {
        // the phone is on Wi-Fi
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network is the state under which the flow is expected to open at the
        // search rather than at the no-Wi-Fi page.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setDhcpInfo(new DhcpInfo());
        AppLauncher launcher = new AppLauncher();
        Activity guide = launcher.launch();
        ViewPager pager = guide.findViewById(R.id.viewpager_img);
        // Jumps straight to the last page without scrolling; the idle after it lets the page
        // change settle before the button is looked for.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();

        View start = null;
        // Searched among the window's touchable views and kept only when visible, so a start
        // button that isn't on screen is not pressed.
        for (View v : guide.getWindow().getDecorView().getTouchables()) {
            if (v.getId() == R.id.btn_start && v.getVisibility() == View.VISIBLE) start = v;
        }
        start.performClick();

        // follow() hands back the activity that the click started.
        Activity shown = launcher.follow();
        assertEquals(LinkDeviceAddActivity.class, shown.getClass());
        // on Wi-Fi the flow opens at the device search
        assertEquals("home oncreated", shown.getIntent().getStringExtra("LinkLoader"));
        // the search page searches until it goes: closed here, so its search doesn't run on into the next test
        LinkDeviceAddActivity link = (LinkDeviceAddActivity) shown;
        // commitNow removes the search page at once rather than on a later looper pass.
        link.getSupportFragmentManager().beginTransaction()
                .remove(link.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame)).commitNow();
        // a set-up page that ends closes the flow by its class, though none asked for the stack before
        ActivityStack.getInstance().finishActivity(LinkDeviceAddActivity.class);
        // finishActivity by class reaches this activity, so it is finishing afterwards.
        assertTrue(link.isFinishing());
    }

    @Test
    public void theGuidesLastPageKeepsItsStartButtonWhenTheScreenTurns() {
        // Only the launched guide's intent is reused, to build a second guide whose controller can
        // recreate it.
        Intent showGuide = new AppLauncher().launch().getIntent();
        ActivityController<Splash2Activity> controller = Robolectric.buildActivity(Splash2Activity.class, showGuide).setup();
        ViewPager pager = controller.get().findViewById(R.id.viewpager_img);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        Activity guide = controller.recreate().get();   // the screen turns on the last page
        shadowOf(Looper.getMainLooper()).idle();

        boolean start = false;
        for (View v : guide.getWindow().getDecorView().getTouchables()) {
            if (v.getId() == R.id.btn_start && v.getVisibility() == View.VISIBLE) start = true;
        }
        assertTrue(start);
    }

    @Test
    public void withoutWiFiTheFlowAsksToTurnItOn() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // No active network at all stands for Wi-Fi being off.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppLauncher launcher = new AppLauncher();
        Activity guide = launcher.launch();
        LinkDeviceAddActivity link = Guide.start(launcher, guide);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(link.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame) instanceof FragBLELink3NoWiFi);
        assertTrue(AppLauncher.texts(link.findViewById(R.id.vlink_add_frame)).contains("adddevice_Please_turn_on_Wi_Fi"));
        link.findViewById(R.id.btn_settings).performClick();
        // The settings button must start an intent whose action is the Wi-Fi settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
