/*
 * Runs the app's alarm pages under Robolectric against a speaker served over HTTP by
 * StandInSpeakers, then checks what that speaker stores after each tap. Each test seeds the
 * speaker through post, opens the alarm page with AlarmPages.openAlarms, and moves between
 * fragments by reading the page on top with top and tapping list rows with clickRow. Replies come
 * back on other threads, so waitFor keeps draining the main looper until the speaker's state or
 * the page matches. startSpeaker and stopSpeaker bracket every test, setting and clearing
 * upnp.search.hosts and resetting the static AppConfig.showDurationLayout.
 */
package com.galsaza.view.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.AppLauncher;
import com.galsaza.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import config.AppConfig;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * Alarms of a stand-in speaker: add one (refused without music, an empty preset slot refused; then
 * a preset, Monday, 30 minutes, volume 40), turn it off from the list, edit its volume, delete it;
 * a speaker holding four alarms takes no fifth; an alarm at 12:10 (12 on the 12-hour picker) is edited
 * and keeps its time; of two alarms, editing the second after the first was given other music keeps the
 * second's own music; an alarm that plays an hour and a half shows that duration. The app starts from its launcher, the speaker is
 * chosen in its device list, and the alarm page opens as the settings menu's row does (AlarmPages).
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    /**
     * Starts as an empty list, so stopSpeaker's loop has nothing to stop if StandInSpeakers.start
     * throws before assigning it.
     */
    private List<StandInSpeaker> speakers = new ArrayList<>();
    private StandInSpeaker kitchen;

    @Before
    public void startSpeaker() throws Exception {
        // One speaker whose first field, Kitchen, is the name every test chooses in the device
        // list; kitchen must be assigned before post runs, because post sends to kitchen's
        // address.
        speakers = StandInSpeakers.start("Kitchen:test-alarm-kitchen:0");
        kitchen = speakers.get(0);
        // Set before any test launches the app; stopSpeaker clears it so it does not carry into
        // the next test class.
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        // the speaker holds one preset to wake up to
        post("/upnp/PlayQueue/SetKeyMapping", "QueueContext", "<KeyList><ListName>KeyMapping</ListName><KeyNum>1</KeyNum>"
                + "<Key1><Name>Morning Jazz</Name><Url>http://127.0.0.1/jazz.mp3</Url><Source>TuneIn</Source></Key1></KeyList>");
    }

    /**
     * The flag is static, so without this reset the value set by addDisableEditAndDeleteAnAlarm
     * would stay on for tests that run later in the same JVM.
     */
    @After
    public void stopSpeaker() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
        AppConfig.showDurationLayout = false;
    }

    @Test
    public void addDisableEditAndDeleteAnAlarm() throws Exception {
        AppConfig.showDurationLayout = true;   // the brand's flag for the duration row
        FragmentActivity activity = AlarmPages.openAlarms(new AppLauncher(), "Kitchen");
        // Waiting for the list request makes the zero count below reflect the speaker's answer,
        // not a page that has not loaded yet.
        waitFor(() -> kitchen.received().contains("upnp:RenderingControl/GetAlarmList"));
        ListView list = top(activity).getView().findViewById(R.id.listview_all_alarm);
        assertEquals(0, list.getAdapter().getCount());

        // add: without music the alarm is refused
        top(activity).getView().findViewById(R.id.vmore).performClick();
        // Runs the pending fragment transaction so top returns the new setting page.
        idle();
        Fragment setting = top(activity);
        assertTrue(setting instanceof FragAlarmSetting);
        ((PickerScrollView) setting.getView().findViewById(R.id.pickerscrlllview1)).setSelected(6);
        ((PickerScrollView) setting.getView().findViewById(R.id.pickerscrlllview2)).setSelected(30);
        // Picks 6:30 before saving; the saved Time checked later must end in :30:00.
        setting.getView().findViewById(R.id.vmore).performClick();
        waitFor(() -> "alarm_Content_is_empty__please_choose_a_valid_music".equals(ShadowToast.getTextOfLatestToast()));
        // The refused save sent nothing to the speaker.
        assertTrue(kitchen.alarms().isEmpty());

        // music: the speaker's first preset
        setting.getView().findViewById(R.id.relative_music).performClick();
        idle();
        // The first row of the music sources leads to the presets page read next.
        clickRow(top(activity), R.id.frg_ttmusic_listview, 0);
        Fragment presets = top(activity);
        // More than one row means the speaker's one preset plus at least one empty slot, which is
        // tapped below.
        waitFor(() -> ((ListView) presets.getView().findViewById(R.id.vlist1)).getAdapter().getCount() > 1);
        // Clears the toast left from the refused save, so the assertion after the empty-slot tap
        // sees only that tap's toast.
        ShadowToast.reset();
        clickRow(presets, R.id.vlist1, 1);   // an empty slot is refused
        assertEquals("alarm_Content_is_empty__please_choose_a_valid_music", ShadowToast.getTextOfLatestToast());
        clickRow(presets, R.id.vlist1, 0);
        presets.getView().findViewById(R.id.vmore).performClick();
        idle();
        // Back from the source list returns to the very same setting fragment, so the time already
        // picked is still held by it.
        top(activity).getView().findViewById(R.id.vback).performClick();
        idle();
        assertTrue(top(activity) == setting);

        // repeat on Monday
        setting.getView().findViewById(R.id.relative_pinglu).performClick();
        idle();
        Fragment days = top(activity);
        // Row 1 is what the stored DaysSpecial later shows as 1000000: seven characters, only the
        // first set.
        clickRow(days, R.id.frg_rate_listview, 1);
        days.getView().findViewById(R.id.vback).performClick();
        idle();

        // play for 30 minutes
        setting.getView().findViewById(R.id.rl_duration).performClick();
        idle();
        Fragment duration = top(activity);
        ((Switch) duration.getView().findViewById(R.id.onOff)).setChecked(false);
        duration.getView().findViewById(R.id.vlayout2).performClick();
        // The popup's first child holds the number pickers; its second picker gets 30, and the
        // popup's second child confirms. The value 30 becomes PlayTime 1800, that is 30 × 60
        // seconds.
        ViewGroup picker = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPicker) ((ViewGroup) picker.getChildAt(0)).getChildAt(1)).setValue(30);
        picker.getChildAt(1).performClick();
        duration.getView().findViewById(R.id.vback).performClick();
        idle();
        assertTrue(top(activity) == setting);

        ((SeekBar) setting.getView().findViewById(R.id.vdevice_select_volseeker1)).setProgress(40);
        setting.getView().findViewById(R.id.vmore).performClick();
        // The first alarm the app saves is named clock_1.
        waitFor(() -> kitchen.alarms().containsKey("clock_1"));
        Map<String, String> alarm = kitchen.alarms().get("clock_1");
        assertEquals("PlayKeyMap", alarm.get("Method"));
        // Tapping preset row 0 is stored as Context 1, so preset numbers count from 1.
        assertEquals("1", alarm.get("Context"));
        assertEquals("1000000", alarm.get("DaysSpecial"));
        assertEquals("40", alarm.get("Volume"));
        assertEquals("1800", alarm.get("PlayTime"));
        // Only the minute is checked, because the speaker keeps the time in UTC and the hour
        // depends on the machine's zone.
        assertTrue(alarm.get("Time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:30:00"));
        // list is the view taken at the start; it must be the same list page, now showing the
        // saved alarm.
        waitFor(() -> top(activity) instanceof FragAlarmLists && list.getAdapter().getCount() == 1);

        // turn it off from the list
        Switch enable = list.getAdapter().getView(0, null, list).findViewById(R.id.alarm_item_enable);
        assertTrue(enable.isChecked());
        enable.performClick();
        // Turning the switch off is stored as Enable = Disable.
        waitFor(() -> "Disable".equals(kitchen.alarms().get("clock_1").get("Enable")));

        // edit its volume
        clickRow(top(activity), R.id.listview_all_alarm, 0);
        Fragment edit = top(activity);
        assertTrue(edit instanceof FragAlarmSetting);
        ((SeekBar) edit.getView().findViewById(R.id.vdevice_select_volseeker1)).setProgress(70);
        edit.getView().findViewById(R.id.vmore).performClick();
        // Only the volume is changed; the alarm keeps its name clock_1.
        waitFor(() -> "70".equals(kitchen.alarms().get("clock_1").get("Volume")));
        waitFor(() -> top(activity) instanceof FragAlarmLists);

        // delete it
        clickRow(top(activity), R.id.listview_all_alarm, 0);
        // Delete sits on the edit page that the row tap opened.
        top(activity).getView().findViewById(R.id.rl_del).performClick();
        waitFor(() -> kitchen.alarms().isEmpty());
        // After the delete the page goes back to the list, which is now empty.
        waitFor(() -> top(activity) instanceof FragAlarmLists && list.getAdapter().getCount() == 0);
    }

    @Test
    public void aFifthAlarmIsRefused() throws Exception {
        // Four alarms are stored on the speaker directly, each with only its name.
        for (int i = 1; i <= 4; i++) {
            post("/upnp/RenderingControl/SetAlarm", "AlarmName", "clock_" + i);
        }
        FragmentActivity activity = AlarmPages.openAlarms(new AppLauncher(), "Kitchen");
        ListView list = top(activity).getView().findViewById(R.id.listview_all_alarm);
        waitFor(() -> list.getAdapter().getCount() == 4);
        View add = top(activity).getView().findViewById(R.id.vmore);
        // The add button is disabled, and a click on it still leaves the list page on top.
        assertFalse(add.isEnabled());
        add.performClick();
        idle();
        assertTrue(top(activity) instanceof FragAlarmLists);
    }

    @Test
    public void aNoonAlarmIsEditedAndSaved() throws Exception {
        // Hour 12 is the case where the 12-hour picker shows 12, not 0, for an alarm at 12:10.
        FragmentActivity activity = openOneAlarm(12, 10);
        clickRow(top(activity), R.id.listview_all_alarm, 0);
        Fragment edit = top(activity);
        ((SeekBar) edit.getView().findViewById(R.id.vdevice_select_volseeker1)).setProgress(60);
        edit.getView().findViewById(R.id.vmore).performClick();
        waitFor(() -> "60".equals(kitchen.alarms().get("clock_1").get("Volume")));
        // getLocalTime compares the local time, so the check passes in any zone: 12:10 must not
        // come back as 00:10.
        assertTrue(AlarmInfo.fromArguments(kitchen.alarms().get("clock_1")).getLocalTime().endsWith(" 12:10:00"));
    }

    @Test
    public void aTappedAlarmRowOpensTheAlarm() throws Exception {
        FragmentActivity activity = openOneAlarm(7, 30);
        ListView list = top(activity).getView().findViewById(R.id.listview_all_alarm);
        // Lets delayed posts on the main looper run before the list is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the page's other rows leave the list no height on this screen, so it is laid out on its own
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        // a finger's tap on the row's left side (its time), as the list receives it
        View row = list.getChildAt(0);
        // On a 320 px row this is 40 px from the left edge, over the alarm's time; y is the row's
        // vertical middle.
        float x = row.getWidth() / 8f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap rather than a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(top(activity) instanceof FragAlarmSetting);
    }

    @Test
    public void anAlarmOfAnHourAndAHalfShowsItsDuration() throws Exception {
        // PlayTime 5400 seconds is 90 minutes, which the edit page must show as 1 hour 30 min.
        post("/upnp/RenderingControl/SetAlarm", "AlarmName", "clock_1", "Method", "PlayKeyMap", "Context", "1", "Volume", "30", "PlayTime", "5400", "Time", tomorrowAt(7, 0));
        FragmentActivity activity = AlarmPages.openAlarms(new AppLauncher(), "Kitchen");
        ListView list = top(activity).getView().findViewById(R.id.listview_all_alarm);
        waitFor(() -> list.getAdapter().getCount() == 1);
        clickRow(top(activity), R.id.listview_all_alarm, 0);
        assertEquals("1 hour 30 min", ((TextView) top(activity).getView().findViewById(R.id.duration_text)).getText().toString());
    }

    /** Kitchen's alarm page once it lists its one alarm, clock_1, set for tomorrow at hour:minute. */
    private FragmentActivity openOneAlarm(int hour, int minute) throws Exception {
        // No PlayTime is stored, so these alarms carry only a time, music and volume.
        post("/upnp/RenderingControl/SetAlarm", "AlarmName", "clock_1", "Method", "PlayKeyMap", "Context", "1", "Volume", "30", "Time", tomorrowAt(hour, minute));
        FragmentActivity activity = AlarmPages.openAlarms(new AppLauncher(), "Kitchen");
        ListView list = top(activity).getView().findViewById(R.id.listview_all_alarm);
        // Waits for the list to show the seeded alarm before returning the activity.
        waitFor(() -> list.getAdapter().getCount() == 1);
        return activity;
    }

    @Test
    public void anEditKeepsItsOwnMusicAfterAnotherEditPickedMusic() throws Exception {
        // Three presets replace the single one stored by startSpeaker.
        post("/upnp/PlayQueue/SetKeyMapping", "QueueContext", "<KeyList><ListName>KeyMapping</ListName><KeyNum>3</KeyNum>"
                + "<Key1><Name>Morning Brass</Name><Url>http://127.0.0.1/brass.mp3</Url><Source>TuneIn</Source></Key1>"
                + "<Key2><Name>Evening Strings</Name><Url>http://127.0.0.1/strings.mp3</Url><Source>TuneIn</Source></Key2>"
                + "<Key3><Name>Night Piano</Name><Url>http://127.0.0.1/piano.mp3</Url><Source>TuneIn</Source></Key3></KeyList>");
        // clock_1 plays preset 2 and clock_2 plays preset 1, so a music mix-up between them shows
        // in Context.
        post("/upnp/RenderingControl/SetAlarm", "AlarmName", "clock_1", "Method", "PlayKeyMap", "Context", "2", "Volume", "30", "Time", tomorrowAt(7, 30));
        post("/upnp/RenderingControl/SetAlarm", "AlarmName", "clock_2", "Method", "PlayKeyMap", "Context", "1", "Volume", "30", "Time", tomorrowAt(12, 25));
        FragmentActivity activity = AlarmPages.openAlarms(new AppLauncher(), "Kitchen");
        ListView list = top(activity).getView().findViewById(R.id.listview_all_alarm);
        waitFor(() -> list.getAdapter().getCount() == 2);

        // the 7:30 alarm gets the third preset
        clickRow(top(activity), R.id.listview_all_alarm, 0);
        Fragment first = top(activity);
        first.getView().findViewById(R.id.relative_music).performClick();
        idle();
        clickRow(top(activity), R.id.frg_ttmusic_listview, 0);
        Fragment presets = top(activity);
        // More than two rows means row 2, the third preset, exists.
        waitFor(() -> ((ListView) presets.getView().findViewById(R.id.vlist1)).getAdapter().getCount() > 2);
        clickRow(presets, R.id.vlist1, 2);
        presets.getView().findViewById(R.id.vmore).performClick();
        idle();
        top(activity).getView().findViewById(R.id.vback).performClick();
        idle();
        first.getView().findViewById(R.id.vmore).performClick();
        // Row 2 is stored as Context 3, counting from 1.
        waitFor(() -> "3".equals(kitchen.alarms().get("clock_1").get("Context")));
        waitFor(() -> top(activity) instanceof FragAlarmLists);

        // the 12:25 alarm: only its time changes
        String time = kitchen.alarms().get("clock_2").get("Time");
        clickRow(top(activity), R.id.listview_all_alarm, 1);
        Fragment second = top(activity);
        ((PickerScrollView) second.getView().findViewById(R.id.pickerscrlllview2)).setSelected(40);
        second.getView().findViewById(R.id.vmore).performClick();
        waitFor(() -> !time.equals(kitchen.alarms().get("clock_2").get("Time")));
        // The second alarm must keep preset 1, not the 3 picked for the first.
        assertEquals("1", kitchen.alarms().get("clock_2").get("Context"));
    }

    /** tomorrow at the local time, as the speaker keeps it (UTC) */
    private static String tomorrowAt(int hour, int minute) {
        // Takes tomorrow's local date at hour:minute in the system zone and converts it to UTC. At
        // UTC+2, 07:00 becomes 05:00 on the same date; 01:00 becomes 23:00 on today's date.
        return LocalDate.now().plusDays(1).atTime(hour, minute).atZone(ZoneId.systemDefault())
                .withZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Treats the last fragment in the manager's list as the page on top; it throws if the activity
     * holds no fragments.
     */
    private static Fragment top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    private static void clickRow(Fragment page, int listId, int position) {
        ListView list = page.getView().findViewById(listId);
        // The adapter builds the row view, the position is passed as both position and id, and
        // idle lets the page the click opens come to the top.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** pairs: the form's names and values */
    private void post(String path, String... pairs) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + kitchen.getAddress() + path).openConnection();
        c.setDoOutput(true);
        StringBuilder form = new StringBuilder();
        // Even entries are names and odd ones values, and only values are URL-encoded. For example
        // AlarmName, clock_1, Volume, 30 gives AlarmName=clock_1&Volume=30; a trailing name
        // without a value is dropped by the i + 1 < length test.
        for (int i = 0; i + 1 < pairs.length; i += 2) form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request; any status but 200 fails the test.
        assertEquals(200, c.getResponseCode());
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives the condition 10 seconds of wall time. Each pass drains the main looper before
        // checking, so results posted from other threads reach the views. The condition is checked
        // once more before the timeout is raised.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
