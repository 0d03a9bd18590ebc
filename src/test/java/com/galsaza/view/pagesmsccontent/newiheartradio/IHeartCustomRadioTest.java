package com.galsaza.view.pagesmsccontent.newiheartradio;

import static org.junit.Assert.assertFalse;

import android.widget.CheckBox;
import android.widget.GridView;

import com.galsaza.R;
import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioCustomRadio;
import com.pulltorefresh.library.view.PTRGridView;
import com.zalsabex.SkinResources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Custom Radio from the main page's menu: while explicit content is off an artist station is
 * refused with the notice, whose Options button opens the explicit-content setting; turned on
 * there (the service keeps it), the artist station plays.
 */
@RunWith(RobolectricTestRunner.class)
public class IHeartCustomRadioTest {
    private final IHeartPages app = new IHeartPages();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void explicitContentOnLetsAnArtistStationPlay() throws Exception {
        explicitContentBox().setChecked(true);
        IHeartPages.waitFor(() -> "1".equals(app.iheart.explicit("profile-1"))
                && "1".equals(IHeartRadioAccountManager.getInstance().getUserInfo().customRadio)); // the app has taken the answer

        FragmentNavigator.goBack(app.main);
        IHeartRadioCustomRadio custom = app.top(IHeartRadioCustomRadio.class);
        GridView again = ((PTRGridView) custom.getView().findViewById(R.id.vgrid)).getRefreshableView();
        IHeartPages.tapRow(again, 0);
        app.waitForPlaying("artist", "artist-2");
    }

    @Test
    public void aFailedExplicitContentChangeRevertsTheBoxOnce() throws Exception {
        CheckBox box = explicitContentBox();

        System.setProperty("iheartradio.api.base", "http://127.0.0.1:1/"); // the service can't be reached
        box.setChecked(true);
        IHeartPages.waitFor(() -> !box.isChecked());
        for (int i = 0; i < 20; i++) { // no new request turns it back on
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            assertFalse(box.isChecked());
        }
    }

    /** Custom Radio's artist station Adele, tapped while explicit content is off: the notice's Options opens the setting. */
    private CheckBox explicitContentBox() throws Exception {
        app.openMenu(app.openSignedIn(), "iheartradio_Custom_Radio");
        IHeartPages.waitFor(() -> app.top(IHeartRadioCustomRadio.class) != null);
        GridView cells = ((PTRGridView) app.top(IHeartRadioCustomRadio.class).getView().findViewById(R.id.vgrid)).getRefreshableView();
        IHeartPages.waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 1);
        IHeartPages.tapRow(cells, 0);
        IHeartPages.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SkinResources.getString("iheartradio_Options"));
        return app.top(NFragExplicitContent.class).getView().findViewById(R.id.btn_explicit);
    }
}
