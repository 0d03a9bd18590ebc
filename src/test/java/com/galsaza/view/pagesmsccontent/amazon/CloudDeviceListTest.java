/*
 * Drives the cloud device list page against a local account cloud. Each test starts the cloud,
 * launches the app and saves a signed-in access token, binds speakers to that account, then opens
 * the page for one speaker through the activity's static setter. Assertions read both the page's
 * RecyclerView and the cloud's own list of bindings, so a passing unbind shows the request reached
 * the cloud and the list was refreshed.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.model.DeviceItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.cloud.AccountCloud;

/** The cloud device list shows the speakers bound to the signed-in account and unbinds the one picked. */
@RunWith(RobolectricTestRunner.class)
public class CloudDeviceListTest {

    private final AccountCloud cloud = new AccountCloud();
    private final AppLauncher launcher = new AppLauncher();
    /**
     * Set by signIn; openPage starts the device list from it, so signIn must run before openPage.
     */
    private Activity main;

    @After
    public void stop() {
        cloud.stop();
    }

    @Test
    public void unbindsThePickedSpeaker() throws Exception {
        signIn("ann", "ann@example.com");
        cloud.bind("ann", "uuid-kitchen", "Kitchen");
        cloud.bind("ann", "uuid-hall", "Hall");

        // The page is opened for the kitchen speaker, yet it lists every speaker bound to the
        // account: two items here.
        Activity page = openPage("uuid-kitchen");
        RecyclerView list = page.findViewById(R.id.cloud_recycle_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // unbinding with no speaker picked sends nothing
        assertTrue(page.findViewById(R.id.device_unbind_btn).performClick());
        // The sleep and idle give any request the click might have started time to reach the
        // cloud, so the unchanged count of 2 means nothing was sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, cloud.devicesOf("ann").size());

        // The list is measured and laid out by hand so that it creates its row views;
        // getChildAt(1) is then the second row, Hall.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Hall", AppLauncher.texts(list.getChildAt(1)).get(0));
        // Clicking the row picks Hall; the next unbind removes it, leaving one item in the list
        // and only uuid-kitchen in the cloud.
        list.getChildAt(1).performClick();
        page.findViewById(R.id.device_unbind_btn).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, cloud.devicesOf("ann").size());
        assertEquals("uuid-kitchen", cloud.devicesOf("ann").get(0).uuid);
    }

    @Test
    public void listsTheSpeakersAgainWhenThePageIsRecreated() throws Exception {
        signIn("bo", "bo@example.com");
        cloud.bind("bo", "uuid-den", "Den");

        Activity page = openPage("uuid-den");
        waitFor(() -> ((RecyclerView) page.findViewById(R.id.cloud_recycle_view)).getAdapter().getItemCount() == 1);

        // the screen turns: the system makes the page again, with no new setSelectedDevice
        page.recreate();
        // Idling the main looper runs the recreation through to the new instance's resume.
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation makes a new Activity object, so it is looked up among resumed activities
        // rather than reused from page.
        Activity again = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .stream().filter(a -> a instanceof CloudDeviceListActivity).findFirst().get();
        RecyclerView list = again.findViewById(R.id.cloud_recycle_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    /** Starts the account cloud, launches the app and signs the account in. */
    private void signIn(String name, String email) throws Exception {
        cloud.start();
        main = launcher.launch();
        // The token returned for the new account is saved through IOTLocalPreference before any
        // page opens, so the page's requests run as this account.
        IOTLocalPreference.Companion.saveAccessToken(cloud.addSignedIn(name, email, "abcd1234"));
    }

    /** Opens the page for the speaker uuid; nothing in the app opens it, so it is started as its own static setter expects. */
    private Activity openPage(String uuid) throws Exception {
        DeviceItem speaker = new DeviceItem();
        speaker.devStatus.uuid = uuid;
        // The static setter must be called before startActivity, because the Intent carries no
        // device; only devStatus.uuid is filled in.
        CloudDeviceListActivity.setSelectedDevice(speaker);
        main.startActivity(new Intent(main, CloudDeviceListActivity.class));
        return launcher.follow();
    }

    /**
     * Idles the main looper, then checks the condition, every 20 ms for up to ten seconds of wall
     * time; a condition that stays false ends in an AssertionError.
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
