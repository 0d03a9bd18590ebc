/*
 * Plays a Ximalaya album track on the speaker by walking the index page from category to tag,
 * album and track, against a local XimalayaOpenApi. XimalayaLiveAnchorSearchTest imports the
 * static helpers tap, top, row and waitFor, so both classes share them. top picks the newest
 * visible Ximalaya page. row lays that page's content list out at a fixed size and searches its
 * children for the text, and tap clicks the row it finds.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SourceMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.ximalaya.XimalayaOpenApi;

/**
 * Ximalaya from its index page, opened from the source menu's entry: a category, its tag, an album, and a tapped track plays the album on
 * the speaker from that track.
 */
@RunWith(RobolectricTestRunner.class)
public class XimalayaAlbumPlayTest {
    private final SourceMenu menu = new SourceMenu();
    private List<StandInSpeaker> speakers;
    private XimalayaOpenApi api;

    @After
    public void stop() {
        menu.stop();
        // The property is cleared after the server stops, so no later test picks up this test's
        // value.
        api.stop();
        System.clearProperty("ximalaya.api.base");
    }

    @Test
    public void categoryTagAlbumTrackPlaysOnTheSpeaker() throws Exception {
        api = XimalayaOpenApi.start(0);
        MusicContentPagersActivity main = menu.start("streams_all", SourceMenu.services(15));
        speakers = menu.speakers;
        menu.open("Ximalaya");
        tap(main, "有声书");   // category
        tap(main, "悬疑");     // its tag
        tap(main, "Night Train");
        tap(main, "Night Train 2");
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        // audioUrl gives the address the server serves for that track; the speaker must have been
        // given exactly that.
        assertEquals(api.audioUrl(30102), speakers.get(0).player("uri"));
    }

    /** Waits until the page on top lists the text, then taps that row. */
    static void tap(MusicContentPagersActivity main, String text) throws Exception {
        // Waits until the row is on the top page, since each tap loads the next page over the
        // network.
        waitFor(() -> row(main, text) != null);
        ListView list = top(main).getView().findViewById(R.id.content_view);
        View row = row(main, text);
        int position = list.getPositionForView(row);
        // A row with its own listener is clicked directly; otherwise the list's item click fires,
        // with the position also passed as the id.
        if (row.hasOnClickListeners()) row.performClick();
        else list.performItemClick(row, position, position);
        ShadowLooper.idleMainLooper();
    }

    static Fragment top(MusicContentPagersActivity main) {
        List<Fragment> frags = main.getSupportFragmentManager().getFragments();
        // Scans from the end of the fragment list and keeps only visible FragTabXmlyNewBase pages,
        // so other fragments in the manager are ignored.
        for (int i = frags.size() - 1; i >= 0; i--) if (frags.get(i) instanceof FragTabXmlyNewBase && frags.get(i).isVisible()) return frags.get(i);
        return null;
    }

    static View row(MusicContentPagersActivity main, String text) {
        Fragment top = top(main);
        if (top == null || top.getView() == null) return null;
        ListView list = top.getView().findViewById(R.id.content_view);
        // Only laid-out children are searched, so a 4000-pixel-tall layout makes more rows exist
        // as children than a 1920-pixel screen would.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The texts of the row's views are collected, and the row matches when one of them
            // equals the text exactly.
            if (AppLauncher.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second wall-clock deadline; each pass idles the main looper and sleeps 50 ms so
        // server answers can land.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
