package com.galsaza.view.alarm;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.robolectric.RuntimeEnvironment;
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

    /** Starts the app, chooses the speaker and taps its settings menu's Alarm Clock row. */
    public static FragmentActivity openAlarms(AppLauncher launcher, String name) throws Exception {
        MusicContentPagersActivity main = chooseSpeaker(launcher, name);
        ListView devices = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragMenuContentRT).findFirst().get().getView().findViewById(R.id.vlist);
        devices.getChildAt(0).findViewById(R.id.device_setting).performClick();
        View menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1080, 1920);
        ListView rows = menu.findViewById(R.id.vlist);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppLauncher.texts(rows.getChildAt(i)).contains("devicelist_Alarm_Clock")) {
                rows.performItemClick(rows.getChildAt(i), i, i);
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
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
