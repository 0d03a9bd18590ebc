/*
 * Opens Live Radio from the signed-in main page's menu, waits for its two station cells and checks
 * that tapping the second starts the live-2 stream on the speaker.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.widget.GridView;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioLiveRadio;
import com.pulltorefresh.library.view.PTRGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Live Radio from the main page's menu: the first category's stations are listed and one plays. */
@RunWith(RobolectricTestRunner.class)
public class IHeartLiveRadioTest {
    private final IHeartPages app = new IHeartPages();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void liveStationPlays() throws Exception {
        app.openMenu(app.openSignedIn(), "iheartradio_Live_Radio");
        IHeartPages.waitFor(() -> app.top(IHeartRadioLiveRadio.class) != null);
        GridView cells = ((PTRGridView) app.top(IHeartRadioLiveRadio.class).getView().findViewById(R.id.vgrid)).getRefreshableView();
        // Tapping before both cells are loaded would draw a row the adapter does not have yet.
        IHeartPages.waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 2);
        IHeartPages.tapRow(cells, 1); // KISS FM of Top 40
        app.waitForPlaying("live", "live-2");
    }
}
