package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** The main screen's device list: pick a speaker, then join another one to its group. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListGroupTest {

    private List<StandInSpeaker> speakers = new ArrayList<>();

    @Before
    public void startSpeakers() throws Exception {
        speakers = StandInSpeakers.start("Study:rt-study:0", "Hall:rt-hall:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
    }

    @After
    public void stopSpeakers() {
        for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void joinsASpeakerToTheCurrentOnesGroup() throws Exception {
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        ListView list = main.findViewById(R.id.vlist);
        // the search the app makes at its start ran before the stand-ins were named
        WAApplication.appInstance.upnpService.c().search();
        waitFor(() -> AppLauncher.texts(list).containsAll(java.util.Arrays.asList("Study", "Hall")));

        list.performItemClick(row(list, "Study"), position(list, "Study"), 0);
        assertEquals("Study", WAApplication.appInstance.currentDevice.Name);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        TextView join = row(list, "Hall").findViewById(R.id.device_group);
        assertEquals("devicelist_Join_group", join.getText().toString());
        join.performClick();

        waitFor(() -> speakers.get(0).slaves().containsKey("rt-hall"));
        waitFor(() -> AppLauncher.texts(list).contains("devicelist_Leave_group"));
        assertTrue(AppLauncher.texts(list).contains("    Hall"));
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText().toString().trim().equals(name)) return i;
        }
        throw new AssertionError(name + " is not listed: " + AppLauncher.texts(list));
    }

    private static View row(ListView list, String name) {
        return list.getChildAt(position(list, name));
    }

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
