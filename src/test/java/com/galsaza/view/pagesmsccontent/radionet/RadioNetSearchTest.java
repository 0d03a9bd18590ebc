package com.galsaza.view.pagesmsccontent.radionet;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;
import com.zalsabex.SkinResources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.radionet.RadioNetServer;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * radio.net search, opened the way its main page opens it (the main page itself is not in the
 * build yet): a word finds the stations named so, and a result's play button plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioNetSearchTest {
    private List<StandInSpeaker> speakers;
    private final RadioNetServer radionet = new RadioNetServer();

    @After
    public void stop() {
        if (speakers != null) for (StandInSpeaker s : speakers) s.stop();
        radionet.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void foundStationPlays() throws Exception {
        radionet.start();
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        WAApplication.appInstance.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("test-kitchen") != null);
        WAApplication.appInstance.currentDevice = DeviceManager.getInstance().getDeviceByUuid("test-kitchen");

        FragSearchMain search = new FragSearchMain();
        FragmentNavigator.addFragment(main, R.id.vfrag, search, true);
        ShadowLooper.idleMainLooper();
        search.getView().findViewById(R.id.vsearch_box).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout bar = (LinearLayout) ((LinearLayout) popup.getContentView()).getChildAt(0);
        ((EditText) bar.getChildAt(0)).setText("rock");
        bar.getChildAt(1).performClick();

        ListView results = findList(search.getView());
        waitFor(() -> results.getAdapter().getCount() - results.getHeaderViewsCount() == 2);
        android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) results.getAdapter()).getWrappedAdapter();
        rows.getView(1, null, results).findViewById(R.id.vplay).performClick(); // Classic Rock Radio
        waitFor(() -> "play".equals(speakers.get(0).player("status")) && radionet.streamUrl("s2").equals(speakers.get(0).player("uri")));
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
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
