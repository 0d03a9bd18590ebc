/*
 * Checks the current-queue page that sits in the main screen's content frame. The SourceMenu
 * helper runs the app and its speakers, and a StatisticsServer collects the usage records. The
 * test starts the USB disk queue on the first speaker, waits for the page's list to hold both
 * tracks, lays the list out and taps the row whose texts include "Blue in Green". It then waits
 * for the speaker to play that file and for a "source_user" record whose JSON names USBDiskQueue
 * as the source. The @After method stops both the app and the statistics server.
 */
package com.galsaza.view.pagesmsccontent;

import android.view.View;
import android.widget.ListView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.service.PlayService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.StatisticsServer;
import standin.speaker.StandInSpeaker;

/**
 * The main screen's current-queue page (in its content frame from the start) lists the speaker's queue; a tapped track plays, and
 * the usage record names the queue's source.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentQueuePageTest {

    private final SourceMenu app = new SourceMenu();
    private final StatisticsServer stats = new StatisticsServer();

    @After
    public void stop() {
        app.stop();
        stats.stop();
    }

    @Test
    public void tappedTrackPlaysFromTheQueue() throws Exception {
        stats.start();
        app.start();
        StandInSpeaker speaker = app.speakers.get(0);
        speaker.insertUsbDisk("Jazz/So What.mp3", "Jazz/Blue in Green.mp3");
        PlayService.playQueue("USBDiskQueue", 0); // as the USB disk page plays its first track
        SourceMenu.waitFor(() -> "USBDiskQueue".equals(speaker.currentQueue()));

        ListView tracks = app.top(FragMenuContentPlaceHolder.class).getView().findViewById(R.id.vlist);
        // The adapter can still be null while the page is being set up, hence the check before
        // getCount.
        SourceMenu.waitFor(() -> tracks.getAdapter() != null && tracks.getAdapter().getCount() == 2);
        tracks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tracks.layout(0, 0, 1080, 1920);
        // The row is found by its text rather than by position, so the test does not depend on the
        // row order.
        for (int i = 0; i < tracks.getChildCount(); i++) {
            if (AppLauncher.texts(tracks.getChildAt(i)).contains("Blue in Green")) tracks.getChildAt(i).performClick();
        }
        SourceMenu.waitFor(() -> "file:///Jazz/Blue in Green.mp3".equals(speaker.player("uri")));
        // A record matches when its event field is "source_user" and its serialized JSON contains
        // the exact source pair, not just the word USBDiskQueue anywhere.
        SourceMenu.waitFor(() -> stats.records().stream().anyMatch(r -> "source_user".equals(r.get("event").getAsString())
                && r.toString().contains("\"source\":\"USBDiskQueue\"")));
    }
}
