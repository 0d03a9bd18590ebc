/*
 * Drives TuneIn's pages under Robolectric against one TuneInServer that is started once for the
 * whole class. Each test starts the source menu on a speaker, opens TuneIn and moves through pages
 * by clicking list rows. Row positions are computed from the adapter's titles plus the rows drawn
 * before them. Playback is checked through the speaker's player status and uri. waitFor polls
 * while draining the main looper, and the private helpers find fragments and views by type or by
 * button text.
 */
package com.galsaza.view.pagesmsccontent.radiotune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galsaza.model.tunein.TuneInItem;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SourceMenu;
import com.galsaza.view.pagesmsccontent.preset.PresetSlots;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.tunein.TuneInServer;

/**
 * TuneIn opened from the source menu's "TuneIn" row (a speaker with TuneIn): browse Music > Jazz and
 * play a station, then search (an empty search sends nothing) and play a result; a station's
 * preset button saves it into a slot of the speaker, whose preset key then plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class TuneInTest {
    private final SourceMenu menu = new SourceMenu();
    private List<StandInSpeaker> speakers;
    /** One server for the class: TuneInConstants reads its free port once. */
    private static final TuneInServer tuneIn = new TuneInServer();

    /**
     * Static and run once before any test, so every test uses the same server and port.
     */
    @org.junit.BeforeClass
    public static void startTuneIn() throws Exception {
        tuneIn.start();
    }

    @org.junit.AfterClass
    public static void stopTuneIn() {
        tuneIn.stop();
    }

    @After
    public void stop() {
        menu.stop();
        // The flag is static, so it is reset after every test to keep the Custom URL setting from
        // carrying into later tests in the same process.
        config.AppConfig.tuneInCustomUrlEnabled = false;
    }

    @Test
    public void browseAndSearchPlayStationsOnTheSpeaker() throws Exception {
        MusicContentPagersActivity main = startOnSpeaker();
        FragTabRadioTuneLinks jazz = openJazz(main);
        assertEquals("[Blue Note Jazz, Smooth Jazz 24]", titles(jazz.adapter.getItems()).toString());
        // Position 0 of the refreshable view is the pull indicator, so position 1 is the first
        // station, Blue Note Jazz, whose stream s1001 is awaited next.
        click(jazz.listView.getRefreshableView(), 1);
        waitFor(() -> "play".equals(speakers.get(0).player("status"))
                && tuneIn.streamUrl("s1001").equals(speakers.get(0).player("uri")));

        jazz.moreButton.performClick();
        FragTabRadioTunePageSearchMain search = top(main, FragTabRadioTunePageSearchMain.class);
        ShadowLooper.idleMainLooper();
        search.searchBox.performClick();
        // The first EditText found depth-first in the popup's content is taken as the keyword
        // field.
        EditText keyword = find(search.searchPopup.getContentView(), EditText.class);
        int asked = tuneIn.requests().size();
        keyword.setText("  ");
        // Sends the keyboard's search action straight to the field.
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        // An unchanged request count shows that the blank keyword sent nothing.
        assertEquals(asked, tuneIn.requests().size());
        keyword.setText("rock");
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> search.resultAdapter.getCount() > 0);
        assertEquals("[Rock Classics]", titles(search.resultAdapter.getItems()).toString());
        // Position 1 again skips the pull indicator and picks Rock Classics, stream s1003.
        click(search.resultList.getRefreshableView(), 1);
        waitFor(() -> tuneIn.streamUrl("s1003").equals(speakers.get(0).player("uri")));
        assertTrue(tuneIn.requests().stream().anyMatch(r -> r.startsWith("/Search.ashx") && r.contains("query=rock")));
    }

    @Test
    public void aCustomUrlIsBookmarkedAndPlayed() throws Exception {
        config.AppConfig.tuneInCustomUrlEnabled = true; // the brand's flag for the "Custom URL" row
        MusicContentPagersActivity main = startOnSpeaker();
        FragTabRadioTuneMain root = top(main, FragTabRadioTuneMain.class);
        waitFor(() -> root.adapter != null && titles(root.adapter.getItems()).contains("Custom URL"));
        // An offset of 2 skips the pull indicator and the My Station row: if Custom URL were item
        // 3, the click would go to list position 5.
        click(root.listView.getRefreshableView(), titles(root.adapter.getItems()).indexOf("Custom URL") + 2);
        FragCustomRadioTuneIn custom = top(main, FragCustomRadioTuneIn.class);

        custom.urlInput.setText("not a url");
        custom.playButton.performClick(); // refused: the button is off and a click shows the toast
        assertEquals(com.zalsabex.SkinResources.getString("Invalid URL"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        custom.urlInput.setText("http://127.0.0.1:18301/stream/own.mp3");
        custom.playButton.performClick();
        android.app.Dialog named = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        find(named.getWindow().getDecorView(), EditText.class).setText("My stream");
        // Matched by the exact localized text of the Done button.
        android.widget.Button done = findText(named.getWindow().getDecorView(), com.zalsabex.SkinResources.getString("devicelist_Done"));
        done.performClick();
        waitFor(() -> "http://127.0.0.1:18301/stream/own.mp3".equals(speakers.get(0).player("uri")));
        assertEquals("My stream", custom.items.get(0).name);
    }

    @Test
    public void aStationSavedIntoAPresetPlaysFromIt() throws Exception {
        FragTabRadioTuneLinks jazz = openJazz(startOnSpeaker());
        ListView rows = jazz.listView.getRefreshableView();
        // getView is called on the page's own adapter, so 1 is its second item, Smooth Jazz 24,
        // with no pull-indicator offset.
        jazz.adapter.getView(1, null, rows).findViewById(com.galsaza.R.id.vmore).performClick(); // Smooth Jazz 24's preset button
        PresetSlots.pick(2);
        // Presses key 2 on the speaker and reads the player's uri right after, with no wait.
        PresetSlots.press(speakers.get(0), 2);
        assertEquals(tuneIn.streamUrl("s1002"), speakers.get(0).player("uri"));
    }

    /** Music > Jazz, from TuneIn's index page. */
    private static FragTabRadioTuneLinks openJazz(MusicContentPagersActivity main) throws Exception {
        FragTabRadioTuneMain root = top(main, FragTabRadioTuneMain.class);
        // Both a null adapter and an empty one are waited out before titles are read.
        waitFor(() -> root.adapter != null && root.adapter.getCount() > 0);
        // rows: the pull indicator, "My Station", then the categories
        click(root.listView.getRefreshableView(), titles(root.adapter.getItems()).indexOf("Music") + 2);
        FragTabRadioTuneLinks music = top(main, FragTabRadioTuneLinks.class);
        waitFor(() -> music.adapter != null && music.adapter.getCount() > 0);
        // On a links page only the pull indicator comes before the items, so the offset is 1: Jazz
        // at item 4 would be clicked at position 5.
        click(music.listView.getRefreshableView(), titles(music.adapter.getItems()).indexOf("Jazz") + 1);
        FragTabRadioTuneLinks jazz = top(main, FragTabRadioTuneLinks.class);
        waitFor(() -> jazz.adapter != null && jazz.adapter.getCount() > 0);
        return jazz;
    }

    /** The app started on a speaker with TuneIn, and the source menu's TuneIn row tapped. */
    private MusicContentPagersActivity startOnSpeaker() throws Exception {
        MusicContentPagersActivity main = menu.start("streams_all", SourceMenu.services(16));
        speakers = menu.speakers;
        menu.open("TuneIn");
        return main;
    }

    /**
     * Depth-first search for a Button whose text equals the given text exactly; returns the first
     * hit, or null.
     */
    private static android.widget.Button findText(android.view.View v, String text) {
        if (v instanceof android.widget.Button && text.equals(((android.widget.Button) v).getText().toString())) {
            return (android.widget.Button) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.Button b = findText(g.getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    private static List<String> titles(List<TuneInItem> items) {
        List<String> t = new java.util.ArrayList<>();
        for (TuneInItem i : items) t.add(i.title);
        return t;
    }

    /**
     * Idles so pending work settles, builds the row from the list's own adapter and clicks it with
     * its position as the id, then idles again so the click's work, such as opening the next page,
     * runs.
     */
    private static void click(ListView list, int position) {
        ShadowLooper.idleMainLooper();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idles so pending transactions commit, then scans the fragments from the end and returns the
     * last-listed one of that type; throws instead of returning null.
     */
    private static <T extends Fragment> T top(MusicContentPagersActivity main, Class<T> type) {
        ShadowLooper.idleMainLooper();
        List<Fragment> all = main.getSupportFragmentManager().getFragments();
        for (int i = all.size() - 1; i >= 0; i--) if (type.isInstance(all.get(i))) return type.cast(all.get(i));
        throw new AssertionError("no " + type.getSimpleName() + " open");
    }

    /**
     * Returns the view itself when it matches, else the first match found depth-first among its
     * descendants, or null.
     */
    private static <T> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Same polling as the other tests: the condition is checked first, then each round idles the
     * main looper and sleeps 50 ms, failing after about 10 seconds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
