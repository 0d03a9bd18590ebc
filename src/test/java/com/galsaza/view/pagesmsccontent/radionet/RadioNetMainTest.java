package com.galsaza.view.pagesmsccontent.radionet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragRadiodeLogin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * radio.net's main page, opened as the source menu opens it: its sign-in gate shows first; once
 * skipped, the page lists the stand-in's editor's picks (by name, three at most) and a station's
 * play button plays it on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioNetMainTest {
    private final RadioNetPages app = new RadioNetPages();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void editorsPickPlays() throws Exception {
        app.start();
        FragRadiodeLogin gate = app.openGate();
        assertNotNull(gate);
        gate.getView().findViewById(R.id.btn_skip).performClick();
        FragRadionetMain page = app.top(FragRadionetMain.class);
        ListView picks = (ListView) page.getView().findViewById(R.id.listview_editor_picks);
        RadioNetPages.waitFor(() -> RadioNetPages.rows(picks) == 3);
        assertTrue(AppLauncher.texts(picks.getAdapter().getView(0, null, picks)).contains("Classic Rock Radio"));
        RadioNetPages.tapPlay(picks, 1); // Jazz FM
        app.waitForPlaying("s3");
    }


    /** The sign-in gate: a malformed e-mail is refused on the phone, a wrong password with the page's message; the right one lets the main page list its picks. */
    @Test
    public void signInPassesTheGate() throws Exception {
        app.start();
        app.radionet.addAccount("listener@example.com", "secret");
        FragRadiodeLogin gate = app.openGate();
        ((android.widget.EditText) gate.getView().findViewById(R.id.edit_email)).setText("listener");
        ((android.widget.EditText) gate.getView().findViewById(R.id.edit_password)).setText("secret");
        gate.getView().findViewById(R.id.btn_submit).performClick(); // a malformed e-mail: refused on the phone
        assertEquals(com.zalsabex.SkinResources.getString("radionet_Please_enter_a_valid_email_and_password"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) gate.getView().findViewById(R.id.edit_email)).setText("listener@example.com");
        ((android.widget.EditText) gate.getView().findViewById(R.id.edit_password)).setText("wrong");
        gate.getView().findViewById(R.id.btn_submit).performClick();
        String refused = com.zalsabex.SkinResources.getString("radionet_Wrong_email_or_password");
        RadioNetPages.waitFor(() -> refused.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertNotNull(app.top(FragRadiodeLogin.class));

        ((android.widget.EditText) gate.getView().findViewById(R.id.edit_password)).setText("secret");
        gate.getView().findViewById(R.id.btn_submit).performClick();
        RadioNetPages.waitFor(() -> app.top(FragRadiodeLogin.class) == null);
        assertTrue(app.radionet.requests().stream().noneMatch(r -> r.contains("secret"))); // the password is not in the address
        ListView picks = (ListView) app.top(FragRadionetMain.class).getView().findViewById(R.id.listview_editor_picks);
        RadioNetPages.waitFor(() -> RadioNetPages.rows(picks) == 3);
    }
    /**
     * The favourite stations page (nothing in the tree opens it; opened into the main screen as the
     * other radio.net pages are): it lists the account's favourites kept by the service, one plays.
     */
    @Test
    public void favouriteStationPlays() throws Exception {
        MusicContentPagersActivity main = app.start();
        app.radionet.addFavourite("s4");
        app.radionet.addFavourite("p1"); // a podcast: not among the stations
        app.radionet.addFavourite("s3");
        com.galsaza.view.pagesmsccontent.radionet.frag.FragFavouriteStation page = new com.galsaza.view.pagesmsccontent.radionet.frag.FragFavouriteStation();
        page.setStations(new java.util.ArrayList<>(), "Favourites", null);
        FragmentNavigator.addFragment(main, R.id.vfrag, page, true);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ListView list = (ListView) page.getView().findViewById(R.id.content_view);
        RadioNetPages.waitFor(() -> RadioNetPages.rows(list) == 2);
        assertTrue(AppLauncher.texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).contains("Radio Paris"));
        RadioNetPages.tapPlay(list, 1); // Jazz FM
        app.waitForPlaying("s3");
    }
}
