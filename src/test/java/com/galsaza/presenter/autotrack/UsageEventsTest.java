package com.galsaza.presenter.autotrack;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.cloud.StatisticsServer;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/** A source opened from the menu is reported to the statistics server as the user browsing it. */
@RunWith(RobolectricTestRunner.class)
public class UsageEventsTest {

    private List<StandInSpeaker> speakers = new ArrayList<>();
    private final StatisticsServer stats = new StatisticsServer();

    @After
    public void stop() {
        for (StandInSpeaker s : speakers) s.stop();
        stats.stop();
        System.clearProperty("upnp.search.hosts");
    }

    @Test
    public void openingASourceIsReported() throws Exception {
        stats.start();
        speakers = StandInSpeakers.start("Den:usage-den:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));

        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        WAApplication.appInstance.upnpService.c().search();
        MusicContentPagersActivity main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        ListView devices = page(main, FragMenuContentRT.class).getView().findViewById(R.id.vlist);
        waitFor(() -> AppLauncher.texts(devices).contains("Den"));
        devices.performItemClick(devices.getChildAt(0), 0, 0);

        Fragment menuPage = page(main, MusicContentPagersActivity.MenuPage.class);
        RecyclerView menu = menuPage.getChildFragmentManager().findFragmentByTag("menu").getView().findViewById(R.id.vlist);
        waitFor(() -> row(menu, "Open Stream") != null);
        row(menu, "Open Stream").performClick();
        waitFor(() -> {
            for (JsonObject record : stats.records()) {
                if ("UserBrowse".equals(record.get("event").getAsString())
                        && record.toString().contains("\"source\":\"OpenStream\"")) return true;
            }
            return false;
        });
    }

    private static Fragment page(MusicContentPagersActivity main, Class<?> type) {
        return main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    /** The menu row showing the text, once the list is laid out as the screen would. */
    private static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return child;
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
