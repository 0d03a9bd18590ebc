package com.galsaza.view.pagesmsccontent.qobuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.action.qobuz.AccountManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zalsabex.SkinResources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.qobuz.QobuzService;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The Qobuz web sign-in page, which the source menu's Qobuz entry opens when the phone kept an
 * account but the speaker has none, against the Qobuz stand-in: the form refuses a wrong password, a token the service does not
 * know is refused with the page's toast, and a right sign-in keeps the account and closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class QobuzWebSignInTest {
    /**
     * Stays null until the test starts speakers, which is why stop() checks it before stopping
     * each one.
     */
    private List<StandInSpeaker> speakers;
    private final QobuzService qobuz = new QobuzService();

    @After
    public void stop() {
        if (speakers != null) for (StandInSpeaker s : speakers) s.stop();
        qobuz.stop();
        // Cleared so that a later test in the same JVM does not search the hosts of these stopped
        // speakers.
        System.clearProperty("upnp.search.hosts");
        com.galsaza.action.qobuz.AccountManager.getInstance().setUserInfo(null); // no account of a stopped stand-in kept
    }

    @Test
    public void signInOnTheWebPageKeepsTheAccount() throws Exception {
        qobuz.start();
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        speakers.get(0).setInfo("streams_all", String.valueOf(1 << 27)); // Qobuz's service bit
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        // Blocks until the search result is ready, so the speaker can show up on the device list.
        WAApplication.appInstance.upnpService.c().search().get();
        // the phone kept an account from an earlier sign-in; the speaker has none
        QobuzGetUserInfoItem earlier = new QobuzGetUserInfoItem();
        earlier.username = "earlier";
        // The stale-token step must leave this account in place, and the good sign-in must replace
        // it.
        AccountManager.getInstance().setUserInfo(earlier);

        // the speaker chosen on the device list, then the source menu's Qobuz entry
        ListView devices = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragMenuContentRT).findFirst().get().getView().findViewById(R.id.vlist);
        waitFor(() -> AppLauncher.texts(devices).contains("Kitchen"));
        // Row 0 is the only speaker that was started.
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        Fragment menuPage = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MusicContentPagersActivity.MenuPage).findFirst().get();
        RecyclerView menu = menuPage.getChildFragmentManager().findFragmentByTag("menu").getView().findViewById(R.id.vlist);
        // menuRow lays the list out again on every poll, because rows appear only after layout.
        waitFor(() -> menuRow(menu, "Qobuz") != null);
        menuRow(menu, "Qobuz").performClick();
        waitFor(() -> menuPage.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FragQobuzLoginWeb));
        FragQobuzLoginWeb page = (FragQobuzLoginWeb) menuPage.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragQobuzLoginWeb).findFirst().get();
        WebView web = page.getView().findViewById(R.id.id_webView);
        // The URL ends with the redirect_uri that post() sends back with the form.
        String signInUrl = shadowOf(web).getLastLoadedUrl();

        // A wrong password gets a page body rather than a 302, so post() returns the body's text.
        assertTrue(post(signInUrl, "listener", "wrong").contains("Invalid username/email and password combination"));
        String redirect = post(signInUrl, "listener", "secret");
        // The redirect is passed as the assertion message, so a failure shows what came back.
        assertTrue(redirect, redirect.startsWith(FragQobuzLoginWeb.REDIRECT + "?user_auth_token="));

        // The regex replaces everything after "token=" with "stale". For example,
        // "...?user_auth_token=abc" becomes "...?user_auth_token=stale". The service does not know
        // this token, so the page shows its failure toast.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect.replaceAll("token=.*", "token=stale"));
        String failed = SkinResources.getString("qobuz_Login_failed");
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("earlier", AccountManager.getInstance().getUserInfo().username);

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        waitFor(() -> !page.isAdded());
        assertEquals("listener", AccountManager.getInstance().getUserInfo().username);
    }

    /** The menu row showing the text, once the list is laid out as the screen would. */
    private static View menuRow(RecyclerView list, String text) {
        // Measuring exactly 1080 by 4000 and laying out binds enough rows to reach the menu's
        // entries.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The cast expects each menu row to be a TextView.
            if (text.contentEquals(((TextView) list.getChildAt(i)).getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static String post(String signInUrl, String user, String password) throws Exception {
        // 13 is the length of "redirect_uri=", so this keeps everything after it to the end of the
        // URL. For example, "...&redirect_uri=abc" gives "abc".
        String redirect = signInUrl.substring(signInUrl.indexOf("redirect_uri=") + 13);
        HttpURLConnection c = (HttpURLConnection) new URL(signInUrl.substring(0, signInUrl.indexOf('?'))).openConnection();
        // Without this, the 302 would be followed, and its Location header could not be returned.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("username=" + user + "&password=" + password + "&redirect_uri=" + redirect).getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() == 302) return c.getHeaderField("Location");
        // The "\A" delimiter makes next() return the whole body as a single token.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each poll runs the main looper's pending work and then sleeps 50 ms. After 10 seconds
        // without success it fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
