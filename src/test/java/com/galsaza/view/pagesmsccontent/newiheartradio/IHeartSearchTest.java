/*
 * Opens Search from the main page and types into its popup bar. It shows that searching with an
 * empty field sends no request, and that "kiss" returns exactly one result whose tap starts the
 * live-2 stream.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioSearch;
import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search from the main page: no word asks nothing; a typed word finds the live stations named so, and one plays. */
@RunWith(RobolectricTestRunner.class)
public class IHeartSearchTest {
    private final IHeartPages app = new IHeartPages();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void foundStationPlays() throws Exception {
        NFragPrivateMainContent page = app.openSignedIn();
        page.getView().findViewById(R.id.vmore).performClick();
        IHeartPages.waitFor(() -> app.top(IHeartRadioSearch.class) != null);
        ListView results = ((PTRListView) app.top(IHeartRadioSearch.class).getView().findViewById(R.id.vlist)).getRefreshableView();
        ((View) results.findViewById(R.id.search_key).getParent()).performClick();

        // The search field opens as a PopupWindow, so it is taken from the application shadow's
        // latest popup, not from the page's view tree.
        PopupWindow search = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The bar is the popup content's first child; its own first child is the text field typed
        // into below.
        LinearLayout bar = (LinearLayout) ((LinearLayout) search.getContentView()).getChildAt(0);
        IHeartPages.tapText(bar, SkinResources.getString("content_Search")); // no word: nothing asked
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Gives any request the empty search might have sent time to reach the server before its
        // request log is checked.
        Thread.sleep(300);
        org.junit.Assert.assertFalse(app.iheart.requests().stream().anyMatch(r -> r.contains("search")));
        ((EditText) bar.getChildAt(0)).setText("kiss");
        IHeartPages.tapText(bar, SkinResources.getString("content_Search"));

        // Header and footer views are counted by the ListView's adapter, so they are subtracted to
        // count only results.
        IHeartPages.waitFor(() -> results.getAdapter().getCount() - results.getHeaderViewsCount() - results.getFooterViewsCount() == 1);
        IHeartPages.tapRow(results, 0); // KISS FM
        app.waitForPlaying("live", "live-2");
    }
}
