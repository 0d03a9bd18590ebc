package com.zentalia.linkplayradioui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zentalia.baseui.RootFragment;
import com.zentalia.linkplayradioui.page.FragZentaliaRadioIndex;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;
import standin.vendorradio.VendorRadioServer;

/**
 * The vendor's radio, opened the way the source menu's "Internet Radio" row does it (the index page
 * in a host page of the main screen; the menu itself is not in the build): the station groups are
 * listed and a tapped station plays on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorRadioTest {
    private List<StandInSpeaker> speakers;
    private final VendorRadioServer radio = new VendorRadioServer();

    @After
    public void stop() {
        if (speakers != null) for (StandInSpeaker s : speakers) s.stop();
        radio.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void aListedStationPlaysOnTheSpeaker() throws Exception {
        radio.start();
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        WAApplication app = WAApplication.appInstance;
        app.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("test-kitchen") != null);
        app.currentDevice = DeviceManager.getInstance().getDeviceByUuid("test-kitchen");

        // the app's resources for the music-source pages (Tidal's entry sets them; the menu's
        // radio entry, not in the build, has no such step)
        com.musicsource.config.GlobalConfig.resources = app.getResources();
        FragZentaliaRadioIndex index = new FragZentaliaRadioIndex();
        RootFragment root = new RootFragment();
        root.setContent(index);
        FragmentNavigator.replaceFragment(main, R.id.vfrag, root, false);
        waitFor(() -> index.getView() != null && rows(index).size() > 0);
        RecyclerView list = index.getView().findViewById(R.id.frag_lpr_main_rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("[Featured, Morning Waves, Evening Classics, Chill, Lounge Room]", rows(index).toString());

        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            if (row.getText().toString().equals("Evening Classics")) row.performClick();
        }
        waitFor(() -> "play".equals(speakers.get(0).player("status"))
                && radio.streamUrl("r2").equals(speakers.get(0).player("uri")));
    }

    private static List<String> rows(FragZentaliaRadioIndex index) {
        RecyclerView list = index.getView().findViewById(R.id.frag_lpr_main_rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return AppLauncher.texts((ViewGroup) list);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
