/*
 * Drives the iHeartRadio main page through IHeartPages. Each test signs in, waits for a page
 * fragment to reach the top of the menu's stack, then taps grid or list rows. It then checks one
 * of two outcomes: the explicit-content dialog shows while the speaker's player status stays
 * "none", or waitForPlaying sees the expected stream URI. The Perfect For tests share
 * openWorkingOut, which returns the single activity's station list. The last test gives the
 * station adapter two locally built live categories and checks that a row drawn before another
 * category still plays its own station.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.galsaza.R;
import com.galsaza.adapter.iheartradio.IHeartRadioStationAdapter;
import com.galsaza.model.newiheartradio.model.StationCategory;
import com.galsaza.model.newiheartradio.model.StationItem;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioActivityDetail;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioForYou;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioPerfectFor;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PTRGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The main iHeartRadio page opens on For You: the account's offer is listed; with explicit
 * content off an artist station is refused with the explicit-content notice, a live station plays.
 * Its Perfect For tab: an activity's stations; a featured one is refused the same way, a live one plays.
 */
@RunWith(RobolectricTestRunner.class)
public class IHeartForYouTest {
    /**
     * A new IHeartPages per test; its explicit value stays "0", so explicit content is off and the
     * artist and featured taps below are refused.
     */
    private final IHeartPages app = new IHeartPages();

    @After
    public void stop() {
        // Stops the source menu and the local iHeartRadio server so the next test starts its own.
        app.stop();
    }

    @Test
    public void forYouListsStationsAndPlaysOne() throws Exception {
        app.openSignedIn();
        IHeartPages.waitFor(() -> app.top(IHeartRadioForYou.class) != null);
        PTRGridView grid = app.top(IHeartRadioForYou.class).getView().findViewById(R.id.vgrid);
        GridView cells = grid.getRefreshableView();
        // Waits for all five cells; a click before the adapter is filled would hit a position that
        // does not exist yet.
        IHeartPages.waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 5);

        // performItemClick goes through the grid's item-click listener with position 3 and id 3,
        // with no row view.
        cells.performItemClick(null, 3, 3); // The Beatles, an artist station
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Only speaker 0 is started; "none" shows the refused tap sent nothing to its player.
        assertEquals("none", app.speakers.get(0).player("status"));

        cells.performItemClick(null, 0, 0); // Z100, live
        app.waitForPlaying("live", "live-1");
    }

    @Test
    public void perfectForActivityStationPlays() throws Exception {
        ListView stations = openWorkingOut();
        IHeartPages.tapRow(stations, 2); // Workout Hits, featured, while explicit content is off
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("none", app.speakers.get(0).player("status"));
        IHeartPages.tapRow(stations, 1); // Z100, under the "Pump Up" header
        app.waitForPlaying("live", "live-1");
    }

    @Test
    public void aStationOfTheFirstCategoryPlaysAfterTheNextCategoryIsDrawn() throws Exception {
        ListView stations = openWorkingOut();
        ListAdapter list = stations.getAdapter();
        // When the ListView has header or footer views it wraps the station adapter in a
        // HeaderViewListAdapter; unwrapping reaches IHeartRadioStationAdapter, so setData and
        // getView use its own positions.
        IHeartRadioStationAdapter adapter = (IHeartRadioStationAdapter) (list instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list).getWrappedAdapter() : list);
        // Two categories of one live station each, Z100 under "Pump Up" and Classic Rock 101 under
        // "Rock".
        adapter.setData(Arrays.asList(category("Pump Up", station("live-1", "Z100")), category("Rock", station("live-3", "Classic Rock 101"))));

        View z100 = adapter.getView(1, null, stations);
        adapter.getView(3, null, stations); // the "Rock" category's row is drawn below it
        // The click comes only after position 3 has been drawn, so the test shows the Z100 row
        // still starts live-1 and not the station of the last row drawn.
        z100.performClick();
        // Runs the work the click posted to the main looper before waiting for playback.
        ShadowLooper.idleMainLooper();
        app.waitForPlaying("live", "live-1");
    }

    /** Perfect For's one activity, Working Out: its station list. */
    private ListView openWorkingOut() throws Exception {
        NFragPrivateMainContent page = app.openSignedIn();
        ((RadioButton) page.getView().findViewById(R.id.radio_three)).setChecked(true);
        IHeartPages.waitFor(() -> app.top(IHeartRadioPerfectFor.class) != null);
        GridView cells = ((PTRGridView) app.top(IHeartRadioPerfectFor.class).getView().findViewById(R.id.vgrid)).getRefreshableView();
        IHeartPages.waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 1);
        // Position 0 is the only cell, as the count of 1 above requires.
        cells.performItemClick(null, 0, 0); // Working Out
        IHeartPages.waitFor(() -> app.top(IHeartRadioActivityDetail.class) != null);
        ListView stations = ((PTRListView) app.top(IHeartRadioActivityDetail.class).getView().findViewById(R.id.vlist)).getRefreshableView();
        return stations;
    }

    /**
     * Builds a category for setData; Arrays.asList keeps the stations in the order given.
     */
    private static StationCategory category(String name, StationItem... stations) {
        StationCategory category = new StationCategory();
        category.name = name;
        category.stations = Arrays.asList(stations);
        return category;
    }

    private static StationItem station(String id, String name) {
        StationItem station = new StationItem();
        station.id = id;
        station.name = name;
        // Every station built here is live, which is why the test waits for a "live" stream.
        station.type = "live";
        return station;
    }
}
