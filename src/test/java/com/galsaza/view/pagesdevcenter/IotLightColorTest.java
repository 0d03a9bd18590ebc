package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galsaza.R;
import com.galsaza.view.dlg.SettingsMenu;
import com.galsaza.view.pagesmsccontent.ContainerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import config.AppConfig;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The IoT light page (the settings menu's light entry, for a speaker that reports a light where the
 * brand has IoT): a touch outside the colour disc sends nothing, a touch on it sets the light's colour.
 */
@RunWith(RobolectricTestRunner.class)
public class IotLightColorTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
        AppConfig.iotSupported = false;
    }

    @Test
    public void touchOnTheDiscSetsTheColour() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:set-iot:0");
        System.setProperty("upnp.search.hosts", speakers.get(0).getAddress());
        StandInSpeaker speaker = speakers.get(0);
        speaker.setInfo("lbc_support", "1"); // it reports a light the app can colour
        AppConfig.iotSupported = true; // the brand's IoT flag: the menu then lists the light's entry

        Activity page = SettingsMenu.open("Kitchen").tap("setting_Light_mode");
        assertTrue(page instanceof ContainerActivity);
        ShadowLooper.idleMainLooper();
        View disc = page.findViewById(R.id.vimg_color);
        disc.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(300);
        assertNull(speaker.mcu("LC"));

        float r = Math.min(disc.getWidth(), disc.getHeight()) / 2f;
        disc.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                disc.getWidth() / 2f + r * 0.99f, disc.getHeight() / 2f, 0));
        waitFor(() -> speaker.mcu("LC") != null);
        assertEquals("FF0", speaker.mcu("LC").substring(0, 3));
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
