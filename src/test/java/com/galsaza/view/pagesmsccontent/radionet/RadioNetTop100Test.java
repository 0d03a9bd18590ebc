package com.galsaza.view.pagesmsccontent.radionet;

import android.widget.ListView;

import com.galsaza.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * radio.net's top 100, opened the way its main page's "see all" opens it: the most heard
 * stations in rank order, and a row's play button plays that station.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioNetTop100Test {
    private final RadioNetPages app = new RadioNetPages();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void topStationPlays() throws Exception {
        app.start();
        FragRadionetMain page = app.openMain();
        RadioNetPages.waitFor(() -> page.getView().findViewById(R.id.see_all_top100).getVisibility() == android.view.View.VISIBLE);
        page.getView().findViewById(R.id.see_all_top100).performClick();
        FragTop100All top = app.top(FragTop100All.class);
        ListView list = (ListView) top.getView().findViewById(R.id.content_view);
        RadioNetPages.waitFor(() -> RadioNetPages.rows(list) == 4);
        RadioNetPages.tapPlay(list, 1); // Jazz FM, rank 2
        app.waitForPlaying("s3");
    }
}
