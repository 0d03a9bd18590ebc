/*
 * Checks the entries of the device settings menu against a speaker from StandInSpeakers. Each test
 * starts its own speaker through startSpeaker, which also sets upnp.search.hosts, then opens the
 * menu with SettingsMenu.open or openMenu. It taps a row, page or control and then uses
 * SettingsMenu.waitFor to poll until the speaker's reported info or the page matches. Every test
 * calls startSpeaker first, which gives stop the speakers it shuts down; stop also resets the
 * static AppConfig.mcuSettings.
 */
package com.galsaza.view.dlg;

import static com.galsaza.view.dlg.SettingsMenu.layOut;
import static com.galsaza.view.dlg.SettingsMenu.shownRow;
import static com.galsaza.view.dlg.SettingsMenu.waitFor;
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
import android.widget.Switch;
import android.widget.TextView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesdevcenter.LineOutLevelActivity;
import com.galsaza.view.pagesdevcenter.ShutdownDeviceActivity;
import com.galsaza.view.pagesdevcenter.VolumeLimitActivity;
import com.galsaza.view.pagesdevcenter.WiFiStrengthActivity;
import com.galsaza.view.pagesdevconfig.AboutDeviceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import com.views.view.seekbar.rbalarm.AlarmRangeBar;

import config.AppConfig;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The device settings menu, opened from the current speaker's row of the device list: it lists
 * the speaker's settings, and each entry does its job on the stand-in speaker (rename, the sleep
 * timer in its row and on its page, speaker info, Wi-Fi strength, reboot, line-out level, volume
 * limit, and the prompt tone where the brand's MCU settings are on); an empty name is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {
    private List<StandInSpeaker> speakers;
    /**
     * Set by openMenu; tests that open the menu through SettingsMenu.open directly keep their own
     * page instead.
     */
    private SettingsMenu settings;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
        AppConfig.mcuSettings = false;
    }

    @Test
    public void theMenuListsTheSettingsAndRenames() throws Exception {
        StandInSpeaker speaker = startSpeaker("Porch:menu-porch:0");
        ListView menu = openMenu("Porch");
        List<String> rows = AppLauncher.texts(menu);
        // The menu's first row is the speaker's name, ahead of the settings rows.
        assertEquals("Porch", rows.get(0));
        assertTrue(rows.containsAll(List.of("devicelist_Rename", "devicelist_Speaker_Info", "devicelist_Sleep_Timer",
                "devicelist_Wi_Fi_Strength", "devicelist_Volume_Limit", "devicelist_Reboot")));
        assertTrue(rows.contains("devicelist_Alarm_Clock"));

        Activity page = settings.tap("devicelist_Rename");
        assertTrue(page instanceof AliasSettingActivity);
        ((EditText) page.findViewById(R.id.vedit1)).setText("  ");
        page.findViewById(R.id.btn_next).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("adddevice_The_name_of_device_is_empty_", ShadowToast.getTextOfLatestToast());
        assertEquals("Porch", speaker.info("DeviceName"));
        ((EditText) page.findViewById(R.id.vedit1)).setText("Veranda");
        page.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "Veranda".equals(speaker.info("DeviceName")));
        // layOut rebuilds the popup's rows and returns true, so it can sit inside the condition;
        // the header row must then show the new name.
        waitFor(() -> layOut(settings.popup.getContentView()) && "Veranda".equals(((TextView) menu.getChildAt(0).findViewById(R.id.vname)).getText().toString()));
    }

    @Test
    public void theSleepTimerBarSetsTheSpeakersTimer() throws Exception {
        StandInSpeaker speaker = startSpeaker("Study:menu-study:0");
        // 1 << 22 is sent as its decimal string, 4194304.
        speaker.setInfo("streams", String.valueOf(1 << 22)); // it reports that it has a sleep timer
        ListView menu = openMenu("Study");
        View row = settings.row("devicelist_Sleep_Timer");
        AlarmRangeBar bar = (AlarmRangeBar) ((ViewGroup) row.findViewById(R.id.vextra)).getChildAt(0);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called here the
        // way a finger's release would. Progress 1 sets a timer of 1800 seconds; the range 1790 to
        // 1800 allows for the seconds that pass while waiting.
        bar.setProgress(1);
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor(() -> speaker.shutdownIn() > 1790 && speaker.shutdownIn() <= 1800);

        // The cancel row is the last one, so the list is scrolled to it and laid out, and its
        // child index is its position minus the first visible position.
        int back = menu.getCount() - 1;
        menu.setSelection(back); // the cancel row below the others
        layOut(settings.popup.getContentView());
        menu.performItemClick(menu.getChildAt(back - menu.getFirstVisiblePosition()), back, back);
        // Cancel closes the popup; show opens it again so the row reads the timer afresh.
        assertFalse(settings.popup.isShowing());
        ListView again = settings.show();
        // the row's countdown ticks each second
        waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Each pass moves the clock one second, so the 30-minute countdown has to show 29 and
            // some seconds.
            return ((TextView) shownRow(again, "devicelist_Sleep_Timer").findViewById(R.id.vvalue)).getText().toString().matches("29:\\d\\d");
        });
    }

    @Test
    public void theSleepTimerPageSetsTheShutdown() throws Exception {
        StandInSpeaker speaker = startSpeaker("Hall:menu-hall:0");
        Activity page = SettingsMenu.open("Hall").tap("devicelist_Sleep_Timer");
        assertTrue(page instanceof ShutdownDeviceActivity);
        ListView choices = page.findViewById(R.id.vlist);
        layOut(page.getWindow().getDecorView());
        // Row 3 is the 60-minute choice, which must leave the speaker between 3590 and 3600
        // seconds from shutdown.
        assertEquals("60 min", AppLauncher.texts(choices).get(3));
        choices.performItemClick(choices.getChildAt(3), 3, 3);
        // The page closes itself once a choice is made.
        waitFor(page::isFinishing);
        long left = speaker.shutdownIn();
        assertTrue(left > 3590 && left <= 3600);
    }

    @Test
    public void speakerInfoShowsWhatTheSpeakerReports() throws Exception {
        StandInSpeaker speaker = startSpeaker("Attic:menu-attic:0");
        speaker.setInfo("firmware", "4.7.2");
        Activity page = SettingsMenu.open("Attic").tap("devicelist_Speaker_Info");
        assertTrue(page instanceof AboutDeviceActivity);
        layOut(page.getWindow().getDecorView());
        List<String> lines = AppLauncher.texts(page.findViewById(R.id.vlist));
        // The list's text is given as the failure message, so a mismatch shows what the page
        // listed.
        assertTrue(lines.toString(), lines.containsAll(List.of("devicelist_Speaker_Name: Attic",
                "devicelist_MAC_Address: " + speaker.info("mac"), "devicelist_Firmware_Version: 4.7.2")));
    }

    @Test
    public void wifiStrengthShowsTheSpeakersSignal() throws Exception {
        StandInSpeaker speaker = startSpeaker("Garage:menu-garage:0");
        speaker.setInfo("RSSI", "-67");
        speaker.setInfo("WifiChannel", "11");
        speaker.setInfo("essid", "486F6D65204E6574"); // "Home Net", in hex as a speaker reports it
        Activity page = SettingsMenu.open("Garage").tap("devicelist_Wi_Fi_Strength");
        assertTrue(page instanceof WiFiStrengthActivity);
        ListView lines = page.findViewById(R.id.vlist);
        // Polling with layOut lets the rows built from the speaker's later answer be read.
        waitFor(() -> layOut(page.getWindow().getDecorView()) && AppLauncher.texts(lines).containsAll(List.of(
                "devicelist_Network: Home Net", "devicelist_Signal_strength: -67 dBm", "devicelist_Channel: 11")));
    }

    @Test
    public void rebootReachesTheSpeakerAndDropsIt() throws Exception {
        StandInSpeaker speaker = startSpeaker("Den:menu-den:0");
        ListView menu = openMenu("Den");
        // The device is known by its UUID before the reboot, so its removal below is a change this
        // test caused.
        assertNotNull(DeviceManager.getInstance().getDeviceByUuid("menu-den"));
        settings.tap("devicelist_Reboot");
        waitFor(() -> speaker.received().contains("httpapi:reboot"));
        // the speaker's answer comes back on its own time; the app then waits 5 s before closing, on a clock kept with the speaker's
        long[] last = {System.currentTimeMillis()};
        waitFor(() -> {
            long now = System.currentTimeMillis();
            // Moves the looper's clock by the wall time since the last poll, so the app's 5-second
            // delay passes in step with the speaker's real reply.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last[0]));
            last[0] = now;
            return !settings.popup.isShowing() && DeviceManager.getInstance().getDeviceByUuid("menu-den") == null;
        });
        // back from its restart, with no search by the test, it is listed again and can be made current
        waitFor(() -> AppLauncher.texts(settings.devices).contains("Den"));
        // Row 0 is tapped again to make the speaker current once it reappears.
        settings.devices.performItemClick(settings.devices.getChildAt(0), 0, 0);
        waitFor(() -> WAApplication.appInstance.currentDevice == DeviceManager.getInstance().getDeviceByUuid("menu-den"));
    }

    @Test
    public void lineOutLevelSetsFixed() throws Exception {
        StandInSpeaker speaker = startSpeaker("Loft:menu-loft:0");
        Activity page = SettingsMenu.open("Loft").tap("devicelist_Line_Out_Level");
        assertTrue(page instanceof LineOutLevelActivity);
        page.findViewById(R.id.vlayout2).performClick();
        // Tapping the second row must store volum_control = 1 on the speaker and then move the
        // check mark from the first row to the second.
        waitFor(() -> "1".equals(speaker.info("volum_control")));
        waitFor(() -> page.findViewById(R.id.vcheck2).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.vcheck1).getVisibility() == View.GONE);
    }

    @Test
    public void volumeLimitSetsTheSpeakersLimit() throws Exception {
        StandInSpeaker speaker = startSpeaker("Nook:menu-nook:0");
        Activity page = SettingsMenu.open("Nook").tap("devicelist_Volume_Limit");
        assertTrue(page instanceof VolumeLimitActivity);
        page.findViewById(R.id.vl_lef_iv).performClick();
        // One tap on vl_lef_iv must bring the stored max_volume to 0.
        waitFor(() -> "0".equals(speaker.info("max_volume")));
    }

    @Test
    public void promptToneSwitchTurnsTheTonesOff() throws Exception {
        AppConfig.mcuSettings = true; // the brand's flag for the speaker's MCU settings (prompt tone)
        StandInSpeaker speaker = startSpeaker("Bay:menu-bay:0");
        openMenu("Bay");
        Switch tone = settings.row("devicelist_Setting_Beep").findViewById(R.id.vswitch);
        // The tone switch starts on; one tap must store prompt_status = 0.
        assertTrue(tone.isChecked());
        tone.performClick();
        waitFor(() -> "0".equals(speaker.info("prompt_status")));
    }

    /**
     * Sets the property from this test's own speakers before the app is launched, and returns the
     * first speaker.
     */
    private StandInSpeaker startSpeaker(String spec) throws Exception {
        speakers = StandInSpeakers.start(spec);
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        return speakers.get(0);
    }

    private ListView openMenu(String name) throws Exception {
        // Keeps the menu helper for tests that tap rows or read the popup later.
        settings = SettingsMenu.open(name);
        return settings.menu;
    }
}
