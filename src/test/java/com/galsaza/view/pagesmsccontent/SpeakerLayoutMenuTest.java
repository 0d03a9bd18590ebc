/*
 * Starts speaker Study with UUID and the Prime service bit, then chooses it in the
 * FragMenuContentRT device list. It replaces the MenuPage's child fragment tagged menu with a
 * FragMenuContentAudioproLT, committed at once. The test waits for the grid adapter to hold a
 * MenuSlideItem of type Prime and taps it. It then waits for AMLogin to fill R.id.vfrag, and
 * checks that AMConstants.accountId holds the speaker's uuid.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.MenuSlideItem;
import com.zentalia.amazonmusic_library.utils.AMConstants;
import com.zentalia.amazonmusic_library.view.account.AMLogin;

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
 * The speaker-layout source menu (FragMenuContentAudioproLT) as the main screen's menu page, for
 * the chosen speaker: its Prime row asks the speaker for its Amazon Music account (none signed in)
 * and opens Amazon's sign-in page in R.id.vfrag, kept under the speaker's uuid.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerLayoutMenuTest {
    /**
     * Used both in the speaker's start spec and in the final check on accountId.
     */
    private static final String UUID = "audiopro-menu-0001";
    private List<StandInSpeaker> speakers = new ArrayList<>();

    @After
    public void stopSpeakers() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void primeRowOpensTheSignInForTheSpeaker() throws Exception {
        speakers = StandInSpeakers.start("Study:" + UUID + ":0");
        // streams and streams_all carry the same single bit.
        speakers.get(0).setInfo("streams", String.valueOf(1 << 19));   // Prime's service bit
        speakers.get(0).setInfo("streams_all", String.valueOf(1 << 19));
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));

        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        WAApplication.appInstance.upnpService.c().search();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        ListView devices = page(main, FragMenuContentRT.class).getView().findViewById(R.id.vlist);
        waitFor(() -> AppLauncher.texts(devices).contains("Study"));
        // Only one speaker is running, so child 0 is Study.
        devices.performItemClick(devices.getChildAt(0), 0, 0);

        Fragment menuPage = page(main, MusicContentPagersActivity.MenuPage.class);
        // The menu tag is the one SourceMenuRow.menu looks up; commitNow makes the new fragment's
        // view exist before the next line reads it.
        menuPage.getChildFragmentManager().beginTransaction()
                .replace(menuPage.getView().getId(), new FragMenuContentAudioproLT(), "menu").commitNow();
        GridView grid = menuPage.getChildFragmentManager().findFragmentByTag("menu").getView().findViewById(R.id.gview);
        // The grid's items depend on the chosen speaker, so the test polls until the Prime entry
        // is present.
        waitFor(() -> position(grid, "Prime") >= 0);
        int prime = position(grid, "Prime");
        // The view is taken from the adapter, so the click does not need the grid to be laid out.
        grid.performItemClick(grid.getAdapter().getView(prime, null, grid), prime, prime);

        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.vfrag) instanceof AMLogin);
        assertEquals(UUID, AMConstants.accountId);
    }

    /**
     * Returns -1 while the grid has no adapter or no Prime item, which waitFor treats as not ready
     * yet.
     */
    private static int position(GridView grid, String type) {
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if (type.equals(((MenuSlideItem) grid.getAdapter().getItem(i)).type)) return i;
        }
        return -1;
    }

    private static Fragment page(MusicContentPagersActivity main, Class<?> type) {
        // Returns the first fragment of that type; get() throws if there is none.
        return main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    /**
     * Advances the main looper clock by 250 ms per round and gives up after 15 seconds.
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
