package com.galsaza.view.pagesmsccontent;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.app.WAApplication;
import com.zalsabex.SkinResources;

import org.robolectric.Shadows;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * For the source pages' tests: the app started from its launcher with a stand-in speaker
 * ("Kitchen", uuid test-kitchen), the speaker picked in the device list, and a source opened by
 * tapping its row in the source menu.
 */
public final class SourceMenu {
    public List<StandInSpeaker> speakers;
    public MusicContentPagersActivity main;
    public AppLauncher launcher;

    /** info: pairs of the speaker's status keys and values (e.g. "streams_all" with its services' bits). */
    public MusicContentPagersActivity start(String... info) throws Exception {
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        for (int i = 0; i + 1 < info.length; i += 2) speakers.get(0).setInfo(info[i], info[i + 1]);
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        launcher = new AppLauncher();
        launcher.launch();
        main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        WAApplication.appInstance.upnpService.c().search().get();
        SourceMenuRow.choose(main, "Kitchen");
        waitFor(() -> WAApplication.appInstance.currentDevice != null
                && WAApplication.appInstance.currentDevice.uuid.endsWith("test-kitchen"));
        return main;
    }

    /** The speaker's service bits, as its streams_all field carries them. */
    public static String services(int... bits) {
        int all = 0;
        for (int b : bits) all |= 1 << b;
        return String.valueOf(all);
    }

    /** Taps the source menu's row of the source, by its name (as the sources' table names it). */
    public void open(String source) throws Exception {
        SourceMenuRow.tap(main, SkinResources.getString(source));
    }

    /** The page of that type added last, among the main screen's pages and the pages inside them. */
    public <T extends Fragment> T top(Class<T> type) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return SourceMenuRow.top(main, type);
    }

    public void stop() {
        if (speakers != null) for (StandInSpeaker s : speakers) s.stop();
        System.clearProperty("upnp.search.hosts");
    }

    /** Moves the main looper's clock on. */
    public static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle(100);
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
