/*
 * Runs the alarm-music path with a NapsterService and one speaker from StandInSpeakers, starting
 * from the launcher and opening the Kitchen speaker's alarms through AlarmPages. The test walks
 * the visible fragments: the alarm list, then the alarm setting page (vmore), then the music
 * source list, where the row showing Rhapsody is tapped. That tap starts AlarmMusicSelectActivity,
 * which launcher.follow picks up; there the test signs in and presses play on the main page until
 * the picker finishes. The alarm is then saved from the kept setting fragment, and the speaker's
 * stored alarm and its queue are read back. top and waitFor both run the main looper so that
 * queued UI work runs before each check.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.alarm.AlarmPages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.napster.NapsterService;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * An alarm that plays Napster: the alarm's music menu offers Napster (the speaker supports it), its
 * login page opens in the alarm music host, the speaker signs in, and the top tracks picked on the
 * main page become the alarm's music, saved on the speaker. The app starts from its launcher and
 * the alarm page opens as the settings menu's row does (AlarmPages).
 */
@RunWith(RobolectricTestRunner.class)
public class NapsterAlarmTest {
    private List<StandInSpeaker> speakers;
    /**
     * Started inside the test and stopped in stop, which runs even when the test fails.
     */
    private final NapsterService napster = new NapsterService();

    @After
    public void stop() {
        // speakers stays null if the test fails before they start, hence the guard.
        if (speakers != null) for (StandInSpeaker s : speakers) s.stop();
        napster.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void napsterTopTracksWakeTheSpeaker() throws Exception {
        napster.start();
        speakers = StandInSpeakers.start("Kitchen:test-napster-alarm:0");
        StandInSpeaker kitchen = speakers.get(0);
        kitchen.setInfo("streams_all", String.valueOf(1 << 23));   // Napster's service bit
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        // Set before the launcher starts the app.
        FragRhapsodyBase.setRhapsodyMode(true);
        AppLauncher launcher = new AppLauncher();
        FragmentActivity alarms = AlarmPages.openAlarms(launcher, "Kitchen");
        // The alarm page counts as ready once the speaker has been asked for its alarm list.
        waitFor(() -> kitchen.received().contains("upnp:RenderingControl/GetAlarmList"));
        top(alarms).getView().findViewById(R.id.vmore).performClick();
        idle();
        // Kept because the alarm is saved later from this same setting page, after the picker
        // activity has finished.
        Fragment setting = top(alarms);
        setting.getView().findViewById(R.id.relative_music).performClick();
        idle();
        ListView sources = top(alarms).getView().findViewById(R.id.frg_ttmusic_listview);
        // Stays -1 unless a row shows Rhapsody; when several rows match, the last one wins.
        int napsterRow = -1;
        for (int i = 0; i < sources.getAdapter().getCount(); i++) {
            if (AppLauncher.texts(sources.getAdapter().getView(i, null, sources)).contains("Rhapsody")) napsterRow = i;
        }
        assertTrue(napsterRow >= 0);
        // An item click with a freshly built row view, with the position and the id both set to
        // the row index.
        sources.performItemClick(sources.getAdapter().getView(napsterRow, null, sources), napsterRow, napsterRow);
        // The picker is a new activity, so the test waits for its start intent before following
        // it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        FragmentActivity picker = (FragmentActivity) launcher.follow();
        assertTrue(picker instanceof AlarmMusicSelectActivity);
        View login = top(picker).getView();
        ((EditText) login.findViewById(R.id.et_username)).setText("listener");
        ((EditText) login.findViewById(R.id.et_passwd)).setText("secret");
        login.findViewById(R.id.vconfirm).performClick();
        waitFor(() -> top(picker) instanceof FragRhapsodyMainContent);
        View page = top(picker).getView();
        // the page picks the top tracks once it has them
        waitFor(() -> {
            // Clicked on every poll because play has no effect until the tracks arrive; the picker
            // finishing shows that a choice was made.
            page.findViewById(R.id.listener_network_play).performClick();
            return picker.isFinishing();
        });

        setting.getView().findViewById(R.id.vmore).performClick();
        // Waits until the speaker holds an alarm stored under clock_1.
        waitFor(() -> kitchen.alarms().containsKey("clock_1"));
        Map<String, String> alarm = kitchen.alarms().get("clock_1");
        // The alarm's Context names the speaker queue that holds the chosen tracks.
        String queue = kitchen.queue(alarm.get("Context"));
        // The queue must point at the service's top-tracks endpoint and carry the signed-in user
        // name.
        assertTrue(queue, queue != null && queue.contains(napster.getBaseUrl() + "v2.2/tracks/top") && queue.contains("<UserName>listener</UserName>"));
    }

    private static Fragment top(FragmentActivity activity) {
        idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Walks from the newest fragment backwards and returns the first visible one, or null if
        // none is visible.
        for (int i = fragments.size() - 1; i >= 0; i--) if (fragments.get(i).isVisible()) return fragments.get(i);
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 15-second deadline in real time. Each round idles the main looper for 50 ms of its
        // clock, then sleeps 50 ms of real time so that replies arriving on other threads can
        // land.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
