package com.galsaza.view.pagesmsccontent.qqfm;

import static com.galsaza.view.pagesmsccontent.qqfm.QQFMPlayTest.open;
import static com.galsaza.view.pagesmsccontent.qqfm.QQFMPlayTest.tap;
import static com.galsaza.view.pagesmsccontent.qqfm.QQFMPlayTest.top;
import static com.galsaza.view.pagesmsccontent.qqfm.QQFMPlayTest.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SourceMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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

        waitFor(() -> popup() != null && popup().isShowing());
        LinearLayout box = (LinearLayout) popup().getContentView();
        ListView slots = (ListView) box.getChildAt(box.getChildCount() - 1);
        waitFor(() -> slots.getCount() == 10);
        slots.performItemClick(null, 2, 2);
        waitFor(() -> kitchen.keyMapping().contains("<Key3><Name>Midnight Cases_#~"));
        waitFor(() -> "preset_Preset_OK".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((String) slots.getItemAtPosition(2)).startsWith("3  Midnight Cases_#~"));

        post(kitchen, "/upnp/PlayQueue/PlayKeyMapping", "Index=3");
        assertTrue(kitchen.player("uri").equals(api.audioUrl("110101")));
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void post(StandInSpeaker speaker, String path, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + speaker.getAddress() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        c.getResponseCode();
        ShadowLooper.idleMainLooper();
    }
}
