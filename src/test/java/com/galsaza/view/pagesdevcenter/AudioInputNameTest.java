/*
 * Launches the app with one speaker found over UPnP and makes it the current device. It then opens
 * the input-source page by its route, passing a MenuItem and the DeviceItem. Tapping the source
 * row starts the name page. An empty name must show the refusal text, and a saved name must reach
 * the speaker's info and show on the source page, which stays open underneath. Teardown stops the
 * speaker and clears the search hosts property.
 */
package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.MenuItem;
import com.zentalia.wiimu.common.RouterHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * An input source's page (its route, as the source list opens it): its row opens the name page,
 * where an empty name is refused and a name saved reaches the speaker and shows on the source page.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioInputNameTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void aSourceNameReachesTheSpeaker() throws Exception {
        speakers = StandInSpeakers.start("Den:source-den:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        WAApplication.appInstance.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("source-den") != null);
        DeviceItem den = DeviceManager.getInstance().getDeviceByUuid("source-den");
        // The speaker is set as the app's current device, as well as being passed in the route's
        // arguments.
        WAApplication.appInstance.currentDevice = den;

        // The MenuItem carries the source id "line-in" and the label "Line In"; the id is the one
        // the speaker's stored key ends with.
        RouterHelper.fragment("/fragment/audio/input/device/source")
                .withArgument("mMenuItem", new MenuItem("line-in", "Line In", 0, 40))
                .withArgument("mDeviceItem", den).navigate();
        FragmentActivity page = (FragmentActivity) launcher.follow();
        ShadowLooper.idleMainLooper();
        // The page shows that exact string, so the assertion matches it as written.
        assertTrue(AppLauncher.texts(page.getWindow().getDecorView()).contains("devicelist_Rename_Line-In"));

        // Tapping the source row starts the name page, which follow returns.
        page.findViewById(R.id.sourceContainer).performClick();
        Activity namePage = launcher.follow();
        ShadowLooper.idleMainLooper();
        EditText input = namePage.findViewById(R.id.customNameInput);
        input.setText("");
        click(namePage.getWindow().getDecorView(), "devicelist_Save");
        ShadowLooper.idleMainLooper();
        // The refusal appears on the name page itself, and the speaker is left unchanged.
        assertTrue(AppLauncher.texts(namePage.getWindow().getDecorView()).contains("Name is empty, Please input name"));

        input.setText("Turntable");
        click(namePage.getWindow().getDecorView(), "devicelist_Save");
        // The saved name reaches the speaker under a key built on the source id, and is polled
        // because the request runs off the main thread.
        waitFor(() -> "Turntable".equals(speakers.get(0).info("source_name_line-in")));
        // The source page, still open, updates to the new name, and the name view itself then
        // shows it.
        waitFor(() -> AppLauncher.texts(page.getWindow().getDecorView()).contains("Turntable"));
        assertEquals("Turntable", ((android.widget.TextView) page.findViewById(R.id.sourceName)).getText().toString());
    }

    /** Taps the text view showing text. */
    private static void click(android.view.View view, String text) {
        // Walks the whole tree and taps every TextView whose full text equals the string; partial
        // matches are skipped, and nothing happens if none match.
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) click(g.getChildAt(i), text);
        }
    }

    /**
     * Checks before draining the looper, so a condition already true returns at once; otherwise it
     * drains, sleeps 50 ms and fails after 10 seconds.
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
