package com.galsaza.view.pagesmsccontent.pandora;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SourceMenu;
import com.zalsabex.SkinResources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import standin.pandora.PandoraServer;
import standin.speaker.StandInSpeaker;

/**
 * Pandora opened from the source menu while the speaker has no Pandora account (its sign-in
 * page): an empty password is refused on the phone, the speaker refuses a wrong password with the page's toast, signs
 * in with the right one, the page lists the account's stations and a station plays. Signing in
 * through a proxy keeps the proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class PandoraTest {
    private final SourceMenu menu = new SourceMenu();
    private List<StandInSpeaker> speakers;
    private final PandoraServer pandora = new PandoraServer();

    @After
    public void stop() {
        menu.stop();
        pandora.stop();
    }

    @Test
    public void signInListStationsAndPlayOne() throws Exception {
        pandora.start();
        MusicContentPagersActivity main = startOnSpeaker();
        FragTabPandoraLogin login = top(main, FragTabPandoraLogin.class);

        login.usernameInput.setText("listener@example.com");
        login.loginButton.performClick(); // no password: refused on the phone
        assertEquals(SkinResources.getString("pandora_Please_enter_your_Pandora_password"), ShadowToast.getTextOfLatestToast());
        login.passwordInput.setText("wrong");
        login.loginButton.performClick();
        String refused = SkinResources.getString("pandora_Wrong_email_address_or_password");
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(login, top(main, FragTabPandoraLogin.class));

        login.passwordInput.setText("secret");
        login.loginButton.performClick();
        waitFor(() -> menu.top(FragTabPandoraContent.class) != null);
        FragTabPandoraContent stations = menu.top(FragTabPandoraContent.class);
        waitFor(() -> stations.listAdapter.getCount() == 2);
        assertEquals("listener@example.com", stations.moreButton.getText().toString());
        ListView rows = stations.listView.getRefreshableView();
        rows.performItemClick(rows.getChildAt(0), 2, 2); // row 0 is the pull indicator
        waitFor(() -> "play".equals(speakers.get(0).player("status"))
                && pandora.streamUrl("listener@example.com", "Chill Out Radio").equals(speakers.get(0).player("uri")));
    }

    /** Signing in through a proxy: the speaker is given it, and the login page shows it again. */
    @Test
    public void signInThroughAProxyIsKept() throws Exception {
        pandora.start();
        MusicContentPagersActivity main = startOnSpeaker();
        FragTabPandoraLogin login = top(main, FragTabPandoraLogin.class);
        login.proxyToggle.performClick();
        assertEquals(android.view.View.VISIBLE, login.proxyContainer.getVisibility());
        login.proxyHostInput.setText("127.0.0.1");
        login.proxyPortInput.setText("3128");
        login.usernameInput.setText("listener@example.com");
        login.passwordInput.setText("secret");
        login.loginButton.performClick();
        waitFor(() -> menu.top(FragTabPandoraContent.class) != null);

        menu.top(FragTabPandoraContent.class).moreButton.performClick(); // the account button: sign in again
        FragTabPandoraLogin again = top(main, FragTabPandoraLogin.class);
        assertEquals("127.0.0.1", again.proxyHostInput.getText().toString());
        assertEquals("3128", again.proxyPortInput.getText().toString());
    }

    /** The app started on a speaker with Pandora (not signed in), and the source menu's Pandora row tapped. */
    private MusicContentPagersActivity startOnSpeaker() throws Exception {
        MusicContentPagersActivity main = menu.start("streams_all", SourceMenu.services(21));
        speakers = menu.speakers;
        menu.open("Pandora");
        waitFor(() -> menu.top(FragTabPandoraLogin.class) != null);
        return main;
    }


    private <T extends Fragment> T top(MusicContentPagersActivity main, Class<T> type) {
        T page = menu.top(type);
        if (page == null) throw new AssertionError("no " + type.getSimpleName() + " open");
        return page;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
