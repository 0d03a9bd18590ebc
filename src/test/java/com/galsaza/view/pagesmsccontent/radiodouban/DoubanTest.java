/*
 * Signs the speaker into Douban through its login page and plays a channel, running the app under
 * Robolectric against a local DoubanServer. The test opens Douban from SourceMenu, types into the
 * login fragment's fields and reads each outcome from the latest toast. It then waits for the
 * channel fragment and taps a row built by its adapter. Each asynchronous step goes through
 * waitFor, and stop() shuts the menu and the server down after the test.
 */
package com.galsaza.view.pagesmsccontent.radiodouban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SourceMenu;
import com.zalsabex.SkinResources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.douban.DoubanServer;
import standin.speaker.StandInSpeaker;

/**
 * Douban opened from the source menu while the speaker has no Douban account (its login page):
 * an empty password is refused on the phone, a wrong one by the service, the right one signs the speaker in,
 * the channels show by group and one plays on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class DoubanTest {
    private final SourceMenu menu = new SourceMenu();
    private List<StandInSpeaker> speakers;
    private final DoubanServer douban = new DoubanServer();

    @After
    public void stop() {
        menu.stop();
        douban.stop();
    }

    @Test
    public void signInListChannelsAndPlayOne() throws Exception {
        douban.start();
        MusicContentPagersActivity main = menu.start("streams_all", SourceMenu.services(11));
        speakers = menu.speakers;
        menu.open("Douban");
        // Opening is asynchronous, so the page is awaited before top() fetches it; top() throws if
        // the page is still absent.
        waitFor(() -> menu.top(FragTabDoubanLogin.class) != null);
        FragTabDoubanLogin login = top(main, FragTabDoubanLogin.class);

        login.usernameInput.setText("listener@example.com");
        // Asserted at once with no waitFor, so this refusal has to come synchronously from the
        // page, before any request is made.
        login.loginButton.performClick(); // no password: refused on the phone
        assertEquals(SkinResources.getString("douban_Please_enter_email_and_password"), ShadowToast.getTextOfLatestToast());
        login.passwordInput.setText("wrong");
        login.loginButton.performClick();
        // A wrong password needs an answer from the server, so the toast is polled rather than
        // read once.
        waitFor(() -> SkinResources.getString("douban_Login_failed").equals(ShadowToast.getTextOfLatestToast()));

        login.passwordInput.setText("secret");
        login.loginButton.performClick();
        waitFor(() -> menu.top(FragTabDoubanAppChls.class) != null);
        FragTabDoubanAppChls channels = menu.top(FragTabDoubanAppChls.class);
        waitFor(() -> channels.groupAdapter.getCount() > 0);
        // Group titles and channels share one list: positions 0 and 3 hold the groups Language and
        // Genre, so position 2 is English, the channel the final wait expects.
        assertEquals("[Language, Chinese, English, Genre, Jazz]", rows(channels.listView).toString());
        assertTrue(AppLauncher.texts(channels.getView()).contains("listener@example.com"));
        // A fresh row view is built and clicked directly, so the listener the adapter attaches to
        // the row runs, not the ListView's item click.
        channels.listView.getAdapter().getView(2, null, channels.listView).performClick();
        waitFor(() -> "play".equals(speakers.get(0).player("status"))
                && douban.streamUrl("English").equals(speakers.get(0).player("uri")));
    }

    /**
     * Builds each adapter row anew, with no recycled view, and reads its vtitle text; a row
     * without vtitle would throw, so every row type must carry that id.
     */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.vtitle)).getText().toString());
        }
        return out;
    }

    private <T extends Fragment> T top(MusicContentPagersActivity main, Class<T> type) {
        T page = menu.top(type);
        if (page == null) throw new AssertionError("no " + type.getSimpleName() + " open");
        return page;
    }

    /**
     * Checks the condition first, so an already-true condition returns at once; otherwise each
     * round runs pending main-looper work and sleeps 50 ms, failing after about 10 seconds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
