/*
 * Under Robolectric, checks what RenameActivity's Next does for two setups chosen by static
 * AppConfig flags; stop() resets those flags after each test, with the speakers, the AccountCloud
 * and the search-hosts property. The first test signs "ann" into the AccountCloud, binds a speaker
 * named "Hall" to her and gives the Porch speaker an Alexa token over its HTTP API. It then tries
 * four names in turn, checking the toast, the speaker's name and the account's device list after
 * each. The second test uses the rename-only setup. Opening the page and waiting both come from
 * AlexaActivityFlowTest.
 */
package com.zentalia.setup;

import static com.zentalia.alexa.AlexaActivityFlowTest.openRename;
import static com.zentalia.alexa.AlexaActivityFlowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.zalsabex.SkinResources;

import config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import standin.cloud.AccountCloud;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * A product whose naming page adds the speaker to the cloud account (iotSetupUi): naming a speaker
 * signed in to Alexa binds it to the signed-in account under its new name; an empty or too long
 * name, and a name another of the account's speakers has, are refused. Where the naming page renames
 * the speaker alone, a too long name is refused and Next can be tapped again.
 */
@RunWith(RobolectricTestRunner.class)
public class NamingBindsSpeakerTest {
    private List<StandInSpeaker> speakers;
    /**
     * Started only by the test that needs it; stop() calls stop() on it either way.
     */
    private final AccountCloud cloud = new AccountCloud();

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        cloud.stop();
        System.clearProperty("upnp.search.hosts");
        AppConfig.lightFanDevice = false;
        AppConfig.iotSetupUi = false;
        // All three flags are static, so each is reset here to keep one test's setup out of the
        // next.
        AppConfig.iotSupported = false;
    }

    @Test
    public void namingBindsTheSpeaker() throws Exception {
        AppConfig.lightFanDevice = true;
        AppConfig.iotSetupUi = true;
        AppConfig.iotSupported = true;
        cloud.start();
        // Stores the token that addSignedIn returns, and the account name on the next line, in the
        // app's local preferences, as after a real sign-in.
        IOTLocalPreference.Companion.saveAccessToken(cloud.addSignedIn("ann", "ann@example.com", "abcd1234"));
        IOTLocalPreference.Companion.saveAccount("ann");
        // ann already owns "Hall", so that name is taken and the new bind brings her device count
        // to 2.
        cloud.bind("ann", "uuid-hall", "Hall");
        speakers = StandInSpeakers.start("Porch:bind-1:0");
        StandInSpeaker speaker = speakers.get(0);
        speaker.setInfo("alexa_ver", "20190101");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        // the speaker is signed in to Alexa already
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + speaker.getAddress() + "/httpapi.asp?command=setAlexaToken:a:r").openConnection();
        // 200 shows the speaker took the token; the next check reads the Alexa sign-in from the
        // speaker itself.
        assertEquals(200, c.getResponseCode());
        assertTrue(!speaker.voiceSignIn("ALEXA").isEmpty());

        RenameActivity rename = openRename(new AppLauncher(), "Porch");
        ((EditText) rename.findViewById(R.id.vedit1)).setText("");
        rename.findViewById(R.id.btn_next).performClick();
        // Checked with no wait: the empty-name toast appears during the click itself.
        assertEquals(SkinResources.getString("adddevice_The_name_of_device_is_empty_"), ShadowToast.getTextOfLatestToast());
        ((EditText) rename.findViewById(R.id.vedit1)).setText("Porch Light by the garden gate 12"); // 33 bytes
        rename.findViewById(R.id.btn_next).performClick();
        // The 33-character ASCII name is 33 bytes, one over 32, so this toast is expected with no
        // wait.
        assertEquals(SkinResources.getString("adddevice_Only_numbers__letters_and_underscore_are_allowed"), ShadowToast.getTextOfLatestToast());
        ((EditText) rename.findViewById(R.id.vedit1)).setText("Hall");
        rename.findViewById(R.id.btn_next).performClick();
        // Polled, since the duplicate is found only after the account's devices are fetched; the
        // speaker keeps "Porch".
        waitFor(() -> SkinResources.getString("adddevice_The_name_already_exists").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Porch", speaker.info("DeviceName"));

        ((EditText) rename.findViewById(R.id.vedit1)).setText("Porch Light");
        rename.findViewById(R.id.btn_next).performClick();
        waitFor(() -> cloud.devicesOf("ann").size() == 2);
        // Index 1 is read as the new device, after "Hall", which was bound first.
        assertEquals("Porch Light", cloud.devicesOf("ann").get(1).name);
        assertEquals("Porch Light", speaker.info("DeviceName"));
    }

    @Test
    public void aTooLongNameOnTheLocalPathLeavesNextToTapAgain() throws Exception {
        AppConfig.lightFanDevice = true;   // renamed on the speaker alone, no cloud
        speakers = StandInSpeakers.start("Porch:rename-1:0");
        StandInSpeaker speaker = speakers.get(0);
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));

        RenameActivity rename = openRename(new AppLauncher(), "Porch");
        ((EditText) rename.findViewById(R.id.vedit1)).setText("Porch Light by the garden gate 12"); // 33 bytes
        rename.findViewById(R.id.btn_next).performClick();
        assertEquals(SkinResources.getString("adddevice_Only_numbers__letters_and_underscore_are_allowed"), ShadowToast.getTextOfLatestToast());
        // After the refusal Next stays enabled, so the corrected name can be sent with a second
        // tap.
        assertTrue(rename.findViewById(R.id.btn_next).isEnabled());

        ((EditText) rename.findViewById(R.id.vedit1)).setText("Porch Light");
        rename.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "Porch Light".equals(speaker.info("DeviceName")));
        // The page finishes only after the speaker reports the new name.
        waitFor(rename::isFinishing);
    }
}
