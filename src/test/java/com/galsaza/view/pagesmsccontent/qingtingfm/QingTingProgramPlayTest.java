package com.galsaza.view.pagesmsccontent.qingtingfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SourceMenu;
import com.galsaza.view.pagesmsccontent.preset.PresetSlots;
import com.galsaza.view.pagesmsccontent.qingtingfm.search.FragQingTingSearchMain;
import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import java.util.List;
import java.util.concurrent.Callable;

import standin.qingting.QingTingOpenApi;
import standin.speaker.StandInSpeaker;

/**
 * QingTing FM from its index page, opened from the source menu's entry: a program category, one of its channels, and a program's play
 * button plays the channel on the speaker from that program; the programs were asked for the
 * speaker (its IP). Then its search (the index's more button): an empty keyword is refused with
 * the hint, a station found plays. The channel's preset button saves its programs into a slot of
 * the speaker, whose preset key then plays the first.
 */
@RunWith(RobolectricTestRunner.class)
public class QingTingProgramPlayTest {
    private final SourceMenu menu = new SourceMenu();
    /**
     * Set by openIndex from the menu; speakers.get(0) is the speaker whose player state the tests
     * read.
     */
    private List<StandInSpeaker> speakers;
    /**
     * Started in each test, by openIndex or by the unreachable-service test, so stop() always has
     * one to stop.
     */
    private QingTingOpenApi api;

    @After
    public void stop() {
        menu.stop();
        api.stop();
        // System properties are JVM-wide, so the unreachable base set by one test is cleared here
        // before the next test runs.
        System.clearProperty("qingting.api.base");
    }

    /**
     * A program row's play button starts the channel on the speaker; then a search with no keyword
     * is refused and a station that is found plays.
     */
    @Test
    public void categoryAndSearchPlayOnTheSpeaker() throws Exception {
        MusicContentPagersActivity main = openThreeKingdoms();
        FragQingTingFMMain index = menu.top(FragQingTingFMMain.class);
        // vrow_action is the row's own play button, so playback starts from that program rather
        // than from the channel's start.
        row(main, "Three Kingdoms 2").findViewById(R.id.vrow_action).performClick();
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals(api.audioUrl(50012), speakers.get(0).player("uri"));
        assertTrue(api.received().stream().anyMatch(r -> r.contains("/media/channels/5001/programs") && r.contains("deviceip=127.0.0.1")));

        FragQingTingSearchMain search = openSearch(main, index);
        View popup = searchPopup(search);
        find(popup, Button.class).performClick();                 // no keyword
        // Idled so the toast from the refused search is shown before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(SkinResources.getString("search_Please_enter_a_key"), ShadowToast.getTextOfLatestToast());
        find(popup, EditText.class).setText("Beijing");
        find(popup, Button.class).performClick();
        // PTRListView wraps the list; getRefreshableView gives the inner ListView that holds the
        // result rows.
        ListView results = ((PTRListView) search.getView().findViewById(R.id.vlist)).getRefreshableView();
        waitFor(() -> rowIn(results, "Beijing Music Radio") != null);
        rowIn(results, "Beijing Music Radio").performClick();
        waitFor(() -> api.audioUrl(4001).equals(speakers.get(0).player("uri")));
    }

    @Test
    public void programsSavedIntoAPresetPlayFromIt() throws Exception {
        MusicContentPagersActivity main = openThreeKingdoms();
        // vpreset sits on the channel page that top() returns, the newest visible QingTing page.
        top(main).getView().findViewById(R.id.vpreset).performClick();  // the channel's preset button
        // Slot 4 is picked in the popup and press uses the same number 4, so the speaker plays
        // what was just saved.
        PresetSlots.pick(4);
        PresetSlots.press(speakers.get(0), 4);
        // The slot plays 50011, not the 50012 that the first test starts from, because a preset
        // plays from its first program.
        assertEquals(api.audioUrl(50011), speakers.get(0).player("uri"));
    }

