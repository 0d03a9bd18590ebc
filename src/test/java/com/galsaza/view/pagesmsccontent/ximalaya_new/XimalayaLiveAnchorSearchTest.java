/*
 * Covers Ximalaya's other index tabs and its search, using the tap, row, top and waitFor helpers
 * of XimalayaAlbumPlayTest. Before each test the menu starts with a local XimalayaOpenApi and
 * opens Ximalaya. It then waits until the category list shows, so every test begins on a loaded
 * index page, held in index. check chooses a tab and idles the looper afterwards. Two tests
 * instead check several tabs back to back without idling, so answers for earlier tabs arrive after
 * a later tab is chosen.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new;

import static com.galsaza.view.pagesmsccontent.ximalaya_new.XimalayaAlbumPlayTest.row;
import static com.galsaza.view.pagesmsccontent.ximalaya_new.XimalayaAlbumPlayTest.tap;
import static com.galsaza.view.pagesmsccontent.ximalaya_new.XimalayaAlbumPlayTest.top;
import static com.galsaza.view.pagesmsccontent.ximalaya_new.XimalayaAlbumPlayTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SourceMenu;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import standin.speaker.StandInSpeaker;
import standin.ximalaya.XimalayaOpenApi;

/**
 * Ximalaya's other index tabs and its search, from the index page the source menu's entry opens:
 * a province's city station plays; an announcer's album's track
 * plays; search refuses an empty keyword (no request) and a found track plays.
 */
@RunWith(RobolectricTestRunner.class)
public class XimalayaLiveAnchorSearchTest {
    private final SourceMenu menu = new SourceMenu();
    private List<StandInSpeaker> speakers;
    private XimalayaOpenApi api;
    private MusicContentPagersActivity main;
    private FragTabXmlyNewMain index;

    @Before
    public void start() throws Exception {
        api = XimalayaOpenApi.start(0);
        // The same streams_all service value as in XimalayaAlbumPlayTest, passed when the menu
        // starts its speaker.
        main = menu.start("streams_all", SourceMenu.services(15));
        speakers = menu.speakers;
        menu.open("Ximalaya");
        index = menu.top(FragTabXmlyNewMain.class);
        // Waiting on the first category keeps any tab switch from racing the index page's first
        // load.
        waitFor(() -> row(main, "有声书") != null);
    }

    @After
    public void stop() {
        menu.stop();
        api.stop();
        System.clearProperty("ximalaya.api.base");
    }

    @Test
    public void provinceCityStationPlays() throws Exception {
        // The second tab lists provinces; a province opens a page whose own second tab holds its
        // city stations.
        check(R.id.radio_two);
        tap(main, "北京");
        waitFor(() -> row(main, "CNR Music") != null);
        check(R.id.radio_two);                       // the province's city stations
        tap(main, "Beijing News");
        // Only the end of the address is compared, so the host and port the server runs on don't
        // matter.
        waitFor(() -> String.valueOf(speakers.get(0).player("uri")).endsWith("/audio/1101.aac"));
        assertEquals("play", speakers.get(0).player("status"));
        assertEquals(View.GONE, main.findViewById(R.id.vfrag).getVisibility());   // the play view shows
    }

    @Test
    public void networkTabChosenWhileCityStationsLoadShowsNetworkStations() throws Exception {
        check(R.id.radio_two);
        tap(main, "北京");
        waitFor(() -> row(main, "CNR Music") != null);
        for (int id : new int[]{R.id.radio_two, R.id.radio_three}) {   // on to the third tab before the city stations arrive
            ((RadioButton) top(main).getView().findViewById(id)).setChecked(true);
        }
        // Net Jazz is a station of the third tab; if the late city-station answer replaced the
        // list, the tap would time out.
        tap(main, "Net Jazz");
        waitFor(() -> String.valueOf(speakers.get(0).player("uri")).endsWith("/audio/1201.aac"));
    }

    @Test
    public void quickTabSwitchesKeepTheCategoryList() throws Exception {
        for (int id : new int[]{R.id.radio_two, R.id.radio_three, R.id.radio_one}) {   // back on the first tab before either list arrives
            ((RadioButton) index.getView().findViewById(id)).setChecked(true);
        }
        // Once the third tab's request has gone out, 300 ms of real time lets the answers return
        // before the looper runs their callbacks.
        waitFor(() -> api.received().stream().anyMatch(r -> r.contains("/announcers/categories")));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // The first tab's categories must still be listed after those late answers, or this tap
        // times out.
        tap(main, "有声书");
        waitFor(() -> row(main, "悬疑") != null);
    }

    @Test
    public void announcerAlbumTrackPlays() throws Exception {
        check(R.id.radio_three);
        tap(main, "头条");
        tap(main, "Storyteller");
        tap(main, "Night Train");
        tap(main, "Night Train 3");
        // The track is reached through the third tab's announcer, the announcer's album and then
        // its track.
        waitFor(() -> api.audioUrl(30103).equals(speakers.get(0).player("uri")));
    }

    @Test
    public void emptySearchRefusedFoundTrackPlays() throws Exception {
        // vmore opens the search page, awaited below as the top Ximalaya page.
        index.getView().findViewById(R.id.vmore).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(() -> top(main) instanceof FragTabXmlyNewSearchMain);
        top(main).getView().findViewById(R.id.vsearch_box).performClick();
        // The latest popup is the search box's popup opened by the click above; its Button and
        // EditText are found by type.
        View popup = popup().getContentView();
        find(popup, Button.class).performClick();    // no keyword
        ShadowLooper.idleMainLooper();
        // No request path containing /search/ shows the empty keyword was refused before any call.
        assertFalse(api.received().stream().anyMatch(r -> r.contains("/search/")));
        find(popup, EditText.class).setText("Train");
        find(popup, Button.class).performClick();
        waitFor(() -> row(main, "Night Train") != null);
        check(R.id.radio_three);                     // the voice (track) tab
        waitFor(() -> row(main, "Night Train 2") != null);
        // Clicks the row's vrow_action view rather than the row itself.
        row(main, "Night Train 2").findViewById(R.id.vrow_action).performClick();
        waitFor(() -> api.audioUrl(30102).equals(speakers.get(0).player("uri")));
    }

    private void check(int id) {
        ((RadioButton) top(main).getView().findViewById(id)).setChecked(true);
        ShadowLooper.idleMainLooper();
    }

    private static PopupWindow popup() {
        // Robolectric keeps the most recently shown PopupWindow on the application shadow.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(View v, Class<T> type) {
        // The cast cannot fail, since isInstance has just checked the type.
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
