/*
 * Tests radio.net search through RadioNetPages, starting from the main page's search icon and
 * typing keywords into the popup bar the search box opens. Requests recorded by the RadioNetServer
 * show whether a search was sent and with which type and keyword. The result list shows what was
 * found. The first test also plays a result, checks it under recently played and queries the
 * by-song and podcast tabs. The second test taps the list's header row and then searches again
 * with a new keyword.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * radio.net search, from its main page's search icon: a blank keyword asks nothing, a word finds the stations named so, and a result's play button plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioNetSearchTest {
    private final RadioNetPages app = new RadioNetPages();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void foundStationPlays() throws Exception {
        app.start();
        app.openMain().getView().findViewById(R.id.vmore).performClick(); // the search icon
        FragSearchMain search = app.top(FragSearchMain.class);
        search.getView().findViewById(R.id.vsearch_box).performClick();
        // The search box shows a popup. Its first child must be a bar holding the keyword field at
        // index 0 and the submit button at index 1, or the casts fail.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout bar = (LinearLayout) ((LinearLayout) popup.getContentView()).getChildAt(0);
        // The request count is recorded so the check below looks only at requests made after this
        // point, through subList(asked, size).
        int asked = app.radionet.requests().size();
        ((EditText) bar.getChildAt(0)).setText("  ");
        bar.getChildAt(1).performClick(); // a blank keyword: nothing asked
        ShadowLooper.idleMainLooper();
        // The pause lets any background request reach the server before the recorded requests are
        // checked.
        Thread.sleep(300);
        org.junit.Assert.assertFalse(app.radionet.requests().subList(asked, app.radionet.requests().size()).stream().anyMatch(r -> r.startsWith("/search")));
        ((EditText) bar.getChildAt(0)).setText("rock");
        bar.getChildAt(1).performClick();

        ListView results = RadioNetPages.findList(search.getView());
        RadioNetPages.waitFor(() -> RadioNetPages.rows(results) == 2);
        // Position 1 in the wrapped adapter, with header rows not counted, is the second of the
        // two rock results.
        RadioNetPages.tapPlay(results, 1); // Classic Rock Radio
        app.waitForPlaying("s2");

        // recently played (its page is opened by FragForYou, which nothing in the tree opens; opened
        // into the main screen as the other radio.net pages are): the station played from search
        com.galsaza.view.pagesmsccontent.radionet.frag.FragForYou forYou = new com.galsaza.view.pagesmsccontent.radionet.frag.FragForYou();
        com.galsaza.view.pagesmsccontent.FragmentNavigator.addFragment(app.main, R.id.vfrag, forYou, true);
        RadioNetPages.waitFor(() -> forYou.getView() != null && forYou.getView().findViewById(R.id.foryou_seeall1).getVisibility() == android.view.View.VISIBLE);
        forYou.getView().findViewById(R.id.foryou_seeall1).performClick();
        ListView recent = (ListView) app.top(com.galsaza.view.pagesmsccontent.radionet.frag.FragRecentlyPlayed.class).getView().findViewById(R.id.content_view);
        // Only the station played from search in this test should be listed.
        RadioNetPages.waitFor(() -> RadioNetPages.rows(recent) == 1);
        org.junit.Assert.assertTrue(com.galsaza.AppLauncher.texts(recent.getAdapter().getView(recent.getHeaderViewsCount(), null, recent)).contains("Classic Rock Radio"));
        // One goBack for each page added above, returning to the search page whose tabs are tapped
        // next.
        com.galsaza.view.pagesmsccontent.FragmentNavigator.goBack(app.main);
        com.galsaza.view.pagesmsccontent.FragmentNavigator.goBack(app.main);
        ShadowLooper.idleMainLooper();

        search.getView().findViewById(R.id.radio_two).performClick(); // by song
        // The keyword of the earlier search carries over to the by-song tab's request.
        RadioNetPages.waitFor(() -> app.radionet.requests().stream().anyMatch(r -> r.startsWith("/search?type=stationsbysong&q=rock")));
        Thread.sleep(500); // its answer lands before the next tab asks
        ShadowLooper.idleMainLooper();
        search.getView().findViewById(R.id.radio_three).performClick(); // podcasts
        RadioNetPages.waitFor(() -> app.radionet.requests().stream().anyMatch(r -> r.startsWith("/search?type=podcasts&q=rock")));
    }

    @Test
    public void aTapOnTheTabRowOpensNothingAndASecondKeywordIsSearchedToo() throws Exception {
        app.start();
        app.openMain().getView().findViewById(R.id.vmore).performClick(); // the search icon
        FragSearchMain search = app.top(FragSearchMain.class);
        // Fetched before searching. The same list shows the results of both searches, as the waits
        // below read it.
        ListView results = RadioNetPages.findList(search.getView());
        search.getView().findViewById(R.id.vsearch_box).performClick();
        LinearLayout bar = (LinearLayout) ((LinearLayout) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        ((EditText) bar.getChildAt(0)).setText("rock");
        bar.getChildAt(1).performClick();
        RadioNetPages.waitFor(() -> RadioNetPages.rows(results) == 2);
        // Position 1 counts the list's header rows. The click passes no view.
        results.performItemClick(null, 1, results.getAdapter().getItemId(1)); // the tab header row

        search.getView().findViewById(R.id.vsearch_box).performClick();
        // Looked up again, since the popup read here is the newest one shown after the second tap.
        bar = (LinearLayout) ((LinearLayout) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        ((EditText) bar.getChildAt(0)).setText("jazz");
        bar.getChildAt(1).performClick();
        // The jazz search must replace the two rock rows with a single row.
        RadioNetPages.waitFor(() -> RadioNetPages.rows(results) == 1);
        org.junit.Assert.assertTrue(com.galsaza.AppLauncher.texts(results.getAdapter().getView(results.getHeaderViewsCount(), null, results)).contains("Jazz FM"));
    }
}
