package com.galsaza.view.pagesdevconfig.alexa_alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.view.alarm.AlarmPages;
import com.galsaza.view.pagesdevconfig.alarm.util.AlarmPresetStore;
import com.galsaza.view.pagesdevconfig.alexa_alarm.view.FragAlarmSourceList;
import com.galsaza.view.pagesdevconfig.alexa_alarm.view.FragAlarmSpotify;
import com.galsaza.view.pagesdevconfig.alexa_alarm.view.FragAlexaAlarmsHome;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The speaker's voice-assistant alarms: listed only once they have a sound source; Spotify chosen
 * in the source list, one of the speaker's Spotify presets becomes that source, and the alarm page
 * then lists the speaker's alarm. The speaker is chosen in the device list after the launcher; the
 * pages go into the main screen (nothing in the tree opens the
 * alarm page, and it hides its own add button, so the source list is opened as that button does).
 */
@RunWith(RobolectricTestRunner.class)
public class AlexaAlarmsTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        // Each test must set speakers, even to an empty list as the third test does, or this loop
        // fails on null.
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void aSpotifyPresetBecomesTheAlarmsSource() throws Exception {
        speakers = StandInSpeakers.start("Bedroom:test-alexa-alarms:0");
        StandInSpeaker bedroom = speakers.get(0);
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        // Seeds one alarm at 07:30:00 on the speaker before the app sees it; it has no sound
        // source yet.
        post(bedroom, "/upnp/RenderingControl/SetAlarm", "AlarmName=clock_1&Time=" + URLEncoder.encode("07:30:00", "UTF-8"));
        // Two presets: the first is TuneIn with no URL, the second a Spotify playlist, so the
        // Spotify page is expected to list just the one row, Morning Mix.
        post(bedroom, "/upnp/PlayQueue/SetKeyMapping", "QueueContext=" + URLEncoder.encode("<KeyList><KeyNum>2</KeyNum>"
                + "<Key1><Name>Evening News</Name><Source>TuneIn</Source></Key1>"
                + "<Key2><Name>Morning Mix</Name><Url>spotify:playlist:1</Url><Source>Spotify</Source></Key2></KeyList>", "UTF-8"));

        MusicContentPagersActivity main = AlarmPages.chooseSpeaker(new AppLauncher(), "Bedroom");

        FragmentNavigator.replaceFragment(main, R.id.vfrag, new FragAlexaAlarmsHome(), false);
        // The alarm list is only checked after the page has queried the speaker's queue; the
        // seeded alarm has no source, so no row is shown.
        waitFor(() -> bedroom.received().contains("upnp:PlayQueue/BrowseQueue"));
        assertEquals(0, list(top(main)).getAdapter().getItemCount());

        FragmentNavigator.replaceFragment(main, R.id.vfrag, new FragAlarmSourceList(), true);
        ShadowLooper.idleMainLooper();
        tapRow(top(main), 0);   // Spotify
        Fragment spotify = top(main);
        assertTrue(spotify instanceof FragAlarmSpotify);
        waitFor(() -> list(spotify).getAdapter().getItemCount() == 1);
        assertEquals("Morning Mix", rowText(spotify, 0));
        tapRow(spotify, 0);
        waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        // The choice reaches the speaker as a preset name in its ActionQueue.
        assertTrue(bedroom.queue("ActionQueue").contains("<PresetName>Morning Mix</PresetName>"));

        // Two steps back pop the Spotify page and then the source list, leaving the alarm page,
        // which reloads and now lists the alarm with two spaces between time and source.
        FragmentNavigator.goBack(main);
        FragmentNavigator.goBack(main);
        waitFor(() -> top(main) instanceof FragAlexaAlarmsHome && list(top(main)).getAdapter().getItemCount() == 1);
        assertEquals("07:30:00  Spotify", rowText(top(main), 0));
    }

    @Test
    public void theFirstSpotifyPresetChosenIsChecked() throws Exception {
        speakers = StandInSpeakers.start("Bedroom:test-alexa-check:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        post(speakers.get(0), "/upnp/PlayQueue/SetKeyMapping", "QueueContext=" + URLEncoder.encode("<KeyList><KeyNum>1</KeyNum>"
                + "<Key1><Name>Morning Mix</Name><Url>spotify:playlist:1</Url><Source>Spotify</Source></Key1></KeyList>", "UTF-8"));
        // The store's name is a static field, so it is reset here rather than left to a choice
        // made by an earlier test in the same process.
        AlarmPresetStore.Name = "";   // no preset chosen yet
        MusicContentPagersActivity main = AlarmPages.chooseSpeaker(new AppLauncher(), "Bedroom");

        FragmentNavigator.replaceFragment(main, R.id.vfrag, new FragAlarmSourceList(), true);
        ShadowLooper.idleMainLooper();
        tapRow(top(main), 0);   // Spotify
        Fragment spotify = top(main);
        waitFor(() -> list(spotify).getAdapter().getItemCount() == 1);
        // The check mark is hidden before the tap and shown after the speaker accepts it.
        assertEquals(View.GONE, row(spotify, 0).findViewById(R.id.alarm_choice_check).getVisibility());
        tapRow(spotify, 0);
        waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, row(spotify, 0).findViewById(R.id.alarm_choice_check).getVisibility());
    }

    @Test
    public void theAlarmPageOpensWithNoSpeakerChosen() throws Exception {
        speakers = List.of();
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        // The main screen is taken from the activities the launcher started, with no speaker
        // chosen in the device list.
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();

        FragmentNavigator.replaceFragment(main, R.id.vfrag, new FragAlexaAlarmsHome(), false);
        ShadowLooper.idleMainLooper();
        assertTrue(top(main) instanceof FragAlexaAlarmsHome);
    }

    /**
     * Walks the fragments from the last added back and skips any without a view or a recycle_view;
     * returns null when none qualifies.
     */
    private static Fragment top(MusicContentPagersActivity main) {
        List<Fragment> frags = main.getSupportFragmentManager().getFragments();
        for (int i = frags.size() - 1; i >= 0; i--) {
            if (frags.get(i).isVisible() && frags.get(i).getView() != null && frags.get(i).getView().findViewById(R.id.recycle_view) != null) return frags.get(i);
        }
        return null;
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.recycle_view);
    }

    private static View row(Fragment page, int position) {
        RecyclerView list = list(page);
        // Robolectric runs no layout pass on its own, so the list is measured and laid out at 1080
        // by 1920 here; without it the list has bound no view holders and the lookup below finds
        // none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(Fragment page, int position) {
        return ((TextView) row(page, position).findViewById(R.id.alarm_choice_title)).getText().toString();
    }

    private static void tapRow(Fragment page, int position) {
        row(page, position).performClick();
        // Idling runs the click's fragment transaction, so the page it opens is in place when
        // top() is next called.
        ShadowLooper.idleMainLooper();
    }

    private static void post(StandInSpeaker speaker, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + speaker.getAddress() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Unlike the other polls, this one idles the main looper before each check, so work already
     * posted is run before the condition is first read; it gives up after 10 s of wall time.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
