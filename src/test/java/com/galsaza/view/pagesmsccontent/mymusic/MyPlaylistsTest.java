/*
 * Drives the launched app under Robolectric against one speaker. It runs the device search, opens
 * My Music from the source menu and follows its playlists row to the playlists page. There it
 * fills the add dialog three times: with an empty name, a new name and the same name again. Each
 * attempt is checked on screen, through the latest toast or the row texts, and in storage, through
 * a fresh PlaylistManager's names. The helpers idle the main looper before looking up a page and
 * lay a list out before reading its rows.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.action.PlaylistManager;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SourceMenuRow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** My Playlists, from the source menu's My Music: a new list without a name, or with a name taken, is refused; a named one is made and listed, and My Music counts it. */
@RunWith(RobolectricTestRunner.class)
public class MyPlaylistsTest {

    /**
     * Set by the test and stopped in stop(), so every speaker started here is shut down after the
     * run.
     */
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        // System properties are process-wide, so clearing this keeps a later test in the same JVM
        // from inheriting these hosts.
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void makesANamedPlaylist() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:list-kitchen:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        // Waits on the search's result so the speaker named Kitchen is known before the source
        // menu is opened by that name.
        WAApplication.appInstance.upnpService.c().search().get();
        // Optional.get() throws NoSuchElementException if no started activity is of the main
        // screen's type, which fails the test at once.
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        SourceMenuRow.open(main, "Kitchen", "My Music");
        FragTabMyMusicBar myMusic = SourceMenuRow.top(main, FragTabMyMusicBar.class);
        list(myMusic).getChildAt(4).performClick(); // all playlists, under the phone, USB, share and spacer rows

        Fragment playlists = top(main);
        assertTrue(playlists instanceof FragTabMyLocalFolder);
        playlists.getView().findViewById(R.id.vmore).performClick(); // Edit
        playlists.getView().findViewById(R.id.vback).performClick(); // now the add button
        // Runs the click's posted work so the add dialog exists before getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        confirm(dialog, "");
        assertEquals("mymusic_The_name_of_new_list_is_empty_", ShadowToast.getTextOfLatestToast());
        assertTrue(new PlaylistManager().getPlaylistNames().isEmpty());

        playlists.getView().findViewById(R.id.vback).performClick();
        ShadowLooper.idleMainLooper();
        confirm(ShadowDialog.getLatestDialog(), "Late Night");
        // Equality with a one-element list checks that the name was stored and that nothing else
        // was.
        assertEquals(List.of("Late Night"), new PlaylistManager().getPlaylistNames());
        assertTrue(AppLauncher.texts(list(playlists)).contains("Late Night"));

        playlists.getView().findViewById(R.id.vback).performClick(); // the same name again
        ShadowLooper.idleMainLooper();
        confirm(ShadowDialog.getLatestDialog(), "Late Night");
        assertEquals("mymusic_List_name_already_exists", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Late Night"), new PlaylistManager().getPlaylistNames());

        main.getSupportFragmentManager().popBackStack();
        // Called directly after the pop, and the looper idled, before My Music's rows are read for
        // the new name.
        myMusic.onResume();
        ShadowLooper.idleMainLooper();
        assertTrue(AppLauncher.texts(list(myMusic)).contains("Late Night"));
    }

    /** types the name into the dialog and presses its confirm button (the second of its two buttons) */
    private static void confirm(Dialog dialog, String name) {
        // The window's content frame holds the dialog's whole layout, so the searches below can
        // reach every view it shows.
        ViewGroup box = (ViewGroup) dialog.findViewById(android.R.id.content);
        ((EditText) find(box, EditText.class, 0)).setText(name);
        find(box, Button.class, 1).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(ViewGroup group, Class<?> type, int index) {
        // A one-element array lets every recursive call share one count of matches; a plain int
        // would be copied into each call.
        int[] seen = {0};
        return find(group, type, index, seen);
    }

    /**
     * Depth-first, with children in order, and counting only views of the type. Each match bumps
     * seen[0], and the match whose count before the bump equals index is returned, so index is
     * zero-based across the whole tree. For Button and index 1, the first button is seen at 0 and
     * skipped, and the second is seen at 1 and returned. A matching group that is not the one
     * wanted is still searched into. Null means there are fewer than index + 1 matches.
     */
    private static View find(ViewGroup group, Class<?> type, int index, int[] seen) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child) && seen[0]++ == index) return child;
            if (child instanceof ViewGroup) {
                View found = find((ViewGroup) child, type, index, seen);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Idles first so pending fragment transactions run, then takes the last fragment listed as the
     * page on top; with none listed, get(-1) throws.
     */
    private static Fragment top(MusicContentPagersActivity main) {
        ShadowLooper.idleMainLooper();
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        return pages.get(pages.size() - 1);
    }

    /**
     * A ListView makes row views only when laid out, so without this getChildAt returns null. The
     * 1080 by 1920 area limits how many rows exist as children.
     */
    private static ListView list(Fragment page) {
        ListView list = page.getView().findViewById(R.id.vlist);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
