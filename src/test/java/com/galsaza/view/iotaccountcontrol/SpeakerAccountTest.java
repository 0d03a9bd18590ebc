/*
 * Every test starts with an AccountCloud, an AmazonSignIn server and one speaker from
 * StandInSpeakers. The UPnP search is pointed at the speaker through a system property. The setup
 * waits for DeviceManager to know the speaker's uuid, then taps it in the device list so it
 * becomes the current device. Teardown stops all three and clears the search and sign-in
 * properties. The tests move through AccountLoginActivity, whose current page is the fragment in
 * account_container. The local click looks for a view there before searching the whole activity.
 * The Alexa test also posts the sign-in form to the server itself and hands the redirect to the
 * WebView's client.
 */
package com.galsaza.view.iotaccountcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.iotaccountcontrol.autoenable.FragIOTLinkSkill;
import com.galsaza.view.iotaccountcontrol.autoenable.FragLinkAlexaSkillCongratulations;
import com.galsaza.view.iotaccountcontrol.autoenable.FragLinkAlexaSkillSuccess;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.help.HelpMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import standin.amazon.AmazonSignIn;
import standin.cloud.AccountCloud;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * A speaker and the cloud account: signing in from the main menu's account entry with the speaker
 * picked binds it to the account (a wrong password refused), and the page it then links, how to
 * enable the skill, gives up its loading dialog once its page has loaded; the help's Connect to Alexa binds it and links the project's smart-home skill to the Amazon account
 * (Amazon's sign-in page is the stand-in; a wrong password is refused there), up to the
 * congratulations page.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerAccountTest {
    /**
     * The uuid the speaker is started under; it finds the speaker in DeviceManager and checks
     * which device the cloud bound.
     */
    private static final String UUID = "fan-speaker-0001";
    private final AccountCloud cloud = new AccountCloud();
    private final AmazonSignIn amazon = new AmazonSignIn();
    private List<StandInSpeaker> speakers;
    private AppLauncher launcher;
    private Activity main;

    @Before
    public void start() throws Exception {
        cloud.start();
        // Port 0 lets the server take any free port; the tests read its address from the
        // amazon.auth.domain property, which teardown clears.
        amazon.start(0);
        // One speaker, whose name and uuid are given in the colon-joined spec.
        speakers = StandInSpeakers.start("Bath Fan:" + UUID + ":0");
        // The project value matches the project the Alexa test registers its skill under, which
        // ties the skill to this speaker.
        speakers.get(0).setInfo("project", "BATH_FAN");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        launcher = new AppLauncher();
        launcher.launch();
        main = launcher.started.stream().filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        // get waits for the search call to return, but the device can be registered later, so its
        // arrival is polled next.
        WAApplication.appInstance.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid(UUID) != null);
        // the speaker is picked in the device list
        FragMenuContentRT list = (FragMenuContentRT) ((MusicContentPagersActivity) main).getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof FragMenuContentRT).findFirst().get();
        ListView devices = list.getView().findViewById(R.id.vlist);
        waitFor(() -> AppLauncher.texts(devices).contains("Bath Fan"));
        // Only one speaker was started, so row 0 is it; the next assertion confirms the tap made
        // it the current device.
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        assertEquals("Bath Fan", WAApplication.appInstance.currentDevice.Name);
    }

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        amazon.stop();
        cloud.stop();
        System.clearProperty("upnp.search.hosts");
        // Both properties are cleared so that a later test's search and sign-in address start
        // unset.
        System.clearProperty("amazon.auth.domain");
    }

    @Test
    public void signingInWithTheSpeakerBindsIt() throws Exception {
        cloud.addSignedIn("ann", "ann@example.com", "abcd1234");
        AccountLoginActivity host = AccountSignUpTest.openFromMenu(launcher); // no account kept: sign in
        type(host, R.id.edit_name, "ann");
        type(host, R.id.edit_pwd, "wrong123");
        click(host, R.id.btn_sign_in);
        // The cloud's refusal arrives asynchronously, so its toast is polled.
        waitFor(() -> "your email or password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        type(host, R.id.edit_pwd, "abcd1234");
        click(host, R.id.btn_sign_in);
        // With a device picked, a successful sign-in leads to the bind page instead of closing the
        // activity.
        waitFor(() -> host.findViewById(R.id.btn_bind) != null);
        click(host, R.id.btn_bind);
        waitFor(() -> host.findViewById(R.id.btn_enable) != null);
        // The cloud's device list for the account now starts with this speaker's uuid.
        assertEquals(UUID, cloud.devicesOf("ann").get(0).uuid);
        click(host, R.id.btn_done);
        assertTrue(host.isFinishing());
    }

    @Test
    public void theHelpPageGivesUpItsLoadingOnceLoaded() throws Exception {
        cloud.addSignedIn("ann", "ann@example.com", "abcd1234");
        AccountLoginActivity host = AccountSignUpTest.openFromMenu(launcher);
        type(host, R.id.edit_name, "ann");
        type(host, R.id.edit_pwd, "abcd1234");
        click(host, R.id.btn_sign_in);
        waitFor(() -> host.findViewById(R.id.btn_bind) != null);
        click(host, R.id.btn_bind);
        waitFor(() -> host.findViewById(R.id.btn_enable) != null);
        click(host, R.id.txt_skill);   // How to enable the skill: the help page
        // The loading dialog has to be showing first; otherwise the later false check would prove
        // nothing.
        waitFor(() -> page(host) instanceof FragIOTInstructionH5 && WAApplication.appInstance.isLoadingShowing());
        WebView web = host.findViewById(R.id.webview_instruction);
        // Robolectric's WebView loads nothing, so the test calls the page's own WebViewClient with
        // the last requested address to mimic the load finishing.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(WAApplication.appInstance.isLoadingShowing());
    }

    @Test
    public void connectsToAlexaAndLinksTheSkill() throws Exception {
        // Registers the skill for project BATH_FAN with its name, client id, secret, link address
        // and semicolon-separated utterances; the client id must later appear in the sign-in
        // query.
        cloud.addSkill("BATH_FAN", "skill-fan", "Bath Fan Control", "fan-client", "fan-secret",
                "https://skill.example/link", "Alexa, turn on the fan;Alexa, turn off the fan");
        IOTLocalPreference.Companion.saveAccessToken(cloud.addSignedIn("ann", "ann@example.com", "abcd1234"));
        IOTLocalPreference.Companion.saveAccount("ann");
        amazon.addAccount("ann@example.com", "secret12");
        // The token and account are saved first, so the help flow starts already signed in.
        AccountLoginActivity host = connectFromHelp();
        // Waits until the account pages show the skill's registered name.
        waitFor(() -> String.join(" ", AppLauncher.texts(host.findViewById(R.id.account_container))).contains("Bath Fan Control"));

        click(host, R.id.btn_connect);
        // The link page with a visible link button means binding has finished, which the next
        // assertion confirms in the cloud.
        waitFor(() -> page(host) instanceof FragIOTLinkSkill && host.findViewById(R.id.btn_link).getVisibility() == View.VISIBLE);
        assertEquals(UUID, cloud.devicesOf("ann").get(0).uuid);
        click(host, R.id.btn_link);
        WebView web = host.findViewById(R.id.id_webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String signInPage = shadowOf(web).getLastLoadedUrl();
        assertTrue(signInPage, signInPage.startsWith(System.getProperty("amazon.auth.domain") + "ap/oa?")); // the stand-in, on its free port
        // The limit of 2 keeps everything after the first "?" in one piece, even if later parts
        // contain "?".
        String query = signInPage.split("\\?", 2)[1];
        assertTrue(query, query.contains("client_id=fan-client"));

        // the user signs in on Amazon's page: a wrong password first
        HttpURLConnection wrong = post(query + "&email=ann%40example.com&password=nope");
        // A wrong password gets 200, the page served again, while the right one gets a 302 whose
        // Location carries the result.
        assertEquals(200, wrong.getResponseCode());
        HttpURLConnection right = post(query + "&email=ann%40example.com&password=secret12");
        assertEquals(302, right.getResponseCode());
        // true means the app's client took the redirect itself instead of letting the WebView load
        // it; that is how the app receives the sign-in result.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, right.getHeaderField("Location")));

        waitFor(() -> page(host) instanceof FragLinkAlexaSkillSuccess);
        // The cloud records the skill as enabled for the account before the success page's button
        // moves on to the congratulations page.
        assertTrue(cloud.skillEnabled("ann", "skill-fan"));
        click(host, R.id.btn_link);
        waitFor(() -> page(host) instanceof FragLinkAlexaSkillCongratulations);
        click(host, R.id.btn_done);
        assertTrue(host.isFinishing());
    }

    /** The menu's help: the speaker can't be controlled, steps 1 to 4, then Connect to Alexa. */
    private AccountLoginActivity connectFromHelp() throws Exception {
        // Opens the help from the main menu row whose text contains "help".
        AccountSignUpTest.tapMenu(launcher, "help");
        HelpMainActivity help = (HelpMainActivity) launcher.follow();
        // Each press is looked up in whichever fragment currently fills activity_container, since
        // the previous press and the looper drain replace it; the sequence walks from "can't be
        // controlled" through steps 1 to 4.
        for (int button : new int[] {R.id.vbtn1, R.id.vbtn2, R.id.vbtn1, R.id.vbtn1}) {
            help.getSupportFragmentManager().findFragmentById(R.id.activity_container).getView().findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The last press starts the account pages, which follow returns.
        return (AccountLoginActivity) launcher.follow();
    }

    /**
     * Returns the fragment now shown in account_container, or null when there is none.
     */
    private static Fragment page(AccountLoginActivity host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.account_container);
    }

    /**
     * Redirects are not followed, so a 302 and its Location header come back unchanged; the body
     * is written as form fields, and the request is only answered when the caller reads the
     * response.
     */
    private static HttpURLConnection post(String fields) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("amazon.auth.domain") + "ap/oa").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(fields.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    private static void click(Activity host, int id) {
        View v = null;
        // Looks inside the current page first, so an id that also exists elsewhere in the activity
        // resolves to the view on the shown page.
        Fragment f = ((AccountLoginActivity) host).getSupportFragmentManager().findFragmentById(R.id.account_container);
        if (f != null && f.getView() != null) v = f.getView().findViewById(id);
        if (v == null) v = host.findViewById(id);
        // An id found nowhere leaves v null and fails here; a view without a click listener fails
        // the assertion.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity host, int id, String text) {
        ((EditText) host.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same polling as the shared helper: drain the looper, check, throw past 10 seconds, sleep 20
     * ms.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
