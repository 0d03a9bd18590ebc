/*
 * Checks that the EQ page's preset list dialog does not outlive its page. After discovery, the
 * speaker with uuid "eqd-den" is made the current device. ContainerActivity is built through a
 * Robolectric ActivityController with FRAGMENT_TAG "equalizer_setting". The test waits for the
 * band list, opens the dialog from the header row's save control, then drives the activity through
 * pause, stop and destroy.
 */
package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.ContainerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** The EQ page's preset list dialog (a CustomDialog2) closes when its page is destroyed. */
@RunWith(RobolectricTestRunner.class)
public class EqListDialogTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void thePresetListClosesWithItsPage() throws Exception {
        speakers = StandInSpeakers.start("Den:eqd-den:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        Activity main = new AppLauncher().launch();
        WAApplication.appInstance.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("eqd-den") != null);
        WAApplication.appInstance.currentDevice = DeviceManager.getInstance().getDeviceByUuid("eqd-den");

        // the settings menu's EQ entry opens the page in ContainerActivity
        ActivityController<ContainerActivity> page = Robolectric.buildActivity(ContainerActivity.class,
                new Intent(main, ContainerActivity.class).putExtra("FRAGMENT_TAG", "equalizer_setting")).setup();
        // rvPeqList holds a header row at position 0 followed by one row per band.
        RecyclerView bands = page.get().findViewById(R.id.rvPeqList);
        // A RecyclerView creates child views only during layout, so each poll forces one. More
        // than one child means the header plus at least one band.
        waitFor(() -> layOut(bands) && bands.getChildCount() > 1);
        // The header row's tv_save opens the preset list dialog.
        bands.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_save).performClick();
        // getLatestDialog returns the most recently shown dialog, which is the list just opened.
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list.isShowing());

        // The controller runs the lifecycle in order up to destroy, and the check follows with no
        // looper idle in between. The dialog must already be closed by the time destroy returns.
        page.pause().stop().destroy();
        assertFalse(list.isShowing());
    }

    /**
     * Measures the view at exactly 1080×1920 and lays it out at that size so rows are bound as on
     * a screen. It always returns true so it can lead an && chain inside a waitFor condition.
     */
    private static boolean layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return true;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows 15000 ms. Each round advances the main looper by 50 ms of clock time, running
        // tasks that fall due in that span, then sleeps 50 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
