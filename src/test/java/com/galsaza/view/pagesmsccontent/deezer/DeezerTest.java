/*
 * Drives the app under Robolectric against a StandInSpeaker and a DeezerService. It launches the
 * app, opens the Deezer row for the speaker, checks the login page's hints for empty fields and
 * the toast for a wrong password, signs in, opens Charts and taps a track until the speaker
 * reports it playing. The static helpers share one pattern: act on the view tree, idle the main
 * looper so posted work runs, and poll with waitFor until the app catches up. tapIn and find walk
 * the views depth first and act on the first match. startOnSpeaker sets the speakers field and the
 * search-host property, and stop() undoes both.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SourceMenuRow;
import com.zalsabex.SkinResources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import standin.deezer.DeezerService;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * Deezer opened from the source menu's row while the speaker has no Deezer account (the login
 * page): an empty user name or password is refused with the page's hint, the speaker refuses a
 * wrong password with the service's message, signs in with the right one, and a chart track plays.
 */
@RunWith(RobolectricTestRunner.class)
public class DeezerTest {
    /**
     * Set by startOnSpeaker(); it stays null if the test fails before that, which stop() checks
     * for.
     */
    private List<StandInSpeaker> speakers;
    private final DeezerService deezer = new DeezerService();

    @After
    public void stop() {
        if (speakers != null) for (StandInSpeaker s : speakers) s.stop();
        // Stopped after every test whether or not it passed; each test instance creates its own
        // service in the field initializer.
        deezer.stop();
        // Clears the property that startOnSpeaker set, so a later test in the same JVM doesn't
        // inherit this test's speaker addresses.
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void signInBrowseChartsAndPlayATrack() throws Exception {
        deezer.start();
        MusicContentPagersActivity main = startOnSpeaker();
        // top() idles the main looper first and throws if the login page isn't open; every step
        // below uses this same view.
        View login = top(main, FragDeezerLogin.class).getView();

        ((EditText) login.findViewById(R.id.et_username)).setText("");     // (a sign-in kept from before is filled in)
        ((EditText) login.findViewById(R.id.et_passwd)).setText("");
        // With both fields empty the user-name hint is expected, so the user name is checked
        // before the password.
        login.findViewById(R.id.vconfirm).performClick();                  // no user name
        Dialog hint = ShadowDialog.getLatestDialog();
        // The hint's text is looked up by key through SkinResources and searched among all the
        // texts in the dialog's window.
        assertTrue(hint.isShowing() && AppLauncher.texts(hint.getWindow().getDecorView())
                .contains(SkinResources.getString("deezer_The_username_can_t_be_empty")));
        // Dismissed so the next check passes only if a new hint is shown: getLatestDialog would
        // otherwise return this dismissed one, whose isShowing is false.
        hint.dismiss();
        ((EditText) login.findViewById(R.id.et_username)).setText("listener");
        login.findViewById(R.id.vconfirm).performClick();                  // no password
        hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing() && AppLauncher.texts(hint.getWindow().getDecorView())
                .contains(SkinResources.getString("deezer_The_password_can_t_be_empty")));
        hint.dismiss();
        // speakerAccount asks the speaker directly over HTTP, not through the app, so this shows
        // the speaker's own state after both refusals.
        assertTrue(speakerAccount(speakers.get(0)).contains("not login"));   // nothing was handed to the speaker

        ((EditText) login.findViewById(R.id.et_passwd)).setText("wrong");
        login.findViewById(R.id.vconfirm).performClick();
        // The refusal arrives later, so the test polls until the latest toast carries the
        // service's message.
        waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        // The same login view is still on top, so a refused sign-in leaves the page in place.
        assertEquals(login, top(main, FragDeezerLogin.class).getView());

        ((EditText) login.findViewById(R.id.et_passwd)).setText("secret");
        login.findViewById(R.id.vconfirm).performClick();
        // Success shows as the main content page becoming the last fragment added.
        waitFor(() -> lastOpen(main) instanceof FragDeezerMainContent);
        // the Charts row opens once the page has fetched the charts
        waitFor(() -> {
            // The row may not be listed yet, so the tap is retried on every poll; after a tap the
            // looper is idled so the page change commits before the fragments are checked.
            if (tapIn(main.findViewById(R.id.vfrag), "Charts")) ShadowLooper.idleMainLooper();
            return main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FragDeezerCharts);
        });
        tapRow(main, "Harbour Lights");
        // Passes only when the status is play and the uri is the service's base URL joined to the
        // track's stream path, both together.
        waitFor(() -> "play".equals(speakers.get(0).player("status"))
                && (deezer.getBaseUrl() + "stream/210.mp3").equals(speakers.get(0).player("uri")));
    }

    /** The launcher, then the speaker chosen and the source menu's Deezer row (the speaker has no Deezer account: the login page). */
    static MusicContentPagersActivity startOnSpeaker(List<StandInSpeaker> speakers) throws Exception {
        // 1 << 28 is 268435456, stored as that decimal string.
        speakers.get(0).setInfo("streams_all", String.valueOf(1 << 28));   // Deezer's service bit
        // Set before launch so the app's search reaches these speakers' addresses.
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        // The launcher's started activities are searched for the main screen; get() throws if none
        // was started.
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        // Blocks on the search's future so the speaker is known before its row in the source menu
        // is opened.
        WAApplication.appInstance.upnpService.c().search().get();
        // Kitchen matches the name in the spec passed to StandInSpeakers.start.
        SourceMenuRow.open(main, "Kitchen", "Deezer");
        waitFor(() -> SourceMenuRow.top(main, FragDeezerLogin.class) != null);
        return main;
    }

    /** The speaker's answer to getUserInfo for Deezer. */
    static String speakerAccount(StandInSpeaker speaker) throws Exception {
        // try-with-resources closes the stream even if reading fails; the command asks for the
        // speaker's Deezer account.
        try (java.io.InputStream in = new java.net.URL("http://" + speaker.getAddress()
                + "/httpapi.asp?command=getUserInfo:Deezer").openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private MusicContentPagersActivity startOnSpeaker() throws Exception {
        // Stored in the field before the launch, so stop() can stop the speakers even if the
        // launch fails.
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        return startOnSpeaker(speakers);
    }

    /** Taps the list row that shows text in the main screen, as a tap on the row would. */
    static void tapRow(MusicContentPagersActivity main, String text) throws Exception {
        // Retried until a shown list holds the row; the extra idle afterwards lets the click's
        // posted work run.
        waitFor(() -> tapIn(main.findViewById(R.id.vfrag), text));
        ShadowLooper.idleMainLooper();
    }

    static boolean tapIn(View view, String text) {
        return tapIn(view, text, 0);
    }

    static final int LONG_PRESS = -1;

    /** Taps the row of a shown list or grid that shows text (or, given an id, that view of the row; or presses it long). */
    static boolean tapIn(View view, String text, int childId) {
        // Only a list that is shown (itself and all its ancestors visible) is searched row by row;
        // its children are still walked below.
        if (view instanceof AbsListView && view.isShown()) {
            AbsListView list = (AbsListView) view;
            // Rows are built from the adapter with getView(i, null, list), so a position is found
            // even when it is scrolled off and has no view on screen.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                View hit = find(row, text);
                if (hit == null) continue;
                if (childId == LONG_PRESS) return row.performLongClick();
                if (childId != 0) hit = row.findViewById(childId);
                while (hit != row && !hit.hasOnClickListeners()) hit = (View) hit.getParent();
                // If nothing up to the row has a listener, the list's item click fires for
                // position i with the adapter's id, as a tap on the row would.
                if (hit.hasOnClickListeners()) hit.performClick();
                else list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return true;
            }
        }
        // Depth first: the first child that reports a tap stops the walk; a shown list that
        // matched nothing also has its laid-out children walked here.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (tapIn(((ViewGroup) view).getChildAt(i), text, childId)) return true;
        }
        return false;
    }

    static View find(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree from the search.
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        // Matches only the whole text exactly, not a part of it.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    static Fragment lastOpen(MusicContentPagersActivity main) {
        List<Fragment> all = main.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list, or null when none is added.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    static <T extends Fragment> T top(MusicContentPagersActivity main, Class<T> type) {
        // Idles first so pending fragment transactions commit before the lookup.
        ShadowLooper.idleMainLooper();
        T page = SourceMenuRow.top(main, type);
        if (page == null) throw new AssertionError("no " + type.getSimpleName() + " open");
        return page;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition first, then idles the main looper and sleeps 50 ms between tries;
        // after 10 s it fails with timed out. An exception from the condition ends the wait at
        // once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
