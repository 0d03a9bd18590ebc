package com.galsaza.view.dlg;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

/**
 * Test helper: the device settings menu reached the way the app reaches it (the launcher, the
 * speaker's row of the device list made current, the settings button of that row).
 */
public final class SettingsMenu {
    public final AppLauncher launcher;
    public PopupWindow popup;
    public ListView devices;
    public ListView menu;

    /** Starts the app, finds the speaker of that name and opens the settings menu from its row. */
    public static SettingsMenu open(String name) throws Exception {
        SettingsMenu m = pick(name);
        m.show();
        return m;
    }

    private SettingsMenu(AppLauncher launcher) {
        this.launcher = launcher;
    }

    /** Starts the app, finds the speaker of that name and makes it current from its row of the device list. */
    public static SettingsMenu pick(String name) throws Exception {
        return pick(new AppLauncher(), name);
    }

    /** The same, with the launcher the test follows the pages with. */
    public static SettingsMenu pick(AppLauncher launcher, String name) throws Exception {
        SettingsMenu m = new SettingsMenu(launcher);
        m.launcher.launch();
        MusicContentPagersActivity main = (MusicContentPagersActivity) m.launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        m.devices = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragMenuContentRT).findFirst().get().getView().findViewById(R.id.vlist);
        WAApplication.appInstance.upnpService.c().search();
        waitFor(() -> AppLauncher.texts(m.devices).contains(name));
        m.devices.performItemClick(m.devices.getChildAt(0), 0, 0);
        waitFor(() -> AppLauncher.texts(m.devices).contains("devicelist_Setting"));
        return m;
    }

    /** Taps the settings button of the current speaker's row. */
    public ListView show() {
        devices.getChildAt(0).findViewById(R.id.device_setting).performClick();
        popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        layOut(popup.getContentView());
        menu = popup.getContentView().findViewById(R.id.vlist);
        return menu;
    }

    /** The menu's row with that title as the menu shows it now (a new layout builds the rows anew). */
    public View row(String title) {
        layOut(popup.getContentView());
        return shownRow(menu, title);
    }

    public static View shownRow(ListView menu, String title) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (AppLauncher.texts(menu.getChildAt(i)).contains(title)) return menu.getChildAt(i);
        }
        throw new AssertionError(title + " is not in the menu");
    }

    /** Taps the menu's row with that title; returns the page on top afterwards. */
    public Activity tap(String title) {
        View row = row(title);
        int position = menu.getPositionForView(row);
        menu.performItemClick(row, position, position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return launcher.follow();
    }

    /** Lays the views out at a phone's size (the test draws no window). */
    public static boolean layOut(View content) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        return true;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
