/*
 * Registers MediaStoreRows for the media authority, launches the app against one speaker and opens
 * My Music from the source menu. It then opens the phone row and plays the second song.
 * MediaStoreRows answers every query with the same two rows, shaped to the columns the caller asks
 * for. That lets the song list and the speaker's reported title and uri be checked against known
 * values. waitFor covers the steps whose results reach the screen or the speaker later. top and
 * list prepare a page's fragment and rows before they are read.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.SourceMenuRow;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** The phone's music: My Music lists the songs the media store holds, and one tapped plays on the speaker. */
@RunWith(RobolectricTestRunner.class)
public class PhoneMusicTest {
    private List<StandInSpeaker> speakers;

    /** The phone's media store: two songs. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Returning true reports the provider as loaded; it has no state to set up.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns follow the caller's projection. The uri, selection, args and sort are
            // ignored, so every query returns these two rows in this order.
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(row(projection, 1, "Blue in Green", "/sdcard/Music/blue.mp3"));
            rows.addRow(row(projection, 2, "So What", "/sdcard/Music/sowhat.mp3"));
            return rows;
        }

        /**
         * Fills each requested column by name, and any column it does not list gets null. For
         * example, a projection of _ID, TITLE and ALBUM_KEY gives 1L, "Blue in Green" and null for
         * the first song.
         */
        private static Object[] row(String[] projection, long id, String title, String path) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Audio.Media._ID: values[i] = id; break;
                    case MediaStore.Audio.Media.TITLE: values[i] = title; break;
                    case MediaStore.Audio.Media.ARTIST: values[i] = "Miles Davis"; break;
                    case MediaStore.Audio.Media.ALBUM: values[i] = "Kind of Blue"; break;
                    case MediaStore.Audio.Media.ALBUM_ID: values[i] = 7L; break;
                    // MediaStore durations are in milliseconds, so each song lasts five minutes.
                    case MediaStore.Audio.Media.DURATION: values[i] = 300000L; break;
                    case MediaStore.Audio.Media.DATA: values[i] = path; break;
                    default: values[i] = null;
                }
            }
            return values;
        }

        /**
         * The provider is read-only: it reports no type and inserts, deletes or updates nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void listsThePhonesSongsAndPlaysOne() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:phone-kitchen:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        // "media" is MediaStore's authority, so the app's MediaStore queries reach MediaStoreRows.
        // It is registered before launch, so the first query already finds it.
        Robolectric.buildContentProvider(MediaStoreRows.class).create("media");
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        // Waits on the search so Kitchen is known before the menu is opened by that name.
        WAApplication.appInstance.upnpService.c().search().get();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        SourceMenuRow.open(main, "Kitchen", "My Music");
        FragTabMyMusicBar myMusic = SourceMenuRow.top(main, FragTabMyMusicBar.class);
        assertTrue(AppLauncher.texts(list(myMusic, R.id.vlist)).contains("2")); // the phone row counts two songs
        // The phone row is the list's first child.
        list(myMusic, R.id.vlist).getChildAt(0).performClick();

        Fragment phone = top(main);
        assertTrue(phone instanceof FragNormalLocalPhoneMusicMain);
        // Polled rather than asserted once, because the songs may be listed only after the page
        // opens.
        waitFor(() -> AppLauncher.texts(list(phone, R.id.content_view)).containsAll(List.of("Blue in Green", "So What")));
        // Child 1 is So What, the second row MediaStoreRows returns; the click goes to that row's
        // vmore view.
        list(phone, R.id.content_view).getChildAt(1).findViewById(R.id.vmore).performClick();
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals("So What", speakers.get(0).player("Title"));
        // Only the path's end is checked, so any prefix the app puts before the file path still
        // passes.
        assertTrue(speakers.get(0).player("uri").endsWith("/sdcard/Music/sowhat.mp3"));
    }

    private static Fragment top(MusicContentPagersActivity main) {
        ShadowLooper.idleMainLooper();
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        return pages.get(pages.size() - 1);
    }

    /**
     * Takes the list's id because My Music's rows and the phone page's songs sit in lists with
     * different ids. Each list is measured and laid out since a ListView has no row views before
     * layout.
     */
    private static ListView list(Fragment page, int id) {
        ListView list = page.getView().findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Checks the condition, then the ten-second deadline, then runs posted main-thread work and
     * sleeps 50 ms, giving roughly two hundred polls at most. A condition true at once returns
     * without waiting, and a missed deadline fails with AssertionError.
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