    @Test
    public void anUnreachableServiceIsReportedOnTheIndexPage() throws Exception {
        // Started only so that stop() has an API to stop; the property below names an address
        // where nothing answers.
        api = QingTingOpenApi.start(0);
        System.setProperty("qingting.api.base", "http://127.0.0.1:1/"); // the service can't be reached
        menu.start("streams_all", SourceMenu.services(14));
        menu.open("Qingtingfm");
        View index = menu.top(FragQingTingFMMain.class).getView();
        // Polls until the index's empty layout is visible; the failure toast must then be the
        // latest one.
        waitFor(() -> index.findViewById(R.id.emtpy_layout).getVisibility() == View.VISIBLE);
        assertEquals(SkinResources.getString("qingtingfm_Search_failed"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSearchedProgramPlaysItsChannelFromThatProgram() throws Exception {
        MusicContentPagersActivity main = openIndex();
        FragQingTingFMMain index = menu.top(FragQingTingFMMain.class);
        FragQingTingSearchMain search = openSearch(main, index);
        View popup = searchPopup(search);
        find(popup, EditText.class).setText("Three Kingdoms");
        find(popup, Button.class).performClick();
        ListView results = ((PTRListView) search.getView().findViewById(R.id.vlist)).getRefreshableView();
        waitFor(() -> rowIn(results, "Three Kingdoms 2") != null);
        // Only reached after the wait above, so the result rows exist before the tab is switched.
        search.getView().findViewById(R.id.radio_four).performClick(); // the programmes tab
        ShadowLooper.idleMainLooper();
        rowIn(results, "Three Kingdoms 2").performClick();
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals(api.audioUrl(50012), speakers.get(0).player("uri"));
    }

    /** The index page's search button opens the search page, and its search box the search popup. */
    private static FragQingTingSearchMain openSearch(MusicContentPagersActivity main, FragQingTingFMMain index) {
        // vmore on the index opens the search page; idling commits the fragment transaction so
        // that getFragments() lists the page.
        index.getView().findViewById(R.id.vmore).performClick();
        ShadowLooper.idleMainLooper();
        // get() fails the test with NoSuchElementException if no search page was added.
        FragQingTingSearchMain search = (FragQingTingSearchMain) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragQingTingSearchMain).findFirst().get();
        // The search box is looked up from the window's root view, not inside the fragment's own
        // view.
        search.getView().getRootView().findViewById(R.id.vsearch_box).performClick();
        ShadowLooper.idleMainLooper();
        return search;
    }

    private static View searchPopup(FragQingTingSearchMain search) throws Exception {
        // The popup is read by reflection from the searchPopup field; setAccessible lets this work
        // whatever the field's visibility.
        Field field = FragQingTingSearchMain.class.getDeclaredField("searchPopup");
        field.setAccessible(true);
        return ((PopupWindow) field.get(search)).getContentView();
    }

    /** The index page, opened from the source menu, its station groups loaded. */
    private MusicContentPagersActivity openIndex() throws Exception {
        api = QingTingOpenApi.start(0);
        MusicContentPagersActivity main = menu.start("streams_all", SourceMenu.services(14));
        speakers = menu.speakers;
        menu.open("Qingtingfm");
        waitFor(() -> row(main, "北京") != null);                 // station groups loaded
        return main;
    }

    /** The index page, opened from the source menu: a program category, then its channel Three Kingdoms. */
    private MusicContentPagersActivity openThreeKingdoms() throws Exception {
        MusicContentPagersActivity main = openIndex();
        FragQingTingFMMain index = menu.top(FragQingTingFMMain.class);
        ((RadioButton) index.getView().findViewById(R.id.radio_two)).setChecked(true);
        tap(main, "有声小说");                                     // a program category
        tap(main, "Three Kingdoms");                              // one of its channels
        waitFor(() -> row(main, "Three Kingdoms 2") != null);
        return main;
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(View v, Class<T> type) {
        // Depth-first in child order: v itself if it matches, else the first match below it, else
        // null.
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static void tap(MusicContentPagersActivity main, String text) throws Exception {
        waitFor(() -> row(main, text) != null);
        // The row is looked up again after the wait, so its position is taken from the list as it
        // is now.
        ListView list = top(main).getView().findViewById(R.id.content_view);
        View row = row(main, text);
        int position = list.getPositionForView(row);
        // getPositionForView maps the row to its adapter position, and performItemClick with that
        // position and id runs the item listener as a tap would; the idle after it runs the work
        // the tap posted.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    private static Fragment top(MusicContentPagersActivity main) {
        List<Fragment> frags = main.getSupportFragmentManager().getFragments();
        // Scans newest first and returns the last-added QingTing page that is visible, or null
        // while none is.
        for (int i = frags.size() - 1; i >= 0; i--) if (frags.get(i) instanceof FragTabQingTingBase && frags.get(i).isVisible()) return frags.get(i);
        return null;
    }

    private static View row(MusicContentPagersActivity main, String text) {
        Fragment top = top(main);
        // Returns null while no page or view exists, so waitFor keeps polling instead of failing.
        if (top == null || top.getView() == null) return null;
        return rowIn(top.getView().findViewById(R.id.content_view), text);
    }

    private static View rowIn(ListView list, String text) {
        // The list is measured and laid out at 1080 x 4000 px so that the ListView creates child
        // views for its rows; rows that don't fit in that height are not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppLauncher.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked first; on each miss the main looper's pending work runs and the
        // loop sleeps 50 ms, and after 10 s an AssertionError fails the test.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
