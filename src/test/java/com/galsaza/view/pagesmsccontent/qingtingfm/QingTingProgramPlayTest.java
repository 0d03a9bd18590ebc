package com.galsaza.view.pagesmsccontent.qingtingfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.qingting.QingTingOpenApi;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * QingTing FM from its index page, opened into the main screen as the source menu's entry does
 * (the menu is not in the build): a program category, one of its channels, and a program's play
 * button plays the channel on the speaker from that program; the programs were asked for the
 * speaker (its IP).
 */
@RunWith(RobolectricTestRunner.class)
public class QingTingProgramPlayTest {
    private List<StandInSpeaker> speakers;
    private QingTingOpenApi api;

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        api.stop();
        System.clearProperty("upnp.search.hosts");
        System.clearProperty("qingting.api.base");
    }

    @Test
    public void categoryChannelProgramPlaysOnTheSpeaker() throws Exception {
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        api = QingTingOpenApi.start(0);
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        WAApplication app = WAApplication.appInstance;
        app.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("test-kitchen") != null);
        app.currentDevice = DeviceManager.getInstance().getDeviceByUuid("test-kitchen");

        FragQingTingFMMain index = new FragQingTingFMMain();
        FragmentNavigator.addFragment(main, R.id.vfrag, index, true);
        waitFor(() -> row(main, "北京") != null);                 // station groups loaded
        ((RadioButton) index.getView().findViewById(R.id.radio_two)).setChecked(true);
        tap(main, "有声小说");                                     // a program category
        tap(main, "Three Kingdoms");                              // one of its channels
        waitFor(() -> row(main, "Three Kingdoms 2") != null);
        row(main, "Three Kingdoms 2").findViewById(R.id.vrow_action).performClick();
        waitFor(() -> "play".equals(speakers.get(0).player("status")));
        assertEquals(api.audioUrl(50012), speakers.get(0).player("uri"));
        assertTrue(api.received().stream().anyMatch(r -> r.contains("/media/channels/5001/programs") && r.contains("deviceip=127.0.0.1")));
    }

    private static void tap(MusicContentPagersActivity main, String text) throws Exception {
        waitFor(() -> row(main, text) != null);
        ListView list = top(main).getView().findViewById(R.id.content_view);
        View row = row(main, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    private static Fragment top(MusicContentPagersActivity main) {
        List<Fragment> frags = main.getSupportFragmentManager().getFragments();
        for (int i = frags.size() - 1; i >= 0; i--) if (frags.get(i) instanceof FragTabQingTingBase && frags.get(i).isVisible()) return frags.get(i);
        return null;
    }

    private static View row(MusicContentPagersActivity main, String text) {
        Fragment top = top(main);
        if (top == null || top.getView() == null) return null;
        ListView list = top.getView().findViewById(R.id.content_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppLauncher.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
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
