/*
 * Drives the Audio Sync page against a speaker found through the upnp.search.hosts property and
 * checks what the speaker records. Each test starts its speaker, points discovery at it, opens the
 * page from the settings menu and taps its buttons. It then polls the speaker with waitFor while
 * pumping the main looper. The @After method stops the speakers and clears the property before the
 * next test.
 */
package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.view.dlg.SettingsMenu;
import com.galsaza.view.pagesdevcenter.sync_audio_settings.SyncAudioActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * Audio sync (the settings menu's Audio Sync entry). Manual: a step below 0 is sent as 0, a step
 * up sets the speaker's delay. Automatic: the speaker is told to start, and the page ends on its
 * done page once the speaker reports its delay.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioSyncTest {
    /**
     * Assigned first thing in each test and walked by stop() after it.
     */
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        // Cleared so a later test's discovery does not search the hosts of speakers that are
        // already stopped.
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void manualDelayStepsAreClampedAndSent() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:set-sync:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        StandInSpeaker speaker = speakers.get(0);

        Activity page = SettingsMenu.open("Kitchen").tap("devicelist_Audio_Sync");
        assertTrue(page instanceof SyncAudioActivity);
        // Button 2 takes the manual path, which first asks the speaker for its current delay.
        page.findViewById(R.id.sync_audio_btn2).performClick();
        ShadowLooper.idleMainLooper();
        // Waiting for getSyncDelay means the page holds the speaker's starting delay of 0 before
        // any step is tapped. From 0, reduce gives -1 and add gives 1.
        waitFor(() -> speaker.received().contains("httpapi:getSyncDelay"));

        // One step down from 0 would be -1; the page must send 0 instead, and the next assertion
        // checks that -1 never went out.
        page.findViewById(R.id.manual_sync_reduce_btn).performClick();
        waitFor(() -> speaker.received().contains("httpapi:setSyncDelay:0"));
        assertFalse(speaker.received().contains("httpapi:setSyncDelay:-1"));
        page.findViewById(R.id.manual_sync_add_btn).performClick();
        // This checks the value the speaker stored rather than the command text, so the add step
        // from 0 must land as "1".
        waitFor(() -> "1".equals(speaker.info("sync_delay")));
    }

    @Test
    public void automaticSyncEndsOnTheDonePage() throws Exception {
        speakers = StandInSpeakers.start("Hall:auto-sync:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        Activity page = SettingsMenu.open("Hall").tap("devicelist_Audio_Sync");
        // Button 1 takes the automatic path.
        page.findViewById(R.id.sync_audio_btn1).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(() -> "Start".equals(speakers.get(0).info("audio_sync_auto")));
        // the page asks the speaker for its delay 10 s after it starts
        SettingsMenu.waitFor(() -> AppLauncher.texts(page.getWindow().getDecorView()).contains("devicelist_All_done_"));
    }

    /**
     * Polls a condition for up to 10000 ms. Each round runs queued main-looper tasks so posted UI
     * work happens, then sleeps 50 ms so the speaker's threads can answer. It throws
     * AssertionError("timed out") once the deadline has passed. A condition already true returns
     * before any idle.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
