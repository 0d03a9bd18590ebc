package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.zalsabex.SkinResources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import standin.cloud.LogUploadServer;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** Feedback: without a subject nothing is sent; with one, the feedback and the speaker's log reach the service. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private List<StandInSpeaker> speakers;
    private final LogUploadServer service = new LogUploadServer();

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        service.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void feedbackWithSubjectIsSent() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:set-fb:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        service.start();
        AppLauncher launcher = new AppLauncher();
        Activity main = launcher.launch();
        WAApplication.appInstance.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("set-fb") != null);
        WAApplication.appInstance.currentDevice = DeviceManager.getInstance().getDeviceByUuid("set-fb");

        main.startActivity(new Intent(main, ContainerActivity.class).putExtra("FRAGMENT_TAG", "send_us_deedback"));
        Activity page = launcher.follow();
        ShadowLooper.idleMainLooper();
        ((EditText) page.findViewById(R.id.et_desc)).setText("No sound from the kitchen");
        page.findViewById(R.id.feedback_send_audiopro).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, service.tickets().size());

        ((EditText) page.findViewById(R.id.et_subject)).setText("Silent speaker");
        page.findViewById(R.id.feedback_send_audiopro).performClick();
        ShadowLooper.idleMainLooper();
        Dialog confirm = ShadowDialog.getLatestDialog();
        find(confirm.getWindow().getDecorView(), SkinResources.getString("setting_Confirm")).performClick();
        waitFor(() -> service.tickets().size() == 1);
        LogUploadServer.Ticket ticket = service.tickets().get(0);
        assertEquals("Silent speaker", ticket.fields.get("subject"));
        assertTrue(new String(ticket.log, StandardCharsets.UTF_8).contains(speakers.get(0).getAddress()));
    }

    private static View find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
