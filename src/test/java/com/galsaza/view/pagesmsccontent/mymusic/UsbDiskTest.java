package com.galsaza.view.pagesmsccontent.mymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.SourceMenuRow;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.usb.FragTabMusicUSBDiskDetails;
import com.galsaza.view.pagesmsccontent.mymusic.usb.FragTabMusicUSBDiskRoot;
import com.galsaza.view.pagesmsccontent.preset.PresetSlots;

import config.AppConfig;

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
 * The speaker's USB disk, from My Music's USB row (open once the speaker reports a disk): its folders
 * are browsed on the speaker, and a track tapped in one plays there. The top level saved into a
 * preset slot: the speaker's preset key plays its first track (its folders are not tracks).
 */
@RunWith(RobolectricTestRunner.class)
public class UsbDiskTest {
    private List<StandInSpeaker> speakers;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        AppConfig.useUsbDiskRoot = false;
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void browsesTheDisksFoldersAndPlaysATrack() throws Exception {
        MusicContentPagersActivity main = openDisk();
        row(top(main), 0).performClick();
        FragTabMusicUSBDiskDetails jazz = (FragTabMusicUSBDiskDetails) top(main);
        waitFor(() -> texts(jazz).containsAll(List.of("So What", "Blue in Green")) && !texts(jazz).contains("Paranoid"));
        row(jazz, 1).performClick();
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals("file:///Jazz/Blue in Green.mp3", speakers.get(0).player("uri"));
    }

    @Test
    public void aTrackTappedOnTheTopLevelPlaysWithoutItsFolders() throws Exception {
        MusicContentPagersActivity main = openDisk();
        row(top(main), 2).performClick(); // Intro, after the folders Jazz and Rock
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals("file:///Intro.mp3", speakers.get(0).player("uri"));
        assertTrue(speakers.get(0).queue(speakers.get(0).currentQueue()).contains("<TrackNumber>1</TrackNumber>"));
    }

    @Test
    public void theDisksTopLevelSavedIntoAPresetPlaysItsFirstTrack() throws Exception {
        ViewGroup page = (ViewGroup) top(openDisk()).getView();
        int i = 0;
        while (page.getChildAt(i).getId() != R.id.vmore) i++; // the header's preset button (each row has a button of that id too)
        View preset = page.getChildAt(i);
        waitFor(() -> preset.getVisibility() == View.VISIBLE); // shown once the page saw a track on the top level
        preset.performClick();
        PresetSlots.pick(2);
        PresetSlots.press(speakers.get(0), 2);
        assertEquals("file:///Intro.mp3", speakers.get(0).player("uri"));
    }

    /** My Music's USB row tapped once the speaker has a disk in: the disk's top level, listed. */
    private MusicContentPagersActivity openDisk() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:usb-kitchen:0");
        speakers.get(0).insertUsbDisk("Jazz/So What.mp3", "Jazz/Blue in Green.mp3", "Rock/Paranoid.mp3", "Intro.mp3");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppConfig.useUsbDiskRoot = true; // the product browses the disk's folders
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        WAApplication.appInstance.upnpService.c().search().get();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        SourceMenuRow.open(main, "Kitchen", "My Music");
        FragTabMyMusicBar myMusic = SourceMenuRow.top(main, FragTabMyMusicBar.class);
        ListView rows = myMusic.getView().findViewById(R.id.vlist);
        waitFor(() -> { // the USB row, under the phone's, opens once the speaker has said a disk is in
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1920);
            rows.getChildAt(1).performClick();
            return top(main) instanceof FragTabMusicUSBDiskRoot;
        });
        FragTabMusicUSBDiskRoot root = (FragTabMusicUSBDiskRoot) top(main);
        waitFor(() -> texts(root).containsAll(List.of("Jazz", "Rock", "Intro")));
        return main;
    }

    private static Fragment top(MusicContentPagersActivity main) {
        ShadowLooper.idleMainLooper();
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        return pages.get(pages.size() - 1);
    }

    private static ListView list(Fragment page) {
        ListView list = page.getView().findViewById(R.id.list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static List<String> texts(Fragment page) {
        return AppLauncher.texts(list(page));
    }

    private static View row(Fragment page, int position) {
        return list(page).getChildAt(position);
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
