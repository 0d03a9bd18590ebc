package com.galsaza.view.pagesmsccontent.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.easylink.ConnectedSpeakerAlexaTest;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.zalsabex.SkinResources;

import config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import standin.amazon.AmazonSignIn;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * Alexa on a speaker just set up (from the launcher's first-run guide): the ready page, Amazon's
 * sign-in page (the stand-in; a wrong password is refused there), the tokens handed to the
 * speaker, its language, the things to try, and signing out from the Alexa settings (then Amazon's
 * splash page, whose Set up button opens the sign-in page again).
 */
@RunWith(RobolectricTestRunner.class)
public class AlexaSignInTest {
    private List<StandInSpeaker> speakers;
    private final AmazonSignIn amazon = new AmazonSignIn();

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        amazon.stop();
        System.clearProperty("upnp.search.hosts");
        AppConfig.SHOW_PASSWORD_INPUT = false;
        AppConfig.alexaNearField = false;
    }

    @Test
    public void signsTheSpeakerInAndOut() throws Exception {
        AppConfig.alexaNearField = true; // a near-field Alexa product
        amazon.addAccount("ann@example.com", "secret1");
        amazon.start(0);
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        StandInSpeaker speaker = speakers.get(0);
        speaker.setInfo("alexa_ver", "20190101");

        // set up and named, the speaker offers Alexa: its ready page in the wizard
        AppLauncher launcher = new AppLauncher();
        LinkDeviceAddActivity link = ConnectedSpeakerAlexaTest.connect(launcher, speakers);
        ConnectedSpeakerAlexaTest.name(launcher, link, speaker, "Kitchen Echo");
        // the sign-in spinner turns without end: frames come only as the test lets time pass
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        waitFor(() -> page(link) instanceof FragAmazonAlexaReadyInfo);
        click(page(link), R.id.vbtn1);
        waitFor(() -> page(link) instanceof FragAmazonAlexaLogin);
        WebView web = link.findViewById(R.id.id_webView);
        String signInPage = shadowOf(web).getLastLoadedUrl();
        assertTrue(signInPage, signInPage.startsWith(System.getProperty("amazon.auth.domain") + "ap/oa?"));

        // the user types a wrong password, then the right one, on Amazon's page
        HttpURLConnection wrong = AppLauncher.postForm(signInPage, "email=ann%40example.com&password=nope");
        assertEquals(200, wrong.getResponseCode());
        assertTrue(read(wrong.getInputStream()).contains("incorrect"));
        HttpURLConnection right = AppLauncher.postForm(signInPage, "email=ann%40example.com&password=secret1");
        assertEquals(302, right.getResponseCode());
        String redirect = right.getHeaderField("Location");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));

        // the app trades the code for Amazon tokens and hands them to the speaker
        waitFor(() -> speaker.voiceSignIn("ALEXA").containsKey("access_token"));
        assertEquals("ann@example.com", amazon.accountOf(speaker.voiceSignIn("ALEXA").get("access_token")));

        // the language: picked and confirmed, the speaker takes it
        waitFor(() -> page(link) instanceof FragAmazonLanguageChoose);
        ListView languages = page(link).getView().findViewById(R.id.vlist_lan);
        waitFor(() -> languages.getAdapter() != null && languages.getAdapter().getCount() > 1);
        languages.performItemClick(null, 1, 1); // English (United Kingdom)
        shadowOf(Looper.getMainLooper()).idle();
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SkinResources.getString("adddevice_Yes__change")).performClick();
        waitFor(() -> page(link) instanceof FragAmazonAlexaLoginSuccess);
        assertEquals("en-GB", speaker.alexaLanguage());

        // signed in, then the things to try; their settings icon opens the Alexa settings
        click(page(link), R.id.vbtn1);
        waitFor(() -> page(link) instanceof FragAmazonAlexaOption);
        click(page(link), R.id.alexa_setting);
        launcher.follow();
        FragmentActivity settings = settings(launcher);
        waitFor(() -> settings.getSupportFragmentManager().findFragmentById(R.id.vfrag) instanceof FragAmazonLogout);
        assertTrue(settings.findViewById(R.id.vbtn_next).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        button(confirm.getWindow().getDecorView(), SkinResources.getString("alexa_Sign_Out")).performClick();
        waitFor(() -> speaker.voiceSignIn("ALEXA").isEmpty());

        // signed out, the speaker's profile brings Amazon's splash page; its Set up button signs in again
        waitFor(() -> settings.getSupportFragmentManager().findFragmentById(R.id.vfrag) instanceof FragAlexaSplash);
        WebView splash = settings.findViewById(R.id.id_webView);
        assertTrue(shadowOf(splash).getLastLoadedUrl().startsWith(System.getProperty("alexa.setup.domain") + "splash-screen?"));
        Object bridge = shadowOf(splash).getJavascriptInterface("AlexaSplashScreen");
        bridge.getClass().getMethod("setUpAlexa", String.class).invoke(bridge, "");
        waitFor(() -> settings.getSupportFragmentManager().findFragmentById(R.id.vfrag) instanceof FragAmazonAlexaLogin);
    }

    private static android.view.View button(android.view.View v, String text) {
        if (v instanceof android.widget.Button && text.contentEquals(((android.widget.Button) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = button(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static FragmentActivity settings(AppLauncher launcher) {
        for (int i = launcher.started.size() - 1; i >= 0; i--) {
            if (launcher.started.get(i) instanceof AlexaSettingsActivity && !launcher.started.get(i).isFinishing()) {
                return (FragmentActivity) launcher.started.get(i);
            }
        }
        throw new AssertionError("no Alexa settings");
    }

    private static Fragment page(FragmentActivity host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
    }

    private static void click(Fragment page, int id) {
        assertTrue(page.getView().findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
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
