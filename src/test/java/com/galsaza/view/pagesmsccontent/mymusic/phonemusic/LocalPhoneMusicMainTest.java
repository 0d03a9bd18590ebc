/*
 * Four tests add FragLocalPhoneMusicMain straight into the main screen's vfrag container through
 * FragmentNavigator. Each runs over a media store registered before launch, chosen in start:
 * PhoneMusicTest's two songs by default, or SixtySongs for paging. start also starts speaker Den,
 * but only the playback test runs the device search and makes Den current. The other tests drive
 * the page's controls: the albums tab and an album's page, and drags sent to the
 * PullToRefreshLayout. The downward drag is checked through the header's height, the upward one
 * through the list's count.
 */
package com.galsaza.view.pagesmsccontent.mymusic.phonemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.PhoneMusicTest;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** The older phone-music page, opened into the main screen as My Music opens its newer twin: the media store's songs show, and one tapped plays on the speaker. */
@RunWith(RobolectricTestRunner.class)
public class LocalPhoneMusicMainTest {
    /**
     * Set in start and stopped in stop().
     */
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void listsThePhonesSongsAndPlaysOne() throws Exception {
        MusicContentPagersActivity main = start();
        WAApplication.appInstance.upnpService.c().search().get();
        // Waits for the uuid given in start's speaker string before making Den current, so the
        // play button has a speaker to reach.
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("phone-den") != null);
        WAApplication.appInstance.currentDevice = DeviceManager.getInstance().getDeviceByUuid("phone-den");

        FragLocalPhoneMusicMain phone = openPhoneMusic(main);
        waitFor(() -> AppLauncher.texts(list(phone)).containsAll(List.of("Blue in Green", "So What")));

        list(phone).getChildAt(1).findViewById(R.id.vmore).performClick(); // the row's play button
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals("So What", speakers.get(0).player("Title"));
    }

    @Test
    public void aTrackTappedOnTheAlbumPageShowsItsOptions() throws Exception {
        // No device search here: the test ends at the popup and never reaches the speaker.
        MusicContentPagersActivity main = start();
        FragLocalPhoneMusicMain phone = openPhoneMusic(main);
        phone.getView().findViewById(R.id.radio_three).performClick(); // the albums tab
        // MediaStoreRows gives both songs the album Kind of Blue.
        waitFor(() -> AppLauncher.texts(list(phone)).contains("Kind of Blue"));
        list(phone).getChildAt(0).findViewById(R.id.vmore).performClick(); // opens the album's page
        ShadowLooper.idleMainLooper();
        // The album's page is the newest fragment and is cast directly; any other type fails with
        // ClassCastException.
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        FragLocalMusicAlbumDetails album = (FragLocalMusicAlbumDetails) pages.get(pages.size() - 1);
        waitFor(() -> AppLauncher.texts(list(album)).contains("So What"));
        list(album).getChildAt(0).performClick();
        // The shadow application keeps the latest popup window, so the row's options are checked
        // by that window showing.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void pullingTheListDownClosesItsHeaderAgain() throws Exception {
        MusicContentPagersActivity main = start();
        FragLocalPhoneMusicMain phone = openPhoneMusic(main);
        waitFor(() -> AppLauncher.texts(list(phone)).contains("So What"));
        PullToRefreshLayout pull = phone.getView().findViewById(R.id.refresh_view);
        // Measured and laid out so the touch events fall inside real bounds.
        pull.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pull.layout(0, 0, 1080, 1920);
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y position, with x fixed at 500; going from 100 to 700
        // drags 600 px downward.
        int[][] drag = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 700}};
        // obtain takes downTime, eventTime, action, x, y and meta state, and every event here
        // shares time t.
        for (int[] e : drag) pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 500, e[1], 0)); // down the list, past the header's height
        // Lets the release's posted work finish before the header's height is read.
        ShadowLooper.idleMainLooper();
        assertEquals(0, pull.getChildAt(0).getLayoutParams().height);                                  // the header
    }

    @Test
    public void pullingUpAtTheEndOfTheSongsLoadsTheNextPage() throws Exception {
        // SixtySongs is the store, so the page holds more songs than its first load shows.
        MusicContentPagersActivity main = start(SixtySongs.class);
        FragLocalPhoneMusicMain phone = openPhoneMusic(main);
        waitFor(() -> AppLauncher.texts(list(phone)).contains("Take 01"));
        int firstPage = list(phone).getCount();                                                      // fifty of the sixty
        // Moves to the last loaded row so the list sits at its end before the drag.
        list(phone).setSelection(firstPage - 1);
        PullToRefreshLayout pull = phone.getView().findViewById(R.id.refresh_view);
        pull.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pull.layout(0, 0, 1080, 1920);
        long t = SystemClock.uptimeMillis();
        // From 1500 to 900, 600 px upward, the mirror of the drag in the header test.
        int[][] drag = {{MotionEvent.ACTION_DOWN, 1500}, {MotionEvent.ACTION_MOVE, 1400}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}};
        for (int[] e : drag) pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 500, e[1], 0)); // up the list's end, past the footer's height
        // Of sixty songs, fifty are loaded first and ten remain, so the count waited for is 50 +
        // 10 = 60.
        waitFor(() -> list(phone).getCount() == firstPage + 10);
    }

    /** The phone's media store: sixty songs, more than a page of fifty. */
    public static class SixtySongs extends PhoneMusicTest.MediaStoreRows {
        /**
         * Only _ID, TITLE and DATA are set, and every other column stays null. Titles are
         * zero-padded, so i = 1 gives "Take 01" and i = 60 gives "Take 60", while paths are not,
         * as in "take1.mp3".
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor rows = new MatrixCursor(projection);
            for (int i = 1; i <= 60; i++) {
                rows.newRow().add(MediaStore.Audio.Media._ID, (long) i).add(MediaStore.Audio.Media.TITLE, String.format("Take %02d", i))
                        .add(MediaStore.Audio.Media.DATA, "/sdcard/Music/take" + i + ".mp3");
            }
            return rows;
        }
    }

    private MusicContentPagersActivity start() throws Exception {
        // The two-song store from PhoneMusicTest.
        return start(PhoneMusicTest.MediaStoreRows.class);
    }

    /** The app started with the phone's media store and speaker Den on the network; its main screen. */
    private MusicContentPagersActivity start(Class<? extends ContentProvider> store) throws Exception {
        speakers = StandInSpeakers.start("Den:phone-den:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        // "media" is MediaStore's authority, so the page's queries reach the given provider; it is
        // registered before launch.
        Robolectric.buildContentProvider(store).create("media");
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        return (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
    }

    /** Opens the phone's music on the main screen. */
    private static FragLocalPhoneMusicMain openPhoneMusic(MusicContentPagersActivity main) {
        FragLocalPhoneMusicMain phone = new FragLocalPhoneMusicMain();
        FragmentNavigator.addFragment(main, R.id.vfrag, phone, true);
        // Idles so the add runs and the page's view exists before list() reads it.
        ShadowLooper.idleMainLooper();
        return phone;
    }

    /**
     * content_view is this page's song list, measured and laid out because rows exist only after
     * layout.
     */
    private static ListView list(Fragment page) {
        ListView list = page.getView().findViewById(R.id.content_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Polls every 50 ms for up to ten seconds, idling the main looper between checks, and fails
     * with AssertionError on timeout.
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
