/*
 * Checks the preset page end to end against one speaker. Before each test, two keys are stored on
 * the speaker through its PlayQueue SetKeyMapping endpoint. The test chooses the speaker and opens
 * its settings popup from the device list. The Preset Content row leads to DeviceContentActivity.
 * Rows are bound directly from the page's adapter and clicked, and the speaker's player state and
 * received commands are checked. waitFor here idles the looper before each check.
 */
package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.view.alarm.AlarmPages;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The preset page of a stand-in speaker, opened from the launcher: the speaker chosen in the device
 * list, its settings menu's Preset Content row. Its two preset slots are shown, an empty slot plays
 * nothing, and tapping the second plays it on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetsTest {

    /**
     * Starts as an empty list so stopSpeaker can walk it even if startSpeaker fails before
     * assigning it.
     */
    private List<StandInSpeaker> speakers = new ArrayList<>();
    private StandInSpeaker kitchen;

    @Before
    public void startSpeaker() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:test-preset-kitchen:0");
        kitchen = speakers.get(0);
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        // KeyNum is 2, so the speaker holds two presets, Morning Jazz and Evening News. They are
        // stored before the app is launched.
        post("/upnp/PlayQueue/SetKeyMapping", "QueueContext", "<KeyList><ListName>KeyMapping</ListName><KeyNum>2</KeyNum>"
                + "<Key1><Name>Morning Jazz</Name><Url>http://127.0.0.1/jazz.mp3</Url><Source>TuneIn</Source></Key1>"
                + "<Key2><Name>Evening News</Name><Url>http://127.0.0.1/news.mp3</Url><Source>TuneIn</Source></Key2></KeyList>");
    }

    @After
    public void stopSpeaker() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void showsPresetSlotsAndPlaysOne() throws Exception {
        AppLauncher launcher = new AppLauncher();
        MusicContentPagersActivity main = AlarmPages.chooseSpeaker(launcher, "Kitchen");
        // The device list lives in the FragMenuContentRT fragment; get() throws if that fragment
        // is absent.
        ListView devices = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragMenuContentRT).findFirst().get().getView().findViewById(R.id.vlist);
        // The first device row's settings control opens the settings popup.
        devices.getChildAt(0).findViewById(R.id.device_setting).performClick();
        // The popup comes from Robolectric's record of the latest PopupWindow. It is measured and
        // laid out at 1080×1920 so its ListView creates rows.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1080, 1920);
        ListView rows = menu.findViewById(R.id.vlist);
        // Holds the position of the last row showing devicelist_Preset_Content, and stays -1 if no
        // row matches.
        int presets = -1;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppLauncher.texts(rows.getChildAt(i)).contains("devicelist_Preset_Content")) presets = i;
        }
        // performItemClick calls the list's item click listener with that row and position.
        rows.performItemClick(rows.getChildAt(presets), presets, presets);
        // Runs the tasks the click posted before the new activity is followed.
        shadowOf(Looper.getMainLooper()).idle();
        DeviceContentActivity activity = (DeviceContentActivity) launcher.follow();

        RecyclerView list = activity.findViewById(R.id.vlist);
        // At least three items are needed: the two stored presets and the slot at position 2,
        // which has no preset.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        // Holders are created and bound directly rather than read from the laid-out list. This
        // gives views for exact positions whatever is on screen.
        RecyclerView.ViewHolder second = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(second, 1);
        // A bound title is the slot number, two spaces, then the preset name.
        assertEquals("2  Evening News", ((TextView) second.itemView.findViewById(R.id.alarm_choice_title)).getText().toString());

        RecyclerView.ViewHolder empty = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(empty, 2);
        // Clicking the empty slot must send nothing. The final assertion checks that
        // MCUKeyShortClick:3 never reached the speaker.
        empty.itemView.performClick();

        second.itemView.performClick();
        // The speaker starts playing asynchronously, so the test polls its player status.
        waitFor(() -> "play".equals(kitchen.player("status")));
        assertEquals("Evening News", kitchen.player("Title"));
        assertFalse(kitchen.received().toString().contains("MCUKeyShortClick:3"));
    }

    /**
     * Sends key=value with the value URL-encoded and the body written as UTF-8. setDoOutput(true)
     * makes HttpURLConnection send the request as a POST. Anything other than a 200 response fails
     * the test.
     */
    private void post(String path, String key, String value) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + kitchen.getAddress() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write((key + "=" + URLEncoder.encode(value, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Idles the main looper before every check, so tasks already queued run even on the first
     * call. It gives up with AssertionError("timed out") after 10000 ms, sleeping 50 ms between
     * rounds.
     */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
