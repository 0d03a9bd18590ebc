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
        speakers = StandInSpeakers.start("Porch:zalexa-1:0");
        StandInSpeaker speaker = speakers.get(0);
        speaker.setInfo("alexa_ver", "20190101");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));

        AppLauncher launcher = new AppLauncher();
        Activity rename = openRename(launcher, "Porch");
        ((EditText) rename.findViewById(R.id.vedit1)).setText("Porch Light");
        rename.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "Porch Light".equals(speaker.info("DeviceName")));
        waitFor(() -> { launcher.follow(); return launcher.started.get(launcher.started.size() - 1) instanceof AlexaActivity; });
        FragmentActivity alexa = (FragmentActivity) launcher.started.get(launcher.started.size() - 1);
        waitFor(() -> page(alexa) instanceof AlexaSplashFragment);
        assertTrue(shadowOf((WebView) page(alexa).getView().findViewById(R.id.id_webView)).getLastLoadedUrl()
                .startsWith(System.getProperty("alexa.setup.domain") + "splash-screen?"));

        // Amazon's splash page (the stand-in): its Set up button calls the page's bridge
        Object bridge = shadowOf((WebView) page(alexa).getView().findViewById(R.id.id_webView)).getJavascriptInterface("AlexaSplashScreen");
        java.lang.reflect.Method setUp = bridge.getClass().getMethod("setUpAlexa", String.class);
        setUp.setAccessible(true);
        setUp.invoke(bridge, "");
        waitFor(() -> page(alexa) instanceof AlexaSignInFragment);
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
    public void signsTheSpeakerOutFromTheSwitchPage() throws Exception {
        AppConfig.lightFanDevice = true;
        speakers = StandInSpeakers.start("Porch:zalexa-2:0");
        StandInSpeaker speaker = speakers.get(0);
        speaker.setInfo("alexa_ver", "20190101");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        // the speaker is signed in to Alexa already
        assertEquals(200, ((HttpURLConnection) new URL("http://" + speaker.getAddress() + "/httpapi.asp?command=setAlexaToken:a:r").openConnection()).getResponseCode());

        AppLauncher launcher = new AppLauncher();
        Activity rename = openRename(launcher, "Porch");
        ((EditText) rename.findViewById(R.id.vedit1)).setText("Porch Light");
        rename.findViewById(R.id.btn_next).performClick();
        waitFor(() -> { launcher.follow(); return launcher.started.get(launcher.started.size() - 1) instanceof AlexaActivity; });
        FragmentActivity alexa = (FragmentActivity) launcher.started.get(launcher.started.size() - 1);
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
