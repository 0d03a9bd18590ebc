/*
 * Runs the vTuner source end to end against a local VTunerServer and the speaker that SourceMenu
 * starts. menu.start launches the app, menu.open taps the vTuner row, and top finds the open page
 * of a given class. list and rows read titles straight from the adapter rather than from laid-out
 * children, and click clicks a freshly built row view. waitFor polls with the main looper idled
 * between checks, because the server answers on other threads.
 */
package com.galsaza.view.pagesmsccontent.vtuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SourceMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.vtuner.VTunerServer;

/**
 * vTuner opened from the source menu's "vTuner" row (its page inside the menu's page): the session starts, Genre > Jazz lists its stations and one
 * plays on the speaker; then a search (an empty keyword sends nothing) finds a station to play.
 */
@RunWith(RobolectricTestRunner.class)
public class VTunerTest {
    private final SourceMenu menu = new SourceMenu();
    private List<StandInSpeaker> speakers;
    private final VTunerServer vtuner = new VTunerServer();

    @After
    public void stop() {
        menu.stop();
        vtuner.stop();
    }

    @Test
    public void browseSearchAndPlayStationsOnTheSpeaker() throws Exception {
        // The server is started before the app opens the vTuner page, so the session and its first
        // list can be fetched from it.
        vtuner.start();
        MusicContentPagersActivity main = menu.start();
        speakers = menu.speakers;
        menu.open("vTuner");
        FragTabVTunerMain root = top(main, FragTabVTunerMain.class);
        ListView rootList = list(root);
        waitFor(() -> rows(rootList).size() > 0);
        assertEquals("[Genre, Location]", rows(rootList).toString()); // podcasts are left out
        click(rootList, "Genre");
        ListView genres = list(top(main, FragTabVTunerLinks.class));
        waitFor(() -> rows(genres).contains("Jazz"));
        click(genres, "Jazz");
        ListView jazz = list(top(main, FragTabVTunerLinks.class));
        waitFor(() -> rows(jazz).size() > 0);
        assertEquals("[Jazz Lounge, Swing Radio]", rows(jazz).toString());
        click(jazz, "Swing Radio");
        // Both status and uri must match, so playing some other address does not pass; streamUrl
        // gives the address the server hands out for that station.
        waitFor(() -> "play".equals(speakers.get(0).player("status"))
                && vtuner.streamUrl(3002).equals(speakers.get(0).player("uri")));

        // Two backs leave the Jazz list and the genre list, returning to the root page whose vmore
        // view opens search.
        FragmentNavigator.goBack(main);
        FragmentNavigator.goBack(main);
        ShadowLooper.idleMainLooper();
        root.getView().findViewById(R.id.vmore).performClick();
        FragTabVTunerSearchMain search = top(main, FragTabVTunerSearchMain.class);
        search.getView().findViewById(R.id.vsearch_box).performClick();
        EditText keyword = find(search.searchPopup.getContentView(), EditText.class);
        // Request count before the blank keyword; the same count afterwards shows the
        // whitespace-only search sent nothing.
        int asked = vtuner.requests().size();
        keyword.setText("   ");
        // onEditorAction with IME_ACTION_SEARCH acts like pressing the keyboard's search key.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        assertEquals(asked, vtuner.requests().size());
        keyword.setText("rock");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = list(search);
        waitFor(() -> rows(results).contains("Rock Antenne"));
        click(results, "Rock Antenne");
        waitFor(() -> vtuner.streamUrl(3003).equals(speakers.get(0).player("uri")));
        assertTrue(vtuner.requests().stream().anyMatch(r -> r.contains("Search.asp") && r.contains("search=rock")));
    }

    private static ListView list(Fragment page) {
        ShadowLooper.idleMainLooper();
        // Idling first lets pending fragment work finish, so the page's view exists when
        // content_view is looked up.
        return (ListView) page.getView().findViewById(R.id.content_view);
    }

    /** The titles of the list's rows (header rows left out). */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // With headers present, ListView wraps its adapter so positions include them, which is why
        // the loop starts at the header count.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            // Building each row through getView with no recycled view needs no layout pass, so
            // titles are readable even from a list that was never measured.
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.vtitle)).getText().toString());
        }
        return out;
    }

    private static void click(ListView list, String title) {
        ShadowLooper.idleMainLooper();
        // A missing title gives indexOf -1, which is why callers first wait until rows contains
        // it.
        int i = rows(list).indexOf(title) + list.getHeaderViewsCount();
        // Clicking a row built by the adapter reaches the listeners the adapter sets on its rows,
        // and not the list's item listener.
        list.getAdapter().getView(i, null, list).performClick();
        ShadowLooper.idleMainLooper();
    }

    private <T extends Fragment> T top(MusicContentPagersActivity main, Class<T> type) {
        // menu.top returns the open page of that class or null; null becomes an AssertionError
        // naming the missing page.
        T page = menu.top(type);
        if (page == null) throw new AssertionError("no " + type.getSimpleName() + " open");
        return page;
    }

    private static <T> T find(View v, Class<T> type) {
        // Depth-first search in child order; the first view of the type wins.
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

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
