package com.galsaza.view.pagesmsccontent;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AppLauncher;
import com.galsaza.R;

import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The main screen's source menu as a user reaches it: pick a speaker in the device list, tap a menu row. */
public final class SourceMenu {
    public final MusicContentPagersActivity main;

    public SourceMenu(AppLauncher launcher) {
        main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
    }

    /** Taps the speaker's row in the device list once discovery has listed it. */
    public SourceMenu choose(String speaker) throws Exception {
        ListView devices = page(FragMenuContentRT.class).getView().findViewById(R.id.vlist);
        waitFor(() -> AppLauncher.texts(devices).contains(speaker));
        for (int p = 0; p < devices.getChildCount(); p++) {
            if (AppLauncher.texts(devices.getChildAt(p)).contains(speaker)) {
                devices.performItemClick(devices.getChildAt(p), p, p);
                return this;
            }
        }
        throw new AssertionError("no row " + speaker);
    }

    /** The menu page (the pages a row opens are its child fragments). */
    public Fragment menuPage() {
        return page(MusicContentPagersActivity.MenuPage.class);
    }

    /** Taps the menu row showing the text and returns the page it put on the menu page, if any. */
    public Fragment open(String text) throws Exception {
        RecyclerView menu = menuPage().getChildFragmentManager().findFragmentByTag("menu").getView().findViewById(R.id.vlist);
        List<String> seen = new ArrayList<>();
        waitFor(() -> row(menu, text, seen) != null, () -> "menu rows " + seen);
        row(menu, text, seen).performClick();
        idle();
        List<Fragment> pages = menuPage().getChildFragmentManager().getFragments();
        return pages.get(pages.size() - 1);
    }

    private Fragment page(Class<?> type) {
        return main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    /** The menu row showing the text, once the list is laid out as the screen would. */
    private static View row(RecyclerView list, String text, List<String> seen) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        seen.clear();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (!(child instanceof TextView)) continue;
            seen.add(((TextView) child).getText().toString());
            if (text.equals(((TextView) child).getText().toString())) return child;
        }
        return null;
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, () -> "");
    }

    private static void waitFor(Callable<Boolean> condition, java.util.function.Supplier<String> what) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out " + what.get());
            Thread.sleep(50);
        }
    }
}
