/*
 * Opens Settings from the menu, taps "Logged In As" and confirms Log Out in the dialog. It then
 * checks that the index page shows and that the speaker, asked again for its user info, answers
 * "not login".
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.galsaza.R;
import com.galsaza.action.iheartradio.IHeartRadioActionManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings from the main page's menu: "Logged In As" asks, Log Out signs the speaker out and the index page shows. */
@RunWith(RobolectricTestRunner.class)
public class IHeartSignOutTest {
    private final IHeartPages app = new IHeartPages();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void signOutLeavesTheSpeakerSignedOut() throws Exception {
        app.openMenu(app.openSignedIn(), "iheartradio_Settings");
        IHeartPages.waitFor(() -> app.top(NFragPrivateMainSettings.class) != null);
        ListView rows = ((PTRListView) app.top(NFragPrivateMainSettings.class).getView().findViewById(R.id.vlist)).getRefreshableView();
        // Position 2 goes through the list's item-click listener, so the header is counted.
        rows.performItemClick(null, 2, 2); // "Logged In As" (after the list's header and the Account row)
        IHeartPages.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SkinResources.getString("iheartradio_Log_Out"));

        // The index page is the one shown for a speaker without an account.
        IHeartPages.waitFor(() -> app.top(NFragTabIndexPage.class) != null);
        NIHeartRadioGetUserInfoItem[] account = new NIHeartRadioGetUserInfoItem[1];
        // Asks the speaker itself rather than the app's cached account, so the result reflects the
        // sign-out the speaker received.
        IHeartRadioActionManager.getInstance().getUserInfo(WAApplication.appInstance.currentDevice, "iHeartRadio",
                new IHeartRadioActionManager.IHeartRadioUserInfoCallback() {
                    public void onSuccess(NIHeartRadioGetUserInfoItem item) { account[0] = item; }
                    public void onFailure(Throwable error) { }
                });
        IHeartPages.waitFor(() -> account[0] != null);
        assertEquals("not login", account[0].msg);
    }
}
