/*
 * Covers the app's settings page through two of its rows, reached from the source menu's settings
 * button. The feedback test runs a LogUploadServer and a speaker; the version test needs neither.
 * openSettingsRow opens the page through the launcher's activities and taps a row by title. find
 * locates a dialog button by text, and waitFor polls for asynchronous results. The @After method
 * stops the speakers and the service and clears the discovery property.
 */
package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.dlg.SettingsMenu;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zalsabex.SkinResources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import standin.cloud.LogUploadServer;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The app's settings page (the source menu's settings button). Send us feedback: without a subject
 * nothing is sent; with one, the feedback and the speaker's log reach the service. The version row
 * opens the About page with the app's version.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * Each test assigns this before anything else, so stop() always has a list to walk.
     */
    private List<StandInSpeaker> speakers;
    /**
     * JUnit creates a fresh instance per test method, so each test gets its own server. Only the
     * feedback test starts it, but stop() stops it after both.
     */
    private final LogUploadServer service = new LogUploadServer();

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        service.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void feedbackWithSubjectIsSent() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:set-fb:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        service.start();
        // pick chooses the speaker, and its launcher is reused to reach the source menu.
        AppLauncher launcher = SettingsMenu.pick("Kitchen").launcher;
        Activity page = openSettingsRow(launcher, "setting_Send_us_feedback");
        assertTrue(page instanceof ContainerActivity);
        ShadowLooper.idleMainLooper();
        ((EditText) page.findViewById(R.id.et_desc)).setText("No sound from the kitchen");
        // With only a description filled in, send must produce no ticket. The idle lets any posted
        // work run before the count.
        page.findViewById(R.id.feedback_send_audiopro).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, service.tickets().size());

        ((EditText) page.findViewById(R.id.et_subject)).setText("Silent speaker");
        page.findViewById(R.id.feedback_send_audiopro).performClick();
        ShadowLooper.idleMainLooper();
        // With a subject, send shows a confirmation dialog. Its button is found by the skin's
        // setting_Confirm text.
        Dialog confirm = ShadowDialog.getLatestDialog();
        find(confirm.getWindow().getDecorView(), SkinResources.getString("setting_Confirm")).performClick();
        // The upload completes asynchronously, so the test polls until exactly one ticket is
        // recorded.
        waitFor(() -> service.tickets().size() == 1);
        LogUploadServer.Ticket ticket = service.tickets().get(0);
        assertEquals("Silent speaker", ticket.fields.get("subject"));
        // The attached log is read as UTF-8 and must contain the speaker's address.
        assertTrue(new String(ticket.log, StandardCharsets.UTF_8).contains(speakers.get(0).getAddress()));
    }

    @Test
    public void versionRowOpensTheAboutPage() throws Exception {
        // An empty list keeps stop() working when no speaker is started.
        speakers = List.of();
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        Activity page = openSettingsRow(launcher, "setting_Ver");
        ShadowLooper.idleMainLooper();
        // The expected text is the setting_Ver label, a colon, then the version the application
        // reports.
        assertEquals("setting_Ver:" + WAApplication.appInstance.getAppVersion(),
                ((TextView) page.findViewById(R.id.app_version)).getText().toString());
        // The back control finishes the About page.
        page.findViewById(R.id.vback).performClick();
        assertTrue(page.isFinishing());
    }

    /** The source menu's settings button opens the app's settings page; taps its row with that title. */
    private static Activity openSettingsRow(AppLauncher launcher, String title) throws Exception {
        // Takes the first MusicContentPagersActivity the launcher has started. get() throws
        // NoSuchElementException if there is none.
        launcher.started.stream().filter(a -> a instanceof MusicContentPagersActivity).findFirst().get()
                .findViewById(R.id.vset_local).performClick();
        RecyclerView rows = launcher.follow().findViewById(R.id.recycle_view);
        // Rows exist only after layout, so each poll lays the list out until a row shows the
        // title.
        waitFor(() -> SettingsMenu.layOut(rows) && AppLauncher.texts(rows).contains(title));
        // Every row whose texts include the title is clicked, not only the first.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppLauncher.texts(rows.getChildAt(i)).contains(title)) rows.getChildAt(i).performClick();
        }
        // Returns the page started by the tapped row.
        return launcher.follow();
    }

    /**
     * Searches depth-first for the first Button whose text equals the given text, and returns null
     * if none matches. contentEquals compares CharSequence content, so styled text still matches.
     */
    private static View find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Polls for up to 10000 ms: it idles the main looper, sleeps 50 ms, and throws
     * AssertionError("timed out") past the deadline.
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
