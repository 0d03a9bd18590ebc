/*
 * Checks that turning TuneIn off on the add-more-services screen removes it from the source menu,
 * and that turning it on again restores it. A StandInSpeaker named Kitchen advertises TuneIn in
 * its streams info; the app launches, searches, and Kitchen is chosen, so its menu gets built.
 * menuWatcher observes MenuSlideManager and copies the item types of each support-menu message
 * into menu, which the assertions read. switchOf finds the TuneIn switch by building each adapter
 * row and searching it with find.
 */
package com.galsaza.view.pagesmsccontent.menu_settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.galsaza.AppLauncher;
import com.galsaza.app.WAApplication;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.pagesdevcenter.AddMoreServicesActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SourceMenuRow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The content settings (the menu's "add more services" screen, opened from the menu's add row): switching TuneIn off takes it off the source menu of a speaker that supports it,
 * switching it on again brings it back.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentSettingsTest {
    /**
     * Null until the test starts the speakers, which is why stop checks it before iterating.
     */
    private List<StandInSpeaker> speakers;
    private final List<String> menu = new ArrayList<>();
    /**
     * Only TYPE_SUPPORT_MENU messages change the list, and each one replaces it whole, so menu
     * holds the last menu sent.
     */
    private final Observer menuWatcher = (o, arg) -> {
        MessageMenuObject message = (MessageMenuObject) arg;
        if (message.getType() != MessageMenuType.TYPE_SUPPORT_MENU) return;
        menu.clear();
        for (MenuSlideItem item : (List<MenuSlideItem>) message.getMessage()) menu.add(item.type);
    };

    @After
    public void stop() {
        // The manager is a singleton that outlives the test, so the observer is removed to keep
        // later menus from reaching this list.
        MenuSlideManager.getInstance().deleteObserver(menuWatcher);
        if (speakers != null) for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void switchingASourceOffHidesItFromTheMenu() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        // 1 << 16 is 65536, written as a decimal string into both streams and streams_all.
        String tuneIn = String.valueOf(1 << 16); // TuneIn's service bit
        speakers.get(0).setInfo("streams", tuneIn);
        speakers.get(0).setInfo("streams_all", tuneIn);
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        // get() waits for the search to return, so Kitchen is known before its menu is opened.
        WAApplication.appInstance.upnpService.c().search().get();
        // Added after launch and search, so it captures only the menus built from here on.
        MenuSlideManager.getInstance().addObserver(menuWatcher);
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        SourceMenuRow.choose(main, "Kitchen");
        // Polls until a menu that includes TuneIn has arrived, or fails after 10 s.
        waitFor(() -> menu.contains("TuneIn"));

        SourceMenuRow.tap(main, "add_musice_service");
        Activity settings = launcher.follow();
        assertTrue(settings instanceof AddMoreServicesActivity);
        ShadowLooper.idleMainLooper();
        // The first ListView found in the window holds the service rows.
        ListView list = find(settings.getWindow().getDecorView(), ListView.class);
        Switch tuneInSwitch = switchOf(list, "TuneIn");
        tuneInSwitch.performClick();
        // Idling after the click runs the posted work that rebuilds the menu, so menu reflects the
        // switch before the asserts.
        ShadowLooper.idleMainLooper();
        assertFalse(tuneInSwitch.isChecked());
        assertFalse(menu.toString(), menu.contains("TuneIn"));

        tuneInSwitch.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(menu.toString(), menu.contains("TuneIn"));
    }

    private static Switch switchOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no convertView, so the row is detached
            // from the list on screen, and the test relies on the switch's own click handling.
            View row = list.getAdapter().getView(i, null, list);
            TextView label = find(row, TextView.class);
            // The row's first TextView is taken as its label; rows with another label are skipped.
            if (row instanceof ViewGroup && name.equals(label.getText().toString())) return find(row, Switch.class);
        }
        // Reached only when no row's label equals name.
        throw new AssertionError("no row " + name);
    }

    private static <T> T find(View v, Class<T> type) {
        // Depth-first search in child order that returns the first view of the type, including v
        // itself, or null when none matches.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is tested before any idling, so a condition that is already true returns
        // at once; otherwise the wait gives up after 10 s of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
