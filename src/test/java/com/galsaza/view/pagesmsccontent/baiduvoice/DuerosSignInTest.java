package com.galsaza.view.pagesmsccontent.baiduvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosLogin;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosReadyInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import standin.baidu.BaiduSignIn;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * DuerOS on a speaker from its ready page in the main screen (as the source menu's DuerOS entry
 * opens it): Baidu's sign-in page (the stand-in; a wrong password is refused there), the code
 * traded for tokens and the token handed to the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class DuerosSignInTest {
    private List<StandInSpeaker> speakers;
    private final BaiduSignIn baidu = new BaiduSignIn();

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        baidu.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void signsTheSpeakerIn() throws Exception {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        baidu.addAccount("ann", "secret1");
        baidu.start(0);
        speakers = StandInSpeakers.start("Study:dueros-1:0");
        StandInSpeaker speaker = speakers.get(0);
        speaker.setInfo("dueros_ver", "1.0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        WAApplication.appInstance.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("dueros-1") != null);
        FragmentActivity main = (FragmentActivity) launcher.started.stream().filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        waitFor(() -> page(main) != null); // the main screen has put up its own page

        // as the source menu's DuerOS entry opens the ready page for a speaker not signed in
        FragDuerosReadyInfo ready = new FragDuerosReadyInfo();
        DuerosDataInfo info = new DuerosDataInfo(0);
        info.deviceItem = DeviceManager.getInstance().getDeviceByUuid("dueros-1");
        info.frameId = R.id.vfrag;
        ready.setDataInfo(info);
        ready.setLoggedIn(false);
        FragmentNavigator.replaceFragment(main, R.id.vfrag, ready, false);
        waitFor(() -> ready.getView() != null && ready.getView().findViewById(R.id.vbtn1).getTag() != null);
        assertTrue(ready.getView().findViewById(R.id.vbtn1).performClick());
        waitFor(() -> page(main) instanceof FragDuerosLogin);
        waitFor(() -> shadowOf((WebView) main.findViewById(R.id.id_webView)).getLastLoadedUrl() != null);
        WebView web = main.findViewById(R.id.id_webView);
        String signInPage = shadowOf(web).getLastLoadedUrl();
        assertTrue(signInPage, signInPage.startsWith(System.getProperty("baidu.oauth.domain") + "oauth/2.0/authorize?"));

        // the user types a wrong password, then the right one, on Baidu's page
        HttpURLConnection wrong = post(signInPage, "username=ann&password=nope");
        assertEquals(200, wrong.getResponseCode());
        assertTrue(new String(wrong.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("wrong"));
        HttpURLConnection right = post(signInPage, "username=ann&password=secret1");
        assertEquals(302, right.getResponseCode());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, right.getHeaderField("Location")));

        waitFor(() -> speaker.voiceSignIn("DUEROS").containsKey("access_token"));
        assertEquals("ann", baidu.accountOf(speaker.voiceSignIn("DUEROS").get("access_token")));
    }

    private static Fragment page(FragmentActivity host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.vfrag);
    }

    private static HttpURLConnection post(String url, String fields) throws IOException {
        String[] parts = url.split("\\?", 2);
        HttpURLConnection c = (HttpURLConnection) new URL(parts[0]).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write((parts[1] + "&" + fields).getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
