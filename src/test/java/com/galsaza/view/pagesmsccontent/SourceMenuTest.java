/*
 * Robolectric tests of the main screen's source menu, driven through SourceMenuRow. The first two
 * tests start a speaker Den with uuid menu-den and set its info fields before launch, so the menu
 * is built from those values. Their search() calls are not awaited; SourceMenuRow waits until Den
 * appears in the device list. The help test and the row-redraw test start no speaker and use only
 * the launched activity. The help test follows HelpMainActivity and presses the step buttons,
 * reading the R.id.activity_container fragment again after each press. The redraw test moves the
 * adapter's selection by hand and checks the accent colour on the rebound row.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.help.FragCannotControlstep1;
import com.galsaza.view.pagesmsccontent.help.FragCannotControlstep2;
import com.galsaza.view.pagesmsccontent.help.HelpMainActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyMusicBar;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragTabIndexPage;

import config.ThemeColors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The main screen's source menu (its first page): for the chosen speaker it lists the sources and
 * the speaker's inputs; an input row switches the speaker to it, a source row opens its page, and
 * its help entry opens the troubleshooting steps, which ask their questions (its settings button:
 * FeedbackTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SourceMenuTest {

    /**
     * Starts as an empty list, so stopSpeakers has nothing to stop in the tests that start no
     * speaker.
     */
    private List<StandInSpeaker> speakers = new ArrayList<>();

    @After
    public void stopSpeakers() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void switchesAnInputAndOpensASource() throws Exception {
        speakers = StandInSpeakers.start("Den:menu-den:0");
        StandInSpeaker den = speakers.get(0);
        den.setInfo("plm_support", "2"); // line-in
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));

        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        // Not awaited: SourceMenuRow.open polls the device list until Den is shown.
        WAApplication.appInstance.upnpService.c().search();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        // Rows are matched by their exact displayed text.
        SourceMenuRow.open(main, "Den", "plm_line-in");
        // The mode changes on the speaker only after the app's request arrives, so the test polls
        // the player mode.
        waitFor(() -> "line-in".equals(den.player("mode")));

        SourceMenuRow.tap(main, "My Music");
        // top() returns null until the page is added, hence the null check before isVisible.
        waitFor(() -> SourceMenuRow.top(main, FragTabMyMusicBar.class) != null && SourceMenuRow.top(main, FragTabMyMusicBar.class).isVisible());
    }

    /** A service's row asks the speaker whether it is signed in there; signed out, the service's sign-in page opens. */
    @Test
    public void aServiceRowOpensItsSignInWhenTheSpeakerHasNoAccount() throws Exception {
        speakers = StandInSpeakers.start("Den:menu-den:0");
        speakers.get(0).setInfo("streams", String.valueOf(1 << 17)); // iHeartRadio's service bit
        // streams and streams_all are both set to the same single bit.
        speakers.get(0).setInfo("streams_all", String.valueOf(1 << 17));
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        WAApplication.appInstance.upnpService.c().search();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        SourceMenuRow.open(main, "Den", "iHeartRadio");
        waitFor(() -> SourceMenuRow.top(main, NFragTabIndexPage.class) != null);
        // This request shows that the row asked the speaker about the account before opening the
        // sign-in page.
        assertTrue(speakers.get(0).received().stream().anyMatch(r -> r.endsWith("getUserInfo:iHeartRadio")));
    }

    /** The menu's help entry opens the troubleshooting steps; Yes goes on to the next step. */
    @Test
    public void helpOpensTheTroubleshootingSteps() throws Exception {
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        SourceMenuRow.tap(main, "help");

        // The help row starts a new activity; follow() returns it.
        Activity help = launcher.follow();
        assertTrue(help instanceof HelpMainActivity);
        Fragment step = ((HelpMainActivity) help).getSupportFragmentManager().findFragmentById(R.id.activity_container);
        assertTrue(step instanceof FragCannotControlstep1);
        // vbtn1 is the Yes button, which moves on to step 2.
        step.getView().findViewById(R.id.vbtn1).performClick();
        waitFor(() -> ((HelpMainActivity) help).getSupportFragmentManager().findFragmentById(R.id.activity_container) instanceof FragCannotControlstep2);
        assertTrue(AppLauncher.texts(help.findViewById(R.id.activity_container)).contains(help.getString(R.string.help_cannot_control_step2_text1)));
        // No, then Yes: step 4 asks its question; its No: step 5 asks its own
        for (int button : new int[] {R.id.vbtn2, R.id.vbtn1, R.id.vbtn2}) {
            ((HelpMainActivity) help).getSupportFragmentManager().findFragmentById(R.id.activity_container).getView().findViewById(button).performClick();
            // Idling lets the step replacement finish, so the next pass looks up the new step's
            // buttons.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // Only the Yes press in the middle of the sequence is checked here; it should land on
            // step 4.
            if (button == R.id.vbtn1) assertTrue(AppLauncher.texts(help.findViewById(R.id.activity_container)).contains(help.getString(R.string.help_cannot_control_step4_text2)));
        }
        // After the final No, the step 5 question text must be shown.
        assertTrue(AppLauncher.texts(help.findViewById(R.id.activity_container)).contains(help.getString(R.string.help_cannot_control_step5_text3)));
    }

    /** A row the menu's list reports changed is drawn again: the highlight moved to it shows. */
    @Test
    public void aRowReportedChangedIsDrawnAgain() throws Exception {
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        FragMenuContentLT menu = SourceMenuRow.menu(main);
        RecyclerView list = menu.getView().findViewById(R.id.vlist);
        // Polls until the menu has at least two rows, so both index 0 and index 1 exist.
        waitFor(() -> laidOut(list).getChildCount() > 1);
        // Picks a row that is not selected now: a selected index of 1 gives row 0, anything else
        // gives row 1, so the highlight really moves.
        int row = menu.adapterHolder.getSelectedIndex() == 1 ? 0 : 1;
        menu.adapterHolder.setSelectedIndex(row);
        // Only this row is reported changed, so the accent colour can appear only if that rebind
        // happens.
        menu.menuListHelper.notifyItemChanged(row);
        // The list is laid out again so the pending change is bound before the row's view holder
        // is read.
        assertEquals(ThemeColors.accentColor, ((TextView) laidOut(list).findViewHolderForAdapterPosition(row).itemView).getCurrentTextColor());
    }

    /**
     * Measures at exactly 1080 by 4000 so that every menu row gets a view.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Each round advances the main looper clock by 250 ms, which also runs delayed posts, then
     * checks; it gives up after 15 seconds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
