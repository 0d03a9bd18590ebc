package com.galsaza.view.pagesmsccontent.qobuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.action.qobuz.AccountManager;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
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
 * The Qobuz web sign-in page, opened over the main screen's page stack as the source menu opens
 * it, against the Qobuz stand-in: the form refuses a wrong password, a token the service does not
 * know is refused with the page's toast, and a right sign-in keeps the account and closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class QobuzWebSignInTest {
    private List<StandInSpeaker> speakers;
    private final QobuzService qobuz = new QobuzService();

    @After
    public void stop() {
        if (speakers != null) for (StandInSpeaker s : speakers) s.stop();
        qobuz.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void signInOnTheWebPageKeepsTheAccount() throws Exception {
        qobuz.start();
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        WAApplication.appInstance.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("test-kitchen") != null);
        WAApplication.appInstance.currentDevice = DeviceManager.getInstance().getDeviceByUuid("test-kitchen");
        AccountManager.getInstance().setUserInfo(null);

        FragQobuzLoginWeb page = new FragQobuzLoginWeb();
        FragmentNavigator.addFragment(main, R.id.vfrag, page, true);
        ShadowLooper.idleMainLooper();
        WebView web = page.getView().findViewById(R.id.id_webView);
        String signInUrl = shadowOf(web).getLastLoadedUrl();

        assertTrue(post(signInUrl, "listener", "wrong").contains("Invalid username/email and password combination"));
        String redirect = post(signInUrl, "listener", "secret");
        assertTrue(redirect, redirect.startsWith(FragQobuzLoginWeb.REDIRECT + "?user_auth_token="));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect.replaceAll("token=.*", "token=stale"));
        String failed = SkinResources.getString("qobuz_Login_failed");
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AccountManager.getInstance().getUserInfo());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        waitFor(() -> !page.isAdded());
        assertEquals("listener", AccountManager.getInstance().getUserInfo().username);
    }

    private static String post(String signInUrl, String user, String password) throws Exception {
        String redirect = signInUrl.substring(signInUrl.indexOf("redirect_uri=") + 13);
        HttpURLConnection c = (HttpURLConnection) new URL(signInUrl.substring(0, signInUrl.indexOf('?'))).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("username=" + user + "&password=" + password + "&redirect_uri=" + redirect).getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() == 302) return c.getHeaderField("Location");
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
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
