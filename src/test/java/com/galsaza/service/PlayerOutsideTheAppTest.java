/*
 * Covers playback control outside the main screens for a chosen speaker. In @Before, the speaker
 * Porch is told over its HTTP API to play SONG before the app launches. The setup then waits until
 * Porch shows in the device list and DeviceManager reads its state as PLAYING, and clicks its row
 * to choose it. The notification tests build MusicControlService from the intent that choice left
 * queued and read the notification with id 1001. The lock test builds LockService and sends a
 * screen-off broadcast. Each test checks the speaker's own player status or the title text the app
 * shows.
 */
package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.lock.LPLockActivity;
import com.galsaza.lock.LockService;
import com.galsaza.utils.http.DataService;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** What the chosen speaker plays, shown and driven outside the app: the media notification (following the speaker's track) and the
 * lock screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerOutsideTheAppTest {

    /**
     * Also the expected title: the tests expect the notification and lock screen to show this URL
     * as the song title.
     */
    private static final String SONG = "http://media.test/Blue_Moon.mp3";
    private List<StandInSpeaker> speakers = new ArrayList<>();
    private AppLauncher launcher;
    private StandInSpeaker speaker;

    @Before
    public void chooseAPlayingSpeaker() throws Exception {
        speakers = StandInSpeakers.start("Porch:out-porch:0");
        speaker = speakers.get(0);
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        // Sent before launch, so the speaker is already playing when the app discovers it and the
        // PLAYING wait below can succeed.
        DataService.get("http://" + speaker.getAddress() + "/httpapi.asp?command=setPlayerCmd:play:" + SONG);
        launcher = new AppLauncher();
        launcher.launch();
        WAApplication.appInstance.upnpService.c().search();
        // launch() returns the screen shown on top, so the main screen is found among the started
        // activities instead.
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        // the device list page's own list (the play view page beside it has one too)
        ListView list = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragMenuContentRT).findFirst().get().getView().findViewById(R.id.vlist);
        // Waits on the list itself because the click below needs Porch's row to exist as a child
        // view.
        waitFor(() -> AppLauncher.texts(list).contains("Porch"));
        DeviceManager devices = DeviceManager.getInstance();
        // The speaker is chosen only after the app has read its state as PLAYING, so the choice is
        // made on a device whose status already reflects the play command.
        waitFor(() -> "PLAYING".equals(devices.getDeviceByUuid("out-porch").devInfoExt.getDlnaPlayStatus()));
        // getChildAt indexes only laid-out rows, and i equals the adapter position only while the
        // list starts at its first item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Porch".equals(((TextView) row.findViewById(R.id.device_name)).getText().toString())) {
                list.performItemClick(row, i, 0);
            }
        }
    }

    @After
    public void stopSpeakers() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void notificationShowsTheSongAndPauses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric records startService calls without running them, so the intent queued when
        // the speaker was chosen is checked and then used to build the service by hand.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicControlService.class.getName(), started.getComponent().getClassName());
        // create() then startCommand with flags 0 and start id 1 runs the service as a real start
        // would.
        Robolectric.buildService(MusicControlService.class, started).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null if nothing was posted under 1001, which would make the next line throw.
        Notification shown = Shadows.shadowOf(nm).getNotification(1001);
        assertEquals("Porch", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The RemoteViews is inflated into real views so the title TextView can be read.
        View content = shown.contentView.apply(app, new FrameLayout(app));
        assertEquals(SONG, ((TextView) content.findViewById(R.id.tv_song_title)).getText().toString());

        // The broadcast goes to the app as a notification button would send it, so the pause must
        // travel from the service's receiver to the speaker.
        app.sendBroadcast(new Intent("action play_pause"));
        waitFor(() -> "pause".equals(speaker.player("status")));
    }

    @Test
    public void notificationFollowsTheSpeakersNextTrack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(MusicControlService.class, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        speaker.insertUsbDisk("Jazz/So What.mp3", "Jazz/Blue in Green.mp3");
        // The wait below confirms the queue switch before next is sent, so next acts on the USB
        // queue rather than on SONG.
        PlayService.playQueue("USBDiskQueue", 0); // as the USB disk page plays its first track
        waitFor(() -> "USBDiskQueue".equals(speaker.currentQueue()));

        // Sent to the speaker directly, not through the app, so the title can only change if the
        // app notices the speaker's new track.
        DataService.get("http://" + speaker.getAddress() + "/httpapi.asp?command=setPlayerCmd:next");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up again on each poll, so an update posted under the same id
        // is seen. The expected title is the second file's name without its folder and extension.
        waitFor(() -> "Blue in Green".equals(((TextView) Shadows.shadowOf(nm).getNotification(1001).contentView
                .apply(app, new FrameLayout(app)).findViewById(R.id.tv_song_title)).getText().toString()));
    }

    @Test
    public void lockScreenShowsTheSongAndPauses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the settings page starts the lock service when the lock screen is turned on
        Robolectric.buildService(LockService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // 200 ms of main-looper time lets the screen-off receiver run and start the lock activity
        // before it is followed.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Activity lock = launcher.follow();
        assertEquals(LPLockActivity.class, lock.getClass());
        assertTrue(AppLauncher.texts(lock.getWindow().getDecorView()).contains(SONG));

        lock.findViewById(R.id.iv_play_pause).performClick();
        waitFor(() -> "pause".equals(speaker.player("status")));
    }

    /**
     * idle() runs only main-looper tasks already due, without moving the clock on; the sleeps give
     * the speaker and network threads real time, within 15 s.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
