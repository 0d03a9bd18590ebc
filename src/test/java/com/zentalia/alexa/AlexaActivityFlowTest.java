package com.zentalia.alexa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zentalia.setup.RenameActivity;
import com.zalsabex.SkinResources;

import config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standin.amazon.AmazonSignIn;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * The second Alexa flow (AlexaActivity): renaming a light/fan product's speaker from its settings
 * menu goes on to Alexa's splash page, Amazon's sign-in page (the stand-in; a wrong password is
 * refused there), the code handed to the speaker, its language, the options and the privacy page;
 * for a speaker signed in already, the switch-account page, whose settings sign the speaker out.
 */
@RunWith(RobolectricTestRunner.class)
public class AlexaActivityFlowTest {
    private List<StandInSpeaker> speakers;
    private final AmazonSignIn amazon = new AmazonSignIn();

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        amazon.stop();
        System.clearProperty("upnp.search.hosts");
        AppConfig.lightFanDevice = false;
    }

    @Test
    public void signsTheSpeakerIn() throws Exception {
        AppConfig.lightFanDevice = true; // a light/fan product: its settings menu renames on RenameActivity
        amazon.addAccount("ann@example.com", "secret1");
        amazon.start(0);
        StandInSpeaker speaker = alexaSpeaker("Porch:zalexa-1:0");

        AppLauncher launcher = new AppLauncher();
        FragmentActivity alexa = renameIntoAlexa(launcher);
        waitFor(() -> "Porch Light".equals(speaker.info("DeviceName")));
        waitFor(() -> page(alexa) instanceof AlexaSplashFragment);
        assertTrue(shadowOf((WebView) page(alexa).getView().findViewById(R.id.id_webView)).getLastLoadedUrl()
                .startsWith(System.getProperty("alexa.setup.domain") + "splash-screen?"));
        setUpAlexa(alexa);
        WebView web = page(alexa).getView().findViewById(R.id.id_webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String signInPage = shadowOf(web).getLastLoadedUrl();
        assertTrue(signInPage, signInPage.startsWith(System.getProperty("amazon.auth.domain") + "ap/oa?"));

        // the user types a wrong password, then the right one, on Amazon's page
        HttpURLConnection wrong = AppLauncher.postForm(signInPage, "email=ann%40example.com&password=nope");
        assertEquals(200, wrong.getResponseCode());
        assertTrue(new String(wrong.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("incorrect"));
        HttpURLConnection right = AppLauncher.postForm(signInPage, "email=ann%40example.com&password=secret1");
        assertEquals(302, right.getResponseCode());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, right.getHeaderField("Location")));

        // the code goes to the speaker, which signs in with it
        waitFor(() -> !speaker.voiceSignIn("ALEXA").isEmpty());
        assertEquals("ann@example.com", amazon.accountOf(speaker.voiceSignIn("ALEXA").get("access_token")));

        // the language: picked and confirmed, the speaker takes it
        waitFor(() -> page(alexa) instanceof AlexaLanguageChooseFragment);
        ListView languages = page(alexa).getView().findViewById(R.id.vlist_lan);
        waitFor(() -> languages.getAdapter() != null && languages.getAdapter().getCount() > 1);
        languages.performItemClick(null, 1, 1); // English (United Kingdom)
        shadowOf(Looper.getMainLooper()).idle();
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SkinResources.getString("adddevice_Yes__change")).performClick();
        waitFor(() -> page(alexa) instanceof AlexaOptions_Far);
        assertEquals("en-GB", speaker.alexaLanguage());

        // the things to try, then the privacy page; its Next ends the flow
        page(alexa).getView().findViewById(R.id.vbtn2).performClick();
        waitFor(() -> page(alexa) instanceof AlexaPrivacyFragment);
        page(alexa).getView().findViewById(R.id.btn_next).performClick();
        waitFor(alexa::isFinishing);
    }

    @Test
    public void aSignInThatEndsWhileThePageIsPausedGoesOnWhenItResumes() throws Exception {
        AppConfig.lightFanDevice = true;
        amazon.addAccount("ann@example.com", "secret1");
        amazon.start(0);
        StandInSpeaker speaker = alexaSpeaker("Porch:zalexa-3:0");
        FragmentActivity alexa = renameIntoAlexa(new AppLauncher());
        setUpAlexa(alexa);
        WebView web = page(alexa).getView().findViewById(R.id.id_webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        HttpURLConnection right = AppLauncher.postForm(shadowOf(web).getLastLoadedUrl(), "email=ann%40example.com&password=secret1");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, right.getHeaderField("Location")));

        // the signing-in page starts, and is paused (say, the phone locks) before the speaker answers
        alexa.getSupportFragmentManager().executePendingTransactions();
        Fragment logging = page(alexa);
        assertTrue(logging instanceof AlexaLoggingFragment);
        alexa.getSupportFragmentManager().beginTransaction().setMaxLifecycle(logging, Lifecycle.State.STARTED).commitNow();
        waitFor(() -> !speaker.voiceSignIn("ALEXA").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(500); // the speaker's answer reaches the paused page

        // back on it, the sign-in goes on to the language page (the single-use code is not traded twice)
        alexa.getSupportFragmentManager().beginTransaction().setMaxLifecycle(logging, Lifecycle.State.RESUMED).commitNow();
        waitFor(() -> page(alexa) instanceof AlexaLanguageChooseFragment);
        assertEquals("ann@example.com", amazon.accountOf(speaker.voiceSignIn("ALEXA").get("access_token")));
    }

    @Test
    public void signsTheSpeakerOutFromTheSwitchPage() throws Exception {
        AppConfig.lightFanDevice = true;
        StandInSpeaker speaker = alexaSpeaker("Porch:zalexa-2:0");
        // the speaker is signed in to Alexa already
        assertEquals(200, ((HttpURLConnection) new URL("http://" + speaker.getAddress() + "/httpapi.asp?command=setAlexaToken:a:r").openConnection()).getResponseCode());

        AppLauncher launcher = new AppLauncher();
        FragmentActivity alexa = renameIntoAlexa(launcher);
        waitFor(() -> page(alexa) instanceof AlexaSwitchAccountFragment);

        // its settings icon opens the Alexa settings, whose sign-out the speaker takes
        page(alexa).getView().findViewById(R.id.img_setting).performClick();
        FragmentActivity settings = (FragmentActivity) launcher.follow();
        waitFor(() -> settings.getSupportFragmentManager().findFragmentById(R.id.vfrag) instanceof com.galsaza.view.pagesmsccontent.amazon.FragAmazonLogout);
        settings.findViewById(R.id.vbtn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SkinResources.getString("alexa_Sign_Out")).performClick();
        waitFor(() -> speaker.voiceSignIn("ALEXA").isEmpty());
    }

    /** Starts a speaker with Alexa on it, where the app's search finds it. */
    private StandInSpeaker alexaSpeaker(String spec) throws Exception {
        speakers = StandInSpeakers.start(spec);
        speakers.get(0).setInfo("alexa_ver", "20190101");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        return speakers.get(0);
    }

    /** Renames the speaker Porch to Porch Light, after which the app opens its Alexa pages. */
    private static FragmentActivity renameIntoAlexa(AppLauncher launcher) throws Exception {
        Activity rename = openRename(launcher, "Porch");
        ((EditText) rename.findViewById(R.id.vedit1)).setText("Porch Light");
        rename.findViewById(R.id.btn_next).performClick();
        waitFor(() -> { launcher.follow(); return launcher.started.get(launcher.started.size() - 1) instanceof AlexaActivity; });
        return (FragmentActivity) launcher.started.get(launcher.started.size() - 1);
    }

    /** Amazon's splash page (the stand-in): its Set up button calls the page's bridge, which opens the sign-in page. */
    private static void setUpAlexa(FragmentActivity alexa) throws Exception {
        waitFor(() -> page(alexa) instanceof AlexaSplashFragment);
        Object bridge = shadowOf((WebView) page(alexa).getView().findViewById(R.id.id_webView)).getJavascriptInterface("AlexaSplashScreen");
        java.lang.reflect.Method setUp = bridge.getClass().getMethod("setUpAlexa", String.class);
        setUp.setAccessible(true);
        setUp.invoke(bridge, "");
        waitFor(() -> page(alexa) instanceof AlexaSignInFragment);
    }

    private static View button(View v, String text) {
        if (v instanceof android.widget.Button && text.contentEquals(((android.widget.Button) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = button(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Starts the app, picks the speaker and taps Rename in its settings menu (a light/fan product's RenameActivity). */
    public static RenameActivity openRename(AppLauncher launcher, String speakerName) throws Exception {
        launcher.launch();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        ListView devices = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragMenuContentRT).findFirst().get().getView().findViewById(R.id.vlist);
        WAApplication.appInstance.upnpService.c().search();
        waitFor(() -> AppLauncher.texts(devices).contains(speakerName));
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        waitFor(() -> AppLauncher.texts(devices).contains("devicelist_Setting"));
        devices.getChildAt(0).findViewById(R.id.device_setting).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        ListView menu = content.findViewById(R.id.vlist);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (AppLauncher.texts(menu.getChildAt(i)).contains("devicelist_Rename")) menu.performItemClick(menu.getChildAt(i), i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return (RenameActivity) launcher.follow();
    }

    private static Fragment page(FragmentActivity host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.rl_alexa_container);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
