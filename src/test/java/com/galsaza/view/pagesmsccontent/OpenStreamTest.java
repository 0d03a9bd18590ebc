/*
 * Opens the Open Stream page through SourceMenuRow for the speaker Kitchen, then drives its URL
 * field ved1 and button vbtn1. First the button is pressed with an empty field, and the speaker's
 * received requests must contain no CreateQueue. Then a URL is typed and the button pressed again.
 * The speaker must report play status with that uri, and must have received exactly one
 * CreateQueue request.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** The stream page, opened from the source menu for the speaker chosen: an empty URL sends nothing, a typed URL plays on it. */
@RunWith(RobolectricTestRunner.class)
public class OpenStreamTest {
    /**
     * Filled inside the test; stop() stops every speaker in it.
     */
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void typedUrlPlaysOnTheSpeaker() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        // get() waits for the search before the activity is looked up and the menu opened.
        WAApplication.appInstance.upnpService.c().search().get();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        // Chooses Kitchen in the device list, then taps the source row whose text is Open Stream.
        SourceMenuRow.open(main, "Kitchen", "Open Stream");
        FragOpenNetWorkStream page = SourceMenuRow.top(main, FragOpenNetWorkStream.class);
        EditText url = page.getView().findViewById(R.id.ved1);

        page.getView().findViewById(R.id.vbtn1).performClick(); // empty field: nothing is sent
        // The looper is idled so any request the empty press might post runs before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(speakers.get(0).received().stream().noneMatch(r -> r.contains("CreateQueue")));
        url.setText("http://127.0.0.1:59301/live/jazz.mp3");
        page.getView().findViewById(R.id.vbtn1).performClick();
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals("http://127.0.0.1:59301/live/jazz.mp3", speakers.get(0).player("uri"));
        // Exactly one request proves that the empty press queued nothing and the typed press
        // queued once.
        assertEquals(1, speakers.get(0).received().stream().filter(r -> r.contains("CreateQueue")).count());
    }

    /**
     * Polls for up to 10 seconds, running queued main-looper work between checks.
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
