/*
 * Enables podcasts in AppConfig and signs in with explicit content on. It opens Podcasts from the
 * menu, picks the one podcast, waits for its episodes and checks that tapping the second starts
 * the ep-2 stream.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.widget.GridView;
import android.widget.ListView;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioPodcastDetail;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioPodcasts;
import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import config.AppConfig;

/**
 * Podcasts from the main page's menu (a brand with podcasts, a speaker that reports them): a
 * category's podcasts, a podcast's episodes, and an episode plays.
 */
@RunWith(RobolectricTestRunner.class)
public class IHeartPodcastsTest {
    private final IHeartPages app = new IHeartPages();

    @After
    public void stop() {
        app.stop();
        // AppConfig.iHeartPodcastEnabled is static, so it is turned back off here or the next test
        // in the same run would see podcasts enabled.
        AppConfig.iHeartPodcastEnabled = false;
    }

    @Test
    public void episodePlays() throws Exception {
        AppConfig.iHeartPodcastEnabled = true;
        // Set before openSignedIn, which hands it to the server for the account before logging in.
        app.explicit = "1";
        // The pair "new_iheart_podcast", "1" joins the speaker's reported status keys ahead of the
        // streams and services pair that openSignedIn appends.
        app.openMenu(app.openSignedIn("new_iheart_podcast", "1"), "iheartradio_Podcasts");
        IHeartPages.waitFor(() -> app.top(IHeartRadioPodcasts.class) != null);
        GridView podcasts = ((PTRGridView) app.top(IHeartRadioPodcasts.class).getView().findViewById(R.id.vgrid)).getRefreshableView();
        IHeartPages.waitFor(() -> podcasts.getAdapter() != null && podcasts.getAdapter().getCount() == 1);
        IHeartPages.tapRow(podcasts, 0); // Morning News

        IHeartPages.waitFor(() -> app.top(IHeartRadioPodcastDetail.class) != null);
        ListView episodes = ((PTRListView) app.top(IHeartRadioPodcastDetail.class).getView().findViewById(R.id.vlist)).getRefreshableView();
        // At least three rows so that row 1 exists before it is tapped.
        IHeartPages.waitFor(() -> episodes.getAdapter() != null && episodes.getAdapter().getCount() >= 3);
        IHeartPages.tapRow(episodes, 1); // Episode 2
        app.waitForPlaying("episode", "ep-2");
    }
}
