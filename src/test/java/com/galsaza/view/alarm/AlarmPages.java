package com.galsaza.view.alarm;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.robolectric.Shadows;

/** Test helper: the app started from its launcher, a speaker chosen in its device list. */
public final class AlarmPages {

    /** Starts the app and chooses the named speaker in the main screen's device list. */
    public static MusicContentPagersActivity chooseSpeaker(AppLauncher launcher, String name) throws Exception {
        launcher.launch();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        ListView devices = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragMenuContentRT).findFirst().get().getView().findViewById(R.id.vlist);
        WAApplication.appInstance.upnpService.c().search();
        waitFor(() -> AppLauncher.texts(devices).contains(name));
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        waitFor(() -> AppLauncher.texts(devices).contains("devicelist_Setting"));
        return main;
    }

    /**
     * Starts the app, chooses the speaker and opens its alarm page as the settings menu's Alarm
     * Clock row does (DlgDevSettingOptions_2.openAlarmMain): the menu's own rules always hide that
     * row (applyStatusRules sets it to 3, and setAlarmClock, which would show it, has no caller).
     */
    public static FragmentActivity openAlarms(AppLauncher launcher, String name) throws Exception {
        MusicContentPagersActivity main = chooseSpeaker(launcher, name);
        main.startActivity(new Intent(main, AlarmSettingMainActivity.class));
        return (AlarmSettingMainActivity) launcher.follow();
    }

    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
