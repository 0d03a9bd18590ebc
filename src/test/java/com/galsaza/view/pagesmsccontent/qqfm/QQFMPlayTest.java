package com.galsaza.view.pagesmsccontent.qqfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SourceMenu;
import com.galsaza.view.pagesmsccontent.qqfm.view.FragQQFMBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.qqfm.QQFMServer;
import standin.speaker.StandInSpeaker;

/**
 * QQ FM from its entry page, opened from the source menu's entry: the radio category is left out, a category, its sub-category; an album
 * without shows offers nothing to play or preset; an album's tapped show plays the album on the
 * speaker from that show.
 */
@RunWith(RobolectricTestRunner.class)
public class QQFMPlayTest {
    private final SourceMenu menu = new SourceMenu();
    private List<StandInSpeaker> speakers;
    private QQFMServer api;

    @After
    public void stop() {
        menu.stop();
        api.stop();
        System.clearProperty("qqfm.api.base");
    }

    @Test
    public void categoryAlbumShowPlaysOnTheSpeaker() throws Exception {
        api = QQFMServer.start(0);
        MusicContentPagersActivity main = open(menu);
        speakers = menu.speakers;
        waitFor(() -> row(main, "有声书") != null);
        assertFalse(row(main, "广播电台") != null);
        tap(main, "有声书");
        tap(main, "悬疑");
        // an album without shows: nothing to play or preset
        tap(main, "Lost Tapes");
        waitFor(() -> top(main).getView().findViewById(R.id.id_emptylable).getVisibility() == View.VISIBLE);
        ListView shows = top(main).getView().findViewById(R.id.content_view);
        shows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        shows.layout(0, 0, 1080, 4000);
        assertFalse(shows.findViewById(R.id.vpreset).isEnabled());
        top(main).getView().findViewById(R.id.vback).performClick();
        ShadowLooper.idleMainLooper();
        tap(main, "Midnight Cases");
        tap(main, "Midnight Cases 2");
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals(api.audioUrl("110102"), speakers.get(0).player("uri"));
    }

    /** The app started on a speaker with QQ FM, and the source menu's QQ FM row tapped. */
    static MusicContentPagersActivity open(SourceMenu menu) throws Exception {
        MusicContentPagersActivity main = menu.start("streams_all", SourceMenu.services(24));
        menu.open("QQFM");
        return main;
    }

    /** Waits until the page on top lists the text, then taps that row. */
    static void tap(MusicContentPagersActivity main, String text) throws Exception {
        waitFor(() -> row(main, text) != null);
        View row = row(main, text);
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        if (row.hasOnClickListeners()) row.performClick();
        else list.performItemClick(row, position, position);
        ShadowLooper.idleMainLooper();
    }

    /** The QQ FM page showing last (they open inside the menu's page). */
    static Fragment top(MusicContentPagersActivity main) {
        return visible(main.getSupportFragmentManager().getFragments());
    }

    private static Fragment visible(List<Fragment> frags) {
        for (int i = frags.size() - 1; i >= 0; i--) {
            Fragment f = frags.get(i);
            Fragment inner = f.isAdded() ? visible(f.getChildFragmentManager().getFragments()) : null;
            if (inner != null) return inner;
            if (f instanceof FragQQFMBase && f.isVisible()) return f;
        }
        return null;
    }

    private static View row(MusicContentPagersActivity main, String text) {
        Fragment top = top(main);
        if (top == null || top.getView() == null) return null;
        ListView list = top.getView().findViewById(R.id.vlist);
        if (list == null) list = top.getView().findViewById(R.id.content_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppLauncher.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
