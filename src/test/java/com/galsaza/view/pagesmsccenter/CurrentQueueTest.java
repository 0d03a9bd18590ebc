/*
 * Checks that the play view's song-list button opens a page listing the speaker's current queue,
 * and that tapping a row plays that track. The test starts one speaker holding two USB tracks,
 * resets the play-view statics, launches the app and waits for the speaker in the
 * FragMenuContentRT device list. It picks the speaker, starts the USB queue, then draws frames
 * until the song-list button exists. After clicking it, the test follows the new activity, waits
 * for two adapter items, lays the list out, checks the titles in order and taps the second row.
 * All waiting goes through waitFor, which advances the main looper's clock before each check.
 */
package com.galsaza.view.pagesmsccenter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.PlayService;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** The play view's song-list button lists the speaker's current queue; a tapped track plays from it. */
@RunWith(RobolectricTestRunner.class)
public class CurrentQueueTest {

    private List<StandInSpeaker> speakers = new ArrayList<>();

    @After
    public void stopSpeakers() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void listsTheQueueAndPlaysTheTappedTrack() throws Exception {
        speakers = StandInSpeakers.start("Den:cq-den:0");
        StandInSpeaker speaker = speakers.get(0);
        speaker.insertUsbDisk("Jazz/So What.mp3", "Jazz/Blue in Green.mp3");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        // These statics outlive a single test in the same JVM. Clearing them makes the new main
        // screen build the play view's views again.
        FragMenuContentCT.rootView4 = null;
        FragMenuContentCT.panelCollapsed = true;

        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        // The search is not awaited here; the waitFor on the device list's texts covers discovery.
        WAApplication.appInstance.upnpService.c().search();
        // launcher.started holds the activities the launch started, and the main screen is the
        // first of type MusicContentPagersActivity.
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        ListView devices = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragMenuContentRT).findFirst().get().getView().findViewById(R.id.vlist);
        waitFor(() -> AppLauncher.texts(devices).contains("Den"));
        // Den is the only speaker, so position 0 is its row.
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        PlayService.playQueue("USBDiskQueue", 0); // as the USB disk page plays its first track
        waitFor(() -> "USBDiskQueue".equals(speaker.currentQueue()));

        View playView = main.findViewById(R.id.vplayctrl);
        // The song-list button turns up only after the screen has been drawn, so each poll draws a
        // frame before looking.
        waitFor(() -> { frame(main); return playView.findViewById(R.id.vsong_list) != null; });
        playView.findViewById(R.id.vsong_list).performClick();
        Activity queue = launcher.follow();
        ListView tracks = queue.findViewById(R.id.vlist);
        waitFor(() -> tracks.getAdapter().getCount() == 2);
        // Without a measure and layout the ListView has no children, and titles would return an
        // empty list.
        tracks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tracks.layout(0, 0, 1080, 1920);
        assertEquals(List.of("So What", "Blue in Green"), titles(tracks));
        // Child 1 is "Blue in Green", as the order checked just above shows.
        tracks.getChildAt(1).performClick();
        waitFor(() -> "file:///Jazz/Blue in Green.mp3".equals(speaker.player("uri")));
    }

    /**
     * Takes the first text of each child row, so it covers only rows that are laid out, not every
     * adapter item.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(AppLauncher.texts(list.getChildAt(i)).get(0));
        }
        return titles;
    }

    /**
     * Draws the decor view into a bitmap of at least 1×1, because Bitmap.createBitmap rejects a
     * zero width or height, which an unlaid window has.
     */
    private static void frame(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Advances the main looper by 250 ms of virtual time before every check, including the first.
     * It gives up after 15 seconds of wall time and sleeps 50 ms between rounds so background
     * threads can run.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
