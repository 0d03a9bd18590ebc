package com.galsaza.view.pagesmsccontent.radionet;

import android.widget.ListView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.galsaza.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * radio.net's podcasts, opened the way its main page's "see all" opens them: the Most Heard tab
 * lists them by rank, and keeps its rows when the page resumes; a podcast opens its page, whose
 * Play plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioNetPodcastsTest {
    private final RadioNetPages app = new RadioNetPages();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void podcastPlaysFromItsPage() throws Exception {
        FragPodcastsAll podcasts = openPodcasts();
        ListView list = (ListView) podcasts.getView().findViewById(R.id.content_view);
        podcasts.getView().findViewById(R.id.radio_one).performClick(); // the Most Heard tab
        RadioNetPages.waitFor(() -> RadioNetPages.rows(list) >= 2);
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 1); // History Hour

        RadioNetPages.waitFor(() -> app.top(FragPodcastDetail.class) != null);
        app.top(FragPodcastDetail.class).getView().findViewById(R.id.btn_play).performClick();
        app.waitForPlaying("p2");
    }

    @Test
    public void theMostHeardListKeepsItsRowsWhenThePageResumesAgain() throws Exception {
        FragPodcastsAll podcasts = openPodcasts();
        ListView list = (ListView) podcasts.getView().findViewById(R.id.content_view);
        RadioNetPages.waitFor(() -> RadioNetPages.rows(list) >= 2);
        int rows = RadioNetPages.rows(list);

        // the page pauses and resumes (the app left and opened again): the same rows, none twice
        FragmentManager pages = podcasts.getParentFragmentManager();
        pages.beginTransaction().setMaxLifecycle(podcasts, Lifecycle.State.STARTED).commitNow();
        pages.beginTransaction().setMaxLifecycle(podcasts, Lifecycle.State.RESUMED).commitNow();
        assertEquals(rows, RadioNetPages.rows(list));
    }

    /** The main page's podcasts "see all". */
    private FragPodcastsAll openPodcasts() throws Exception {
        app.start();
        FragRadionetMain page = app.openMain();
        RadioNetPages.waitFor(() -> page.getView().findViewById(R.id.see_all_podcast).getVisibility() == android.view.View.VISIBLE);
        page.getView().findViewById(R.id.see_all_podcast).performClick();
        return app.top(FragPodcastsAll.class);
    }
}
