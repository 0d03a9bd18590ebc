package com.galsaza.view.alarm;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.AppLauncher;
import com.galsaza.view.dlg.SettingsMenu;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

/** Test helper: the app started from its launcher, a speaker chosen in its device list. */
public final class AlarmPages {

    /** Starts the app and chooses the named speaker in the main screen's device list. */
    public static MusicContentPagersActivity chooseSpeaker(AppLauncher launcher, String name) throws Exception {
        SettingsMenu.pick(launcher, name);
        return (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
    }

    /** Starts the app, chooses the speaker and taps its settings menu's Alarm Clock row. */
    public static FragmentActivity openAlarms(AppLauncher launcher, String name) throws Exception {
        SettingsMenu menu = SettingsMenu.pick(launcher, name);
        menu.show();
        return (AlarmSettingMainActivity) menu.tap("devicelist_Alarm_Clock");
    }
}
