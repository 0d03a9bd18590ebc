package com.galsaza.view.pagesmsccontent.radionet;

import android.widget.ListView;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragGenreType;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragTypeSeeall;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * radio.net genres, opened the way its main page's "see all" opens them: the genres are listed,
 * a genre's page lists its stations most heard first, and one plays.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioNetGenresTest {
    private final RadioNetPages app = new RadioNetPages();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void genreStationPlays() throws Exception {
        app.start();
        app.openMain().getView().findViewById(R.id.vmore_playlists).performClick(); // genres: see all
        FragTypeSeeall genres = app.top(FragTypeSeeall.class);
        ListView list = (ListView) genres.getView().findViewById(R.id.content_view);
        RadioNetPages.waitFor(() -> RadioNetPages.rows(list) >= 3); // Rock, Jazz, Pop
        Thread.sleep(300); // a second answer would have landed by now
        ShadowLooper.idleMainLooper();
        org.junit.Assert.assertEquals(3, RadioNetPages.rows(list)); // listed once
        list.performItemClick(null, list.getHeaderViewsCount(), 0); // Rock

        RadioNetPages.waitFor(() -> app.top(FragGenreType.class) != null);
        ListView stations = RadioNetPages.findList(app.top(FragGenreType.class).getView());
        RadioNetPages.waitFor(() -> RadioNetPages.rows(stations) == 2);
        RadioNetPages.tapPlay(stations, 1); // Classic Rock Radio (rank 3, after Rock Antenne)
        app.waitForPlaying("s2");
    }
}
