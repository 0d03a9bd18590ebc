/*
 * Checks that opening a source from the main screen's menu is reported to a local
 * StatisticsServer. The test starts that server and one speaker named Den, points the app's UPnP
 * search at the speaker through the upnp.search.hosts property, and launches the app. It then
 * opens Open Stream for Den and polls the server's records for a UserBrowse event. The @After
 * method stops both servers and clears the property so later tests do not inherit it.
 */
package com.galsaza.presenter.autotrack;

import android.os.Looper;


import com.galsaza.AppLauncher;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SourceMenuRow;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.cloud.StatisticsServer;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** A source opened from the menu is reported to the statistics server as the user browsing it. */
@RunWith(RobolectricTestRunner.class)
public class UsageEventsTest {

    /**
     * Starts as an empty list so stop() can still loop over it if the test fails before
     * StandInSpeakers.start returns.
     */
    private List<StandInSpeaker> speakers = new ArrayList<>();
    private final StatisticsServer stats = new StatisticsServer();

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        stats.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void openingASourceIsReported() throws Exception {
        stats.start();
        speakers = StandInSpeakers.start("Den:usage-den:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));

        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        // A fresh search is sent once the app is up, so Den can be listed even if the search made
        // at start ran before the speaker answered.
        WAApplication.appInstance.upnpService.c().search();
        // launch() returns the screen shown, which on a first run is the guide, so the main screen
        // is taken from the started activities; get() fails the test if none was started.
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        SourceMenuRow.open(main, "Den", "Open Stream");
        waitFor(() -> {
            for (JsonObject record : stats.records()) {
                // Matching on the whole serialized record finds the source pair wherever it sits,
                // including inside a nested object.
                if ("UserBrowse".equals(record.get("event").getAsString())
                        && record.toString().contains("\"source\":\"OpenStream\"")) return true;
            }
            return false;
        });
    }

    /**
     * Each pass first advances the main looper by 250 ms so posted UI work runs, then checks; a
     * condition that turns true on the last pass still passes. The 50 ms sleep gives the network
     * threads real time, with a 15 s wall-clock limit.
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
