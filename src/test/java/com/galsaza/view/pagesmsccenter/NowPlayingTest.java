/*
 * Tests the play view against speakers that were set playing through their HTTP API before the app
 * starts, so the app discovers them already in play. One test picks a single speaker, waits for
 * its song to appear, pauses it with the play button, then has the speaker switch songs and waits
 * for the play view to follow. The other test starts two speakers with different songs, picks one
 * and then, after reopening the device list from the play view's title, picks the other, checking
 * that both the name and the song change each time. launch, deviceList, pick, frame and waitFor
 * are shared by both tests. The @After method stops the speakers and clears the search-hosts
 * property.
 */
package com.galsaza.view.pagesmsccenter;

import static org.junit.Assert.assertTrue;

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
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.http.DataService;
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

/** The speaker chosen in the device list: the now-playing screen shows its song, its pause button pauses it, and it follows what
 * the speaker plays. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

    /**
     * The URLs serve both as the play command's argument and as the text expected in the play
     * view, which shows the URL itself.
     */
    private static final String SONG = "http://media.test/Night_Train.mp3";
    private static final String OTHER_SONG = "http://media.test/Sea_Wall.mp3";
    private List<StandInSpeaker> speakers = new ArrayList<>();

    @After
    public void stopSpeakers() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void showsTheChosenSpeakersSongAndPausesIt() throws Exception {
        speakers = StandInSpeakers.start("Attic:np-attic:0");
        StandInSpeaker speaker = speakers.get(0);
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        DataService.get("http://" + speaker.getAddress() + "/httpapi.asp?command=setPlayerCmd:play:" + SONG);
        MusicContentPagersActivity main = launch();
        ListView list = deviceList(main);
        waitFor(() -> AppLauncher.texts(list).contains("Attic"));
        // Picking only after the app's own record of the speaker shows PLAYING means the play view
        // opens on a speaker that is known to be playing SONG.
        waitFor(() -> "PLAYING".equals(DeviceManager.getInstance().getDeviceByUuid("np-attic").devInfoExt.getDlnaPlayStatus()));
        pick(list, "Attic");

        View playView = main.findViewById(R.id.vplayctrl);
        waitFor(() -> { frame(main); return AppLauncher.texts(playView).contains(SONG); });
        playView.findViewById(R.id.vsong_play).performClick();
        waitFor(() -> "pause".equals(speaker.player("status")));

        // another phone plays something else on it: the play view follows the speaker
        DataService.get("http://" + speaker.getAddress() + "/httpapi.asp?command=setPlayerCmd:play:" + OTHER_SONG);
        waitFor(() -> { frame(main); return AppLauncher.texts(playView).contains(OTHER_SONG); });
    }

    @Test
    public void pickingAnotherSpeakerShowsItsNameAndSong() throws Exception {
        // Two speakers give the second pick somewhere to switch to; each is set playing its own
        // song below.
        speakers = StandInSpeakers.start("Rose Court:np-rose:0", "Fern Gully:np-fern:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        DataService.get("http://" + speakers.get(0).getAddress() + "/httpapi.asp?command=setPlayerCmd:play:" + SONG);
        DataService.get("http://" + speakers.get(1).getAddress() + "/httpapi.asp?command=setPlayerCmd:play:" + OTHER_SONG);
        MusicContentPagersActivity main = launch();
        ListView list = deviceList(main);
        waitFor(() -> AppLauncher.texts(list).containsAll(List.of("Rose Court", "Fern Gully")));
        pick(list, "Rose Court");
        View playView = main.findViewById(R.id.vplayctrl);
        waitFor(() -> { frame(main); return AppLauncher.texts(playView).containsAll(List.of("Rose Court", SONG)); });

        // the play view's title opens the device list; the other speaker picked there is shown at once
        playView.findViewById(R.id.vtitle).performClick();
        // The same ListView is picked from again; it belongs to the device-list fragment, which
        // the title click has brought back.
        pick(list, "Fern Gully");
        waitFor(() -> { frame(main); return AppLauncher.texts(playView).containsAll(List.of("Fern Gully", OTHER_SONG)); });
    }

    /** Starts the app and searches; the play view page keeps its views in statics: a new main screen builds them again. */
    private static MusicContentPagersActivity launch() {
        // The play view page keeps its views in these statics across tests. Resetting them before
        // each launch makes the new main screen build them again.
        FragMenuContentCT.rootView4 = null;
        FragMenuContentCT.panelCollapsed = true;
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        // Not awaited: every caller waits on the device list's texts afterwards.
        WAApplication.appInstance.upnpService.c().search();
        return (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
    }

    /**
     * The device list page's own list is the vlist inside the first FragMenuContentRT fragment.
     */
    private static ListView deviceList(MusicContentPagersActivity main) {
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragMenuContentRT).findFirst().get().getView().findViewById(R.id.vlist);
    }

    /**
     * Scans only laid-out rows and clicks each one whose name matches. No match clicks nothing and
     * does not fail; the caller's next waitFor times out instead.
     */
    private static void pick(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The comparison is exact, not trimmed, so a row whose name carries leading spaces
            // does not match.
            if (name.equals(((TextView) row.findViewById(R.id.device_name)).getText().toString())) {
                list.performItemClick(row, i, 0);
            }
        }
    }

    /** Draws the screen once, as the display does each frame: the pager and the panel slide on frames. */
    private static void frame(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // Sizes are clamped to at least 1 because Bitmap.createBitmap rejects a zero width or
        // height.
        screen.draw(new Canvas(Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888)));
    }

    /** The play view refreshes on a delayed post: the main looper's clock moves on while waiting. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Moves the looper's clock 250 ms before each check, so a delayed refresh can fire
            // even on the first round.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
