/*
 * Drives the alarm editor for a speaker named Kitchen from the app's launcher through AlarmPages.
 * Each test first sets streams_all on the speaker so the alarm music menu lists a source, and
 * waits for the alarm list request. It then opens a new alarm's setting page and picks that
 * source's row. The pick is made in the activity that row starts. Saving the alarm is checked on
 * the speaker itself: its clock_1 entry, plus either the queue it names or the preset slot it
 * points to. The top, row and tap helpers find the visible fragment and its list rows, measuring
 * the list themselves so rows exist without a drawn window.
 */
package com.galsaza.view.alarm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.view.pagesdevcenter.DeviceContentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.qingting.QingTingOpenApi;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * An alarm that plays a music source's pick: the alarm's music menu offers QingTing FM (the speaker
 * supports it), its pages open in the alarm music host, a channel's program picked there becomes the
 * alarm's music, and the alarm saved on the speaker plays that channel's queue. Its Spotify row opens
 * the speaker's preset page for the alarm (an empty slot refused, a Spotify preset taken). The app starts
 * from its launcher and the alarm page opens as the settings menu's row does (AlarmPages).
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmFromSourceTest {
    /**
     * Empty at first so stop() can run if a test fails before the speakers start.
     */
    private List<StandInSpeaker> speakers = new ArrayList<>();
    /**
     * Null until the QingTing test starts it, so stop() checks before stopping.
     */
    private QingTingOpenApi api;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        if (api != null) api.stop();
        System.clearProperty("upnp.search.hosts");
        // Both properties are cleared so they do not carry over to later tests in the same JVM.
        System.clearProperty("qingting.api.base");
    }

    @Test
    public void aQingTingProgramWakesTheSpeaker() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:test-alarm-source:0");
        StandInSpeaker kitchen = speakers.get(0);
        // 1 << 14 is 16384, written as that decimal string.
        kitchen.setInfo("streams_all", String.valueOf(1 << 14));   // QingTing FM's service bit
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        api = QingTingOpenApi.start(0);
        AppLauncher launcher = new AppLauncher();
        FragmentActivity alarms = AlarmPages.openAlarms(launcher, "Kitchen");
        // The editor is opened only after the speaker has logged the alarm list request, so the
        // page has loaded its alarms.
        waitFor(() -> kitchen.received().contains("upnp:RenderingControl/GetAlarmList"));
        top(alarms).getView().findViewById(R.id.vmore).performClick();
        idle();
        Fragment setting = top(alarms);
        ((PickerScrollView) setting.getView().findViewById(R.id.pickerscrlllview1)).setSelected(7);
        setting.getView().findViewById(R.id.relative_music).performClick();
        idle();
        ListView sources = top(alarms).getView().findViewById(R.id.frg_ttmusic_listview);
        // Stays -1 if no row shows the text, which fails the assertion below; the loop keeps the
        // last match.
        int qingting = -1;
        for (int i = 0; i < sources.getAdapter().getCount(); i++) {
            if (AppLauncher.texts(sources.getAdapter().getView(i, null, sources)).contains("Qingtingfm")) qingting = i;
        }
        assertTrue(qingting >= 0);
        // The row view is built fresh by the adapter rather than taken from the list, and the
        // position is passed as the id too.
        sources.performItemClick(sources.getAdapter().getView(qingting, null, sources), qingting, qingting);
        idle();

        FragmentActivity picker = (FragmentActivity) launcher.follow();
        assertTrue(picker instanceof AlarmMusicSelectActivity);
        // Waiting for this row shows the first page's data has arrived from the QingTing server.
        waitFor(() -> row(picker, "北京") != null);
        ((RadioButton) top(picker).getView().findViewById(R.id.radio_two)).setChecked(true);
        tap(picker, "有声小说");
        tap(picker, "Three Kingdoms");
        waitFor(() -> row(picker, "Three Kingdoms 2") != null);
        // The row's action button makes the pick; the picker finishing shows the pick was accepted
        // and the host closed.
        row(picker, "Three Kingdoms 2").findViewById(R.id.vrow_action).performClick();
        idle();
        assertTrue(picker.isFinishing());

        // The setting page's vmore button saves the alarm, which should appear on the speaker as
        // clock_1.
        setting.getView().findViewById(R.id.vmore).performClick();
        waitFor(() -> kitchen.alarms().containsKey("clock_1"));
        Map<String, String> alarm = kitchen.alarms().get("clock_1");
        // The alarm's Context names a queue on the speaker, which must name the Qingtingfm source
        // and hold the audio URL the server gives for 50012.
        String queue = kitchen.queue(alarm.get("Context"));
        assertTrue(queue, queue != null && queue.contains("<SourceName>Qingtingfm</SourceName>") && queue.contains(api.audioUrl(50012)));
    }

    /** The music menu's Spotify row opens the speaker's preset page for the alarm (DeviceContentActivity). */
    @Test
    public void aSpotifyPresetWakesTheSpeaker() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:test-alarm-spotify:0");
        StandInSpeaker kitchen = speakers.get(0);
        // 1 << 22 is 4194304, written as that decimal string.
        kitchen.setInfo("streams_all", String.valueOf(1 << 22));   // Spotify's service bit
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        // Stores one preset, slot 1 named Morning Mix, on the speaker through its PlayQueue
        // SetKeyMapping endpoint before the app starts, as a form field named QueueContext.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + kitchen.getAddress() + "/upnp/PlayQueue/SetKeyMapping").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("QueueContext=" + java.net.URLEncoder.encode("<KeyList><KeyNum>1</KeyNum><Key1><Name>Morning Mix</Name>"
                + "<Url>spotify:playlist:1</Url><Source>Spotify</Source></Key1></KeyList>", "UTF-8")).getBytes("UTF-8"));
        // Reading the response code sends the request, and 200 confirms the preset was taken
        // before the app reads it.
        assertTrue(c.getResponseCode() == 200);
        AppLauncher launcher = new AppLauncher();
        FragmentActivity alarms = AlarmPages.openAlarms(launcher, "Kitchen");
        waitFor(() -> kitchen.received().contains("upnp:RenderingControl/GetAlarmList"));
        top(alarms).getView().findViewById(R.id.vmore).performClick();
        idle();
        Fragment setting = top(alarms);
        setting.getView().findViewById(R.id.relative_music).performClick();
        idle();
        ListView sources = top(alarms).getView().findViewById(R.id.frg_ttmusic_listview);
        int spotify = -1;
        for (int i = 0; i < sources.getAdapter().getCount(); i++) {
            if (AppLauncher.texts(sources.getAdapter().getView(i, null, sources)).contains("Spotify")) spotify = i;
        }
        sources.performItemClick(sources.getAdapter().getView(spotify, null, sources), spotify, spotify);
        idle();

        DeviceContentActivity presets = (DeviceContentActivity) launcher.follow();
        RecyclerView list = presets.findViewById(R.id.vlist);
        // At least two items are needed so that position 1, the empty slot, exists.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        // One holder of view type 0 is bound first to position 1 and then to 0, so clicks go
        // through the adapter's own handlers without any layout.
        RecyclerView.ViewHolder slot = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(slot, 1);
        slot.itemView.performClick();   // an empty slot is refused
        // The toast must carry exactly that text, and the page must stay open.
        assertTrue("alarm_Content_is_empty__please_choose_a_valid_music".equals(ShadowToast.getTextOfLatestToast()) && !presets.isFinishing());
        list.getAdapter().bindViewHolder(slot, 0);
        slot.itemView.performClick();
        idle();
        assertTrue(presets.isFinishing());

        setting.getView().findViewById(R.id.vmore).performClick();
        waitFor(() -> kitchen.alarms().containsKey("clock_1"));
        Map<String, String> alarm = kitchen.alarms().get("clock_1");
        // The alarm must play key map slot 1, the preset stored above.
        assertTrue(alarm.toString(), "PlayKeyMap".equals(alarm.get("Method")) && "1".equals(alarm.get("Context")));
    }

    /**
     * The last visible fragment in the manager's list is taken as the page on top; null if none is
     * visible.
     */
    private static Fragment top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) if (fragments.get(i).isVisible()) return fragments.get(i);
        return null;
    }

    /**
     * The row's parent must be a ListView for the cast; getPositionForView turns the row back into
     * its adapter position for the click.
     */
    private static void tap(FragmentActivity activity, String text) throws Exception {
        waitFor(() -> row(activity, text) != null);
        View row = row(activity, text);
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    private static View row(FragmentActivity activity, String text) {
        Fragment top = top(activity);
        if (top == null || top.getView() == null) return null;
        // Null when the top page has no content_view list, which lets waitFor keep polling.
        ListView list = top.getView().findViewById(R.id.content_view);
        if (list == null) return null;
        // Measuring and laying the list out at 1080 by 4000 px makes it create rows with no
        // window; rows below 4000 px are not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppLauncher.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each pass runs due main-looper tasks before checking, and a condition true on the last pass
     * still passes, within 10 s.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
