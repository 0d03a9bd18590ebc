/*
 * Runs the DuerOS sign-in through the app against a local sign-in service and a local speaker. It
 * connects and names the speaker with the easylink test's helpers, then walks the wizard by
 * polling which fragment holds the wizard frame. It posts the sign-in form itself over HTTP and
 * hands the resulting redirect to the WebView's client. The token stored on the speaker is then
 * matched to the account the service issued it for. A second test adds the near-field tips page on
 * its own to a plain launched activity. stop() resets the static AppConfig flags and the system
 * property, since they outlive a test.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosExtension;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosFarSuccess_Tips1;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosFarSuccess_Tips2;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosLogin;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosNearSuccess_Tips1;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosReadyInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosSkillWebView;
import com.galsaza.view.pagesmsccontent.easylink.ConnectedSpeakerAlexaTest;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import standin.baidu.BaiduSignIn;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * DuerOS on a speaker just set up (from the launcher's first-run guide): its ready page, Baidu's
 * sign-in page (the stand-in; a wrong password is refused there), the code traded for tokens and
 * the token handed to the speaker, then the tips, the extensions and the skills store.
 */
@RunWith(RobolectricTestRunner.class)
public class DuerosSignInTest {
    /**
     * Set in each test; the second test uses an empty list so that stop() still has a list to
     * iterate.
     */
    private List<StandInSpeaker> speakers;
    private final BaiduSignIn baidu = new BaiduSignIn();

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        baidu.stop();
        System.clearProperty("upnp.search.hosts");
        AppConfig.SHOW_PASSWORD_INPUT = false;
        AppConfig.duerosEnabled = false;
        AppConfig.duerosFarField = false;
    }

    @Test
    public void signsTheSpeakerIn() throws Exception {
        // a far-field DuerOS product
        AppConfig.duerosEnabled = true;
        AppConfig.duerosFarField = true;
        // Only this account and password are accepted; the later posts try a wrong password first.
        baidu.addAccount("ann", "secret1");
        baidu.start(0);
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        StandInSpeaker speaker = speakers.get(0);
        speaker.setInfo("dueros_ver", "1.0");

        // set up and named, the speaker offers DuerOS: its ready page in the wizard
        AppLauncher launcher = new AppLauncher();
        LinkDeviceAddActivity link = ConnectedSpeakerAlexaTest.connect(launcher, speakers);
        ConnectedSpeakerAlexaTest.name(launcher, link, speaker, "Study");
        waitFor(() -> page(link) instanceof FragDuerosReadyInfo);
        // Paused only once the ready page is reached, so from here frames advance only as waitFor
        // moves the main looper's clock.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true); // the sign-in spinner turns without end
        FragDuerosReadyInfo ready = (FragDuerosReadyInfo) page(link);
        // The button is clicked only once it carries a tag, which the page sets some time after
        // its view exists.
        waitFor(() -> ready.getView() != null && ready.getView().findViewById(R.id.vbtn1).getTag() != null);
        assertTrue(ready.getView().findViewById(R.id.vbtn1).performClick());
        waitFor(() -> page(link) instanceof FragDuerosLogin);
        // The login page loads its URL after it appears, so the last loaded URL is polled until it
        // is non-null before it is read.
        waitFor(() -> shadowOf((WebView) link.findViewById(R.id.id_webView)).getLastLoadedUrl() != null);
        WebView web = link.findViewById(R.id.id_webView);
        String signInPage = shadowOf(web).getLastLoadedUrl();
        // Passing the URL as the message makes a failure print the address actually loaded.
        assertTrue(signInPage, signInPage.startsWith(System.getProperty("baidu.oauth.domain") + "oauth/2.0/authorize?"));

        // the user types a wrong password, then the right one, on Baidu's page
        HttpURLConnection wrong = AppLauncher.postForm(signInPage, "username=ann&password=nope");
        assertEquals(200, wrong.getResponseCode());
        assertTrue(new String(wrong.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("wrong"));
        // A correct post answers 302, and its Location header carries the result; giving it to
        // shouldOverrideUrlLoading plays the part of the WebView following the redirect, and true
        // means the app took that URL over.
        HttpURLConnection right = AppLauncher.postForm(signInPage, "username=ann&password=secret1");
        assertEquals(302, right.getResponseCode());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, right.getHeaderField("Location")));

        // The token reaches the speaker some time after the redirect, so the speaker's DUEROS
        // sign-in map is polled until it has an access token.
        waitFor(() -> speaker.voiceSignIn("DUEROS").containsKey("access_token"));
        // accountOf maps the token back to the account it was issued for, showing that the speaker
        // got this user's token.
        assertEquals("ann", baidu.accountOf(speaker.voiceSignIn("DUEROS").get("access_token")));

        // signed in: the far-field tips, their settings icon opens the extensions, and the skills store
        waitFor(() -> top(link) instanceof FragDuerosFarSuccess_Tips1);
        top(link).getView().findViewById(R.id.vbtn1).performClick();
        waitFor(() -> top(link) instanceof FragDuerosFarSuccess_Tips2);
        top(link).getView().findViewById(R.id.dueros_setting).performClick();
        waitFor(() -> top(link) instanceof FragDuerosExtension);
        top(link).getView().findViewById(R.id.vcontainer_dueros).performClick();
        waitFor(() -> top(link) instanceof FragDuerosSkillWebView);
    }

    @Test
    public void nearFieldTipsShowTheNearAnimation() throws Exception {
        speakers = List.of();                                          // no speaker: the page alone
        FragmentActivity main = (FragmentActivity) new AppLauncher().launch();
        FragDuerosNearSuccess_Tips1 tips = new FragDuerosNearSuccess_Tips1();
        tips.setDataInfo(new DuerosDataInfo(0));
        // commitNow attaches the fragment at once, so its view exists on the next line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tips).commitNow();
        View gif = tips.getView().findViewById(R.id.gif);
        // getCreatedFromResId reports which drawable resource the ImageView was given, here the
        // near-field animation.
        assertEquals(R.drawable.alexa_anim_near, shadowOf(((ImageView) gif).getDrawable()).getCreatedFromResId());
    }

    /** The page added last to the wizard's frame. */
    private static Fragment top(FragmentActivity host) {
        List<Fragment> pages = host.getSupportFragmentManager().getFragments();
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pages.get(i).getId() == R.id.vlink_add_frame && pages.get(i).getView() != null) return pages.get(i);
        }
        return null;
    }

    /**
     * Unlike top, this takes whatever fragment findFragmentById reports for the wizard frame, even
     * one whose view is not yet created.
     */
    private static Fragment page(FragmentActivity host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
    }

    /**
     * Each round moves the main looper's clock 5 ms, which lets the paused choreographer's frames
     * come, then checks the condition; after ten seconds of wall time it fails.
     */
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
