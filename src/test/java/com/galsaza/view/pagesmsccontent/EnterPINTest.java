package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The access-PIN page, opened for the current speaker (nothing in the tree opens it): a wrong PIN
 * gets no token and the page closes; four digits enable its button, and the PIN it sends
 * (encrypted under the speaker's uuid) is taken by the speaker, whose token is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterPINTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void theSpeakerTakesThePinAndGivesAToken() throws Exception {
        // The speaker's uuid is uuid-shaped, because the PIN the page sends is encrypted under it.
        speakers = StandInSpeakers.start("Hall:FF31F09E-0000-4000-8000-00000000a1b2:0");
        speakers.get(0).setInfo("access_pin", "4821");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        Activity main = launcher.launch();
        WAApplication app = WAApplication.appInstance;
        // The search's future is awaited, but registration in DeviceManager is still polled.
        app.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("FF31F09E-0000-4000-8000-00000000a1b2") != null);
        DeviceItem device = DeviceManager.getInstance().getDeviceByUuid("FF31F09E-0000-4000-8000-00000000a1b2");
        // The page works on the app's current device, which is set directly here instead of being
        // picked in the list.
        app.currentDevice = device;

        main.startActivity(new Intent(main, EnterPINActivity.class));
        Activity wrong = launcher.follow();
        ((EditText) wrong.findViewById(R.id.edit_pin)).setText("4820");
        wrong.findViewById(R.id.button).performClick();
        waitFor(wrong::isFinishing);
        // Both the app's flag and the speaker's missing token show the wrong PIN was refused.
        assertFalse(device.checkAccessPin);
        assertNull(speakers.get(0).info("access_token"));

        main.startActivity(new Intent(main, EnterPINActivity.class));
        Activity page = launcher.follow();
        assertTrue(page instanceof EnterPINActivity);
        EditText pin = page.findViewById(R.id.edit_pin);
        pin.setText("482");
        assertFalse(page.findViewById(R.id.button).isEnabled());
        pin.setText("4821");
        page.findViewById(R.id.button).performClick();

        waitFor(page::isFinishing);
        String token = speakers.get(0).info("access_token");
        assertTrue(token != null && !token.isEmpty());
        assertTrue(device.checkAccessPin);
        // The token the speaker handed out must be the one stored under the device's uuid in the
        // "device_access_token" preferences.
        assertEquals(token, app.getSharedPreferences("device_access_token", Context.MODE_PRIVATE)
                .getString("FF31F09E-0000-4000-8000-00000000a1b2", null));
    }

    /**
     * Bounded by a count rather than a clock: 300 rounds, each draining the main looper and
     * sleeping 50 ms, so at least 15 seconds in all. The check comes right after each drain.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
