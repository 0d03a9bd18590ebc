package com.galsaza.view.dlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The device settings menu, opened from the current speaker's row of the device list: it lists
 * the speaker's settings, and its rename entry renames the speaker; the menu then shows the new name.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void theMenuListsTheSettingsAndRenames() throws Exception {
        speakers = StandInSpeakers.start("Porch:menu-porch:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        ListView devices = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragMenuContentRT).findFirst().get().getView().findViewById(R.id.vlist);
        WAApplication.appInstance.upnpService.c().search();
        waitFor(() -> AppLauncher.texts(devices).contains("Porch"));
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        waitFor(() -> AppLauncher.texts(devices).contains("devicelist_Setting"));

        devices.getChildAt(0).findViewById(R.id.device_setting).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView menu = popup.getContentView().findViewById(R.id.vlist);
        layOut(popup.getContentView());
        List<String> rows = AppLauncher.texts(menu);
        assertEquals("Porch", rows.get(0));
        assertTrue(rows.containsAll(List.of("devicelist_Rename", "devicelist_Speaker_Info", "devicelist_Sleep_Timer",
                "devicelist_Wi_Fi_Strength", "devicelist_Volume_Limit", "devicelist_Reboot")));
        assertFalse(rows.contains("devicelist_Alarm_Clock"));

        menu.performItemClick(menu.getChildAt(1), 1, 0);
        Activity page = launcher.follow();
        assertTrue(page instanceof AliasSettingActivity);
        ((EditText) page.findViewById(R.id.vedit1)).setText("Veranda");
        page.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "Veranda".equals(speakers.get(0).info("DeviceName")));
        waitFor(() -> layOut(popup.getContentView()) && "Veranda".equals(((TextView) menu.getChildAt(0).findViewById(R.id.vname)).getText().toString()));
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
