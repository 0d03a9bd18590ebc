package com.galsaza.view.pagesmsccontent.rhapsody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.dialog.AlertDialog2;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.napster.NapsterService;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * Napster opened the way the source menu opens it while the speaker has no Napster account (the
 * login page in R.id.vfrag): the speaker signs in through the service, and the main page's
 * top tracks play on the speaker, or, for an account whose subscription ran out, the upgrade
 * dialog opens instead.
 */
@RunWith(RobolectricTestRunner.class)
public class NapsterTest {
    private List<StandInSpeaker> speakers;
    private final NapsterService napster = new NapsterService();

    @After
    public void stop() {
        if (speakers != null) for (StandInSpeaker s : speakers) s.stop();
        napster.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void wrongPasswordRefusedThenExpiredAccountGetsTheUpgradeDialog() throws Exception {
        napster.start();
        MusicContentPagersActivity main = signIn("wrong");
        waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(lastOpen(main) instanceof FragRhapsodyLogin);

        View login = lastOpen(main).getView();
        ((EditText) login.findViewById(R.id.et_passwd)).setText("secret");
        login.findViewById(R.id.vconfirm).performClick();
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyMainContent);

        lastOpen(main).getView().findViewById(R.id.listener_network_play).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog2 && dialog.isShowing());
        assertNotEquals("play", speakers.get(0).player("status"));
    }

    @Test
    public void subscriberPlaysTheTopTracksOnTheSpeaker() throws Exception {
        napster.setSubscribed("listener", true);
        napster.start();
        MusicContentPagersActivity main = signIn("secret");
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyMainContent);
        View page = lastOpen(main).getView();
        // the play button plays once the page has the top tracks
        waitFor(() -> {
            page.findViewById(R.id.listener_network_play).performClick();
            ShadowLooper.idleMainLooper();
            return "play".equals(speakers.get(0).player("status"));
        });
        assertEquals(napster.getBaseUrl() + "stream/tra.1.mp3", speakers.get(0).player("uri"));
    }

    @Test
    public void newReleaseAlbumPlaysOnTheSpeaker() throws Exception {
        napster.setSubscribed("listener", true);
        napster.start();
        MusicContentPagersActivity main = signIn("secret");
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyMainContent);
        lastOpen(main).getView().findViewById(R.id.new_for_you).performClick();
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyNewReleases);
        waitFor(() -> tapRow(lastOpen(main).getView(), "Night Ferry"));
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyAlbumDetail);
        View album = lastOpen(main).getView();
        waitFor(() -> {
            album.findViewById(R.id.vplay).performClick();
            ShadowLooper.idleMainLooper();
            return "play".equals(speakers.get(0).player("status"));
        });
        assertEquals(napster.getBaseUrl() + "stream/tra.3.mp3", speakers.get(0).player("uri"));
    }

    @Test
    public void popularTrackPlaysOnTheSpeaker() throws Exception {
        MusicContentPagersActivity main = openMainPage();
        lastOpen(main).getView().findViewById(R.id.popular).performClick();
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyTracks);
        waitFor(() -> tapRow(lastOpen(main).getView(), "Crossing"));
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals(napster.getBaseUrl() + "stream/tra.4.mp3", speakers.get(0).player("uri"));
    }

    @Test
    public void featuredPostPlaysItsPlaylist() throws Exception {
        MusicContentPagersActivity main = openMainPage();
        lastOpen(main).getView().findViewById(R.id.featured_view_more).performClick();
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyAllPosts);
        waitFor(() -> tapRow(lastOpen(main).getView(), "New on the Dock"));
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyPostDetail);
        playUntilPlaying(lastOpen(main).getView());
        assertEquals(napster.getBaseUrl() + "stream/tra.1.mp3", speakers.get(0).player("uri"));
    }

    @Test
    public void searchFindsAnArtistWhoseTopTracksPlay() throws Exception {
        MusicContentPagersActivity main = openMainPage();
        lastOpen(main).getView().findViewById(R.id.vmore).performClick();
        waitFor(() -> lastOpen(main) instanceof FragRhapsodySearch);
        ((EditText) lastOpen(main).getView().findViewById(R.id.et_search)).setText("outl");
        waitFor(() -> tapRow(lastOpen(main).getView(), "The Outliers"));
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyArtistDetail);
        playUntilPlaying(lastOpen(main).getView());
        assertEquals(napster.getBaseUrl() + "stream/tra.3.mp3", speakers.get(0).player("uri"));
    }

    /** A subscriber signed in, on the main page. */
    private MusicContentPagersActivity openMainPage() throws Exception {
        napster.setSubscribed("listener", true);
        napster.start();
        MusicContentPagersActivity main = signIn("secret");
        waitFor(() -> lastOpen(main) instanceof FragRhapsodyMainContent);
        return main;
    }

    /** Taps the page's play button until the speaker plays (the page plays once it has loaded). */
    private void playUntilPlaying(View page) throws Exception {
        waitFor(() -> {
            page.findViewById(R.id.vplay).performClick();
            ShadowLooper.idleMainLooper();
            return "play".equals(speakers.get(0).player("status"));
        });
    }

    /** Taps the row of a list or grid on the page that shows text, as a tap on the row would. */
    private static boolean tapRow(View view, String text) {
        if (view instanceof AbsListView && view.isShown()) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (find(row, text) == null) continue;
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return true;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (tapRow(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private MusicContentPagersActivity signIn(String password) throws Exception {
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        WAApplication app = WAApplication.appInstance;
        app.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("test-kitchen") != null);
        app.currentDevice = DeviceManager.getInstance().getDeviceByUuid("test-kitchen");

        FragRhapsodyBase.setRhapsodyMode(true);
        FragmentNavigator.replaceFragment(main, R.id.vfrag, new FragRhapsodyLogin(), false);
        ShadowLooper.idleMainLooper();
        View login = lastOpen(main).getView();
        ((EditText) login.findViewById(R.id.et_username)).setText("listener");
        ((EditText) login.findViewById(R.id.et_passwd)).setText(password);
        login.findViewById(R.id.vconfirm).performClick();
        return main;
    }

    private static Fragment lastOpen(MusicContentPagersActivity main) {
        ShadowLooper.idleMainLooper();
        List<Fragment> all = main.getSupportFragmentManager().getFragments();
        for (int i = all.size() - 1; i >= 0; i--) if (all.get(i) instanceof FragRhapsodyBase) return all.get(i);
        return null;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // lets the pages' enter animations and delayed loads run
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
