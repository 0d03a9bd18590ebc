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

/**
 * The main screen's source menu as a user reaches it: the speaker chosen in the device list (the
 * menu is built for it), then a source's row tapped.
 */
public final class SourceMenuRow {
    private SourceMenuRow() {
    }

    /** Chooses the speaker in the device list, then taps the menu row showing the text. */
    public static void open(MusicContentPagersActivity main, String speaker, String row) throws Exception {
        choose(main, speaker);
        tap(main, row);
    }

    /** Chooses the speaker in the device list once discovery has listed it. */
    public static void choose(MusicContentPagersActivity main, String speaker) throws Exception {
        ListView devices = page(main, FragMenuContentRT.class).getView().findViewById(R.id.vlist);
        waitFor(() -> AppLauncher.texts(devices).contains(speaker));
        for (int i = 0; i < devices.getChildCount(); i++) {
            if (AppLauncher.texts(devices.getChildAt(i)).contains(speaker)) devices.performItemClick(devices.getChildAt(i), i, i);
        }
    }

    /** Taps the menu row showing the text. */
    public static void tap(MusicContentPagersActivity main, String row) throws Exception {
        RecyclerView menu = menu(main).getView().findViewById(R.id.vlist);
        waitFor(() -> row(menu, row) != null);
        row(menu, row).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The source menu itself. */
    public static FragMenuContentLT menu(MusicContentPagersActivity main) {
        return (FragMenuContentLT) page(main, MusicContentPagersActivity.MenuPage.class).getChildFragmentManager().findFragmentByTag("menu");
    }

    /** The page of that type added last, among the main screen's pages and the pages inside them. */
    public static <T extends Fragment> T top(MusicContentPagersActivity main, Class<T> type) {
        List<Fragment> all = new ArrayList<>();
        collect(main.getSupportFragmentManager().getFragments(), all);
        for (int i = all.size() - 1; i >= 0; i--) if (type.isInstance(all.get(i))) return type.cast(all.get(i));
        return null;
    }

    private static void collect(List<Fragment> fragments, List<Fragment> out) {
        for (Fragment f : fragments) {
            out.add(f);
            if (f.isAdded()) collect(f.getChildFragmentManager().getFragments(), out);
        }
    }

    private static Fragment page(MusicContentPagersActivity main, Class<?> type) {
        return main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    /** The menu row showing the text, once the list is laid out as the screen would. */
    private static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return child;
        }
        return null;
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
