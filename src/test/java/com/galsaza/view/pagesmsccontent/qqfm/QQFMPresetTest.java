package com.galsaza.view.pagesmsccontent.qqfm;

import static com.galsaza.view.pagesmsccontent.qqfm.QQFMPlayTest.open;
import static com.galsaza.view.pagesmsccontent.qqfm.QQFMPlayTest.tap;
import static com.galsaza.view.pagesmsccontent.qqfm.QQFMPlayTest.top;
import static com.galsaza.view.pagesmsccontent.qqfm.QQFMPlayTest.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SourceMenu;
import com.galsaza.view.pagesmsccontent.preset.PresetSlots;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.qqfm.QQFMServer;
import standin.speaker.StandInSpeaker;

/**
 * Saving what a source page offers into a speaker preset slot (PubPresetFuc): a QQ FM album's
 * preset button shows the speaker's slots; the third one picked, the speaker keeps the album's
 * shows as a queue and its preset 3 names that queue, so pressing preset 3 plays the album.
 */
@RunWith(RobolectricTestRunner.class)
public class QQFMPresetTest {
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
    public void albumSavedIntoTheThirdPreset() throws Exception {
        api = QQFMServer.start(0);
        MusicContentPagersActivity main = open(menu);
        speakers = menu.speakers;
        StandInSpeaker kitchen = speakers.get(0);
        tap(main, "有声书");
        tap(main, "悬疑");
        tap(main, "Midnight Cases");
        ListView shows = top(main).getView().findViewById(R.id.content_view);
        waitFor(() -> shows.getCount() > 4);
        // the header with the preset button is the list's first row
        shows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        shows.layout(0, 0, 1080, 4000);
        shows.findViewById(R.id.vpreset).performClick();

        ListView slots = PresetSlots.pick(3);
        assertTrue(kitchen.keyMapping().contains("<Key3><Name>Midnight Cases_#~"));
        assertTrue(((String) slots.getItemAtPosition(2)).startsWith("3  Midnight Cases_#~"));
        PresetSlots.press(kitchen, 3);
        assertTrue(kitchen.player("uri").equals(api.audioUrl("110101")));
    }
}
