package com.galsaza.view.pagesdevcenter;

import static com.galsaza.view.dlg.SettingsMenu.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.widget.RadioButton;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.view.dlg.SettingsMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The speaker placement EQ page, opened from the settings menu's one placement entry: it shows the
 * modes by name and the mode the speaker reports: a mode picked is set on the speaker and shown
 * when the page opens again; modes picked one after another are each shown as the speaker holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerPlacementTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void aPlacementModeIsSetAndReadBack() throws Exception {
        speakers = StandInSpeakers.start("Hall:placement-hall:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        SettingsMenu menu = SettingsMenu.open("Hall");
        assertEquals(1, AppLauncher.texts(menu.menu).stream().filter("devicelist_Placement_EQ"::equals).count());

        Activity page = menu.tap("devicelist_Placement_EQ");
        assertTrue(AppLauncher.texts(page.findViewById(R.id.rb_group)).containsAll(Arrays.asList(page.getString(R.string.placement_mode_1),
                page.getString(R.string.placement_mode_2), page.getString(R.string.placement_mode_3), page.getString(R.string.placement_mode_4))));
        RadioButton wall = page.findViewById(R.id.rb2);
        wall.setPressed(true);
        wall.performClick();
        waitFor(() -> ":mode:2".equals(speakers.get(0).mcu("EQ")));
        page.finish();

        Activity again = menu.tap("devicelist_Placement_EQ");
        assertTrue(again != page);
        waitFor(() -> ((RadioButton) again.findViewById(R.id.rb2)).isChecked());
    }

    @Test
    public void modesPickedOneAfterAnotherShowTheModeTheSpeakerHolds() throws Exception {
        speakers = StandInSpeakers.start("Hall:placement-row:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        Activity page = SettingsMenu.open("Hall").tap("devicelist_Placement_EQ");
        int[] buttons = {R.id.rb1, R.id.rb2, R.id.rb3};
        for (int i = 0; i < 12; i++) {
            int mode = 3 - i % 3;
            long queries = queries();
            RadioButton picked = page.findViewById(buttons[mode - 1]);
            picked.setPressed(true);
            picked.performClick(); // the page sends the mode, then at once its query
            picked.setPressed(false);
            waitFor(() -> queries() > queries && (":mode:" + mode).equals(speakers.get(0).mcu("EQ")));
            Thread.sleep(150); // time for the query's answer to come back to the page
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertTrue("mode " + mode + " shown", picked.isChecked());
        }
    }

    private long queries() {
        return speakers.get(0).received().stream().filter("httpapi:MCU+PAS+EQ:mode:G&"::equals).count();
    }
}
