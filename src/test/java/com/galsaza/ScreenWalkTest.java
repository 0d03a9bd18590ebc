package com.galsaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SourceMenuRow;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyMusicBar;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * A first run on a phone of 360 by 740 dp, by touch alone: each control touched on the way must be
 * shown with a size, lie on the screen and be the view the touch reaches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stopSpeakers() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void firstRunByTouchFromTheGuideToMyMusic() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:walk-kitchen:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        FragMenuContentCT.rootView4 = null;
        FragMenuContentCT.panelCollapsed = true;
        AppLauncher launcher = new AppLauncher();
        Activity guide = launcher.launch();
        WAApplication.appInstance.upnpService.c().search(); // the speaker came on after the app's own search at its start

        // the guide's pages, swiped to the last one, whose start button opens the set-up of a speaker
        ViewPager pages = guide.findViewById(R.id.viewpager_img);
        for (int i = 0; i < 3; i++) swipeLeft(pages);
        assertEquals(3, pages.getCurrentItem());
        tap(shownPage(pages).findViewById(R.id.btn_start));
        assertTrue(launcher.follow() instanceof LinkDeviceAddActivity);
        launcher.follow().onBackPressed();
        guide.onBackPressed();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.follow();

        // the main screen opens with its empty play list page on top, which its back button closes
        tap(main.findViewById(R.id.vfrag).findViewById(R.id.vback));

        // the speaker chosen in the device list
        tap(main.findViewById(R.id.iv_devicehome));
        waitFor(() -> row(main, "Kitchen") != null);
        tap(row(main, "Kitchen"));
        waitFor(() -> WAApplication.appInstance.currentDevice != null);

        // the mini bar opens the now-playing page: its play button (which the app turns off while the
        // speaker has no play list) and its close button
        tap(main.findViewById(R.id.vfooter));
        View playView = main.findViewById(R.id.vplayctrl);
        tap(playView.findViewById(R.id.vsong_play));
        tap(playView.findViewById(R.id.vcollapse));

        // the source menu: its settings button, then (back from there) My Music, whose page has its own back button
        tap(main.findViewById(R.id.iv_sourcehome));
        tap(main.findViewById(R.id.vset_local));
        main.onBackPressed();
        waitFor(() -> row(main, "My Music") != null);
        tap(row(main, "My Music"));
        FragTabMyMusicBar myMusic = SourceMenuRow.top(main, FragTabMyMusicBar.class);
        assertTrue(myMusic != null && myMusic.isVisible());
        tap(myMusic.getView().findViewById(R.id.vback));
    }

    /**
     * A touch at the middle of the view: it must be shown with a size, on the screen, drawn on top
     * there, and be the view the touch goes to (or the list that holds it, for a list's row).
     */
    private static void tap(View view) throws Exception {
        frame(view);
        assertTrue(name(view) + " is not shown", view.isShown());
        assertTrue(name(view) + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        DisplayMetrics screen = view.getResources().getDisplayMetrics();
        int x = at[0] + view.getWidth() / 2, y = at[1] + view.getHeight() / 2;
        assertTrue(name(view) + " is off the screen", x >= 0 && y >= 0 && x < screen.widthPixels && y < screen.heightPixels);
        View root = view.getRootView();
        View top = drawnAt(root, x, y);
        assertTrue(name(view) + " is covered by " + (top == null ? "nothing" : name(top)), top != null && within(top, view));
        int[] rootAt = new int[2];
        root.getLocationOnScreen(rootAt);
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x - rootAt[0], y - rootAt[1], 0));
        View touched = touched(root);
        assertTrue(name(view) + " is not reached by a touch", touched == view || touched instanceof AbsListView && within(view, touched));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x - rootAt[0], y - rootAt[1], 0));
        frames(root);
    }

    /** The view drawn on top at a point of the screen: the last shown view there that draws something. */
    private static View drawnAt(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) return null;
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View drawn = drawnAt(((ViewGroup) view).getChildAt(i), x, y);
                if (drawn != null) return drawn;
            }
        }
        return view.getBackground() != null || !(view instanceof ViewGroup) ? view : null;
    }

    /** The view that took the last touch down: the end of the chain of touch targets from the root. */
    private static View touched(View root) throws Exception {
        Field target = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
        target.setAccessible(true);
        View view = root;
        Object next;
        while (view instanceof ViewGroup && (next = target.get(view)) != null) {
            Field child = next.getClass().getDeclaredField("child");
            child.setAccessible(true);
            view = (View) child.get(next);
        }
        return view;
    }

    private static boolean within(View view, View ancestor) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == ancestor) return true;
        }
        return false;
    }

    /** A finger drawn from right to left across the pager. */
    private static void swipeLeft(ViewPager pager) {
        frame(pager);
        View root = pager.getRootView();
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        float y = at[1] + pager.getHeight() / 2f, from = at[0] + pager.getWidth() * 0.9f, to = at[0] + pager.getWidth() * 0.1f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            idle(10);
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to, y, 0));
        frames(root);
    }

    /** A second of frames: pagers and panels move on each frame. */
    private static void frames(View root) {
        for (int i = 0; i < 40; i++) {
            idle(25);
            frame(root);
        }
    }

    /** The pager's page on the screen (each page has its own start button). */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page is shown");
    }

    /** The row of the main screen's lists (device list, source menu) that shows the text. */
    private static View row(MusicContentPagersActivity main, String text) {
        frame(main.getWindow().getDecorView());
        return find(main.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.isClickable() || !(view.getParent() instanceof View) ? view : rowOf(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A list's row around a text: the ancestor whose parent is the list. */
    private static View rowOf(View view) {
        while (view.getParent() instanceof View && !(view.getParent() instanceof AbsListView)) view = (View) view.getParent();
        return view.getParent() instanceof View ? view : null;
    }

    private static String name(View view) {
        return view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
    }

    /** Draws the screen once, as the display does each frame. */
    private static void frame(View view) {
        View root = view.getRootView();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888)));
    }

    private static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle(250);
            Thread.sleep(50);
        }
    }
}
