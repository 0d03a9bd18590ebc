package com.galsaza.view.dlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesdevcenter.LineOutLevelActivity;
import com.galsaza.view.pagesdevcenter.ShutdownDeviceActivity;
import com.galsaza.view.pagesdevcenter.WiFiStrengthActivity;
import com.galsaza.view.pagesdevconfig.AboutDeviceActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import com.views.view.seekbar.rbalarm.AlarmRangeBar;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The device settings menu, opened from the current speaker's row of the device list: it lists
 * the speaker's settings, and each entry does its job on the stand-in speaker (rename, the sleep
 * timer in its row and on its page, speaker info, Wi-Fi strength, reboot, line-out level).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {
    private List<StandInSpeaker> speakers;
    private AppLauncher launcher;
    private PopupWindow popup;
    private ListView devices;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void theMenuListsTheSettingsAndRenames() throws Exception {
        StandInSpeaker speaker = startSpeaker("Porch:menu-porch:0");
        ListView menu = openMenu("Porch");
        List<String> rows = AppLauncher.texts(menu);
        assertEquals("Porch", rows.get(0));
        assertTrue(rows.containsAll(List.of("devicelist_Rename", "devicelist_Speaker_Info", "devicelist_Sleep_Timer",
                "devicelist_Wi_Fi_Strength", "devicelist_Volume_Limit", "devicelist_Reboot")));
        assertFalse(rows.contains("devicelist_Alarm_Clock"));

        Activity page = tap(menu, "devicelist_Rename");
        assertTrue(page instanceof AliasSettingActivity);
        ((EditText) page.findViewById(R.id.vedit1)).setText("Veranda");
        page.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "Veranda".equals(speaker.info("DeviceName")));
        waitFor(() -> layOut(popup.getContentView()) && "Veranda".equals(((TextView) menu.getChildAt(0).findViewById(R.id.vname)).getText().toString()));
    }

    @Test
    public void theSleepTimerBarSetsTheSpeakersTimer() throws Exception {
        StandInSpeaker speaker = startSpeaker("Study:menu-study:0");
        speaker.setInfo("streams", String.valueOf(1 << 22)); // it reports that it has a sleep timer
        ListView menu = openMenu("Study");
        View row = row(menu, "devicelist_Sleep_Timer");
        AlarmRangeBar bar = (AlarmRangeBar) ((ViewGroup) row.findViewById(R.id.vextra)).getChildAt(0);
        bar.setProgress(1);
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor(() -> speaker.shutdownIn() > 1790 && speaker.shutdownIn() <= 1800);

        int back = menu.getCount() - 1;
        menu.performItemClick(menu.getChildAt(back - menu.getFirstVisiblePosition()), back, back);
        assertFalse(popup.isShowing());
        ListView again = showMenu();
        // the row's countdown ticks each second
        waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return ((TextView) shownRow(again, "devicelist_Sleep_Timer").findViewById(R.id.vvalue)).getText().toString().matches("29:\\d\\d");
        });
    }

    @Test
    public void theSleepTimerPageSetsTheShutdown() throws Exception {
        StandInSpeaker speaker = startSpeaker("Hall:menu-hall:0");
        Activity page = tap(openMenu("Hall"), "devicelist_Sleep_Timer");
        assertTrue(page instanceof ShutdownDeviceActivity);
        ListView choices = page.findViewById(R.id.vlist);
        layOut(page.getWindow().getDecorView());
        assertEquals("60 min", AppLauncher.texts(choices).get(3));
        choices.performItemClick(choices.getChildAt(3), 3, 3);
        waitFor(page::isFinishing);
        long left = speaker.shutdownIn();
        assertTrue(left > 3590 && left <= 3600);
    }

    @Test
    public void speakerInfoShowsWhatTheSpeakerReports() throws Exception {
        StandInSpeaker speaker = startSpeaker("Attic:menu-attic:0");
        speaker.setInfo("firmware", "4.7.2");
        Activity page = tap(openMenu("Attic"), "devicelist_Speaker_Info");
        assertTrue(page instanceof AboutDeviceActivity);
        layOut(page.getWindow().getDecorView());
        List<String> lines = AppLauncher.texts(page.findViewById(R.id.vlist));
        assertTrue(lines.toString(), lines.containsAll(List.of("devicelist_Speaker_Name: Attic",
                "devicelist_MAC_Address: " + speaker.info("mac"), "devicelist_Firmware_Version: 4.7.2")));
    }

    @Test
    public void wifiStrengthShowsTheSpeakersSignal() throws Exception {
        StandInSpeaker speaker = startSpeaker("Garage:menu-garage:0");
        speaker.setInfo("RSSI", "-67");
        speaker.setInfo("WifiChannel", "11");
        Activity page = tap(openMenu("Garage"), "devicelist_Wi_Fi_Strength");
        assertTrue(page instanceof WiFiStrengthActivity);
        ListView lines = page.findViewById(R.id.vlist);
        waitFor(() -> layOut(page.getWindow().getDecorView())
                && AppLauncher.texts(lines).containsAll(List.of("devicelist_Signal_strength: -67 dBm", "devicelist_Channel: 11")));
    }

    @Test
    public void rebootReachesTheSpeakerAndDropsIt() throws Exception {
        StandInSpeaker speaker = startSpeaker("Den:menu-den:0");
        ListView menu = openMenu("Den");
        assertNotNull(DeviceManager.getInstance().getDeviceByUuid("menu-den"));
        tap(menu, "devicelist_Reboot");
        waitFor(() -> speaker.received().contains("httpapi:reboot"));
        // the speaker's answer comes back on its own time; the app then waits 5 s before closing
        waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !popup.isShowing() && DeviceManager.getInstance().getDeviceByUuid("menu-den") == null;
        });
    }

    @Test
    public void lineOutLevelSetsFixed() throws Exception {
        StandInSpeaker speaker = startSpeaker("Loft:menu-loft:0");
        Activity page = tap(openMenu("Loft"), "devicelist_Line_Out_Level");
        assertTrue(page instanceof LineOutLevelActivity);
        page.findViewById(R.id.vlayout2).performClick();
        waitFor(() -> "1".equals(speaker.info("volum_control")));
        waitFor(() -> page.findViewById(R.id.vcheck2).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.vcheck1).getVisibility() == View.GONE);
    }

    private StandInSpeaker startSpeaker(String spec) throws Exception {
        speakers = StandInSpeakers.start(spec);
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        return speakers.get(0);
    }

    /** Starts the app, finds the speaker and opens the settings menu from its row of the device list. */
    private ListView openMenu(String name) throws Exception {
        launcher = new AppLauncher();
        launcher.launch();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        devices = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragMenuContentRT).findFirst().get().getView().findViewById(R.id.vlist);
        WAApplication.appInstance.upnpService.c().search();
        waitFor(() -> AppLauncher.texts(devices).contains(name));
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        waitFor(() -> AppLauncher.texts(devices).contains("devicelist_Setting"));
        return showMenu();
    }

    /** Taps the settings button of the current speaker's row. */
    private ListView showMenu() {
        devices.getChildAt(0).findViewById(R.id.device_setting).performClick();
        popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        layOut(popup.getContentView());
        return popup.getContentView().findViewById(R.id.vlist);
    }

    /** The menu's row with that title. */
    private View row(ListView menu, String title) {
        layOut(popup.getContentView());
        return shownRow(menu, title);
    }

    /** The row with that title as the menu shows it now (a new layout builds the rows anew). */
    private static View shownRow(ListView menu, String title) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (AppLauncher.texts(menu.getChildAt(i)).contains(title)) return menu.getChildAt(i);
        }
        throw new AssertionError(title + " is not in the menu");
    }

    /** Taps the menu's row with that title; returns the page on top afterwards. */
    private Activity tap(ListView menu, String title) {
        View row = row(menu, title);
        int position = menu.getPositionForView(row);
        menu.performItemClick(row, position, position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return launcher.follow();
    }

    /** Lays the popup's views out at a phone's size (the test draws no window). */
    private static boolean layOut(View content) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        return true;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
