package com.galsaza.view.pagesmsccontent.newiheartradio;

import androidx.fragment.app.Fragment;

import com.galsaza.AppLauncher;
import com.galsaza.R;
import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.action.iheartradio.IHeartRadioActionManager;
import com.galsaza.action.iheartradio.api.IHeartRadioApi;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.IHeartItemInfo;

import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.iheartradio.IHeartRadioServer;
import standin.speaker.StandInSpeaker;
import standin.speaker.StandInSpeakers;

/**
 * For the iHeartRadio tests: the app started on a stand-in speaker signed in to an account at
 * the stand-in service, and the main iHeartRadio page opened as the source menu opens it for a
 * signed-in speaker (its account saved, the page in R.id.vfrag).
 */
class IHeartPages {
    List<StandInSpeaker> speakers;
    final IHeartRadioServer iheart = new IHeartRadioServer();
    MusicContentPagersActivity main;

    NFragPrivateMainContent openSignedIn() throws Exception {
        iheart.start();
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        System.setProperty("upnp.search.hosts", StandInSpeakers.hosts(speakers));
        AppLauncher launcher = new AppLauncher();
        launcher.launch();
        main = (MusicContentPagersActivity) launcher.started.stream()
                .filter(a -> a instanceof MusicContentPagersActivity).findFirst().get();
        WAApplication app = WAApplication.appInstance;
        app.upnpService.c().search().get();
        waitFor(() -> DeviceManager.getInstance().getDeviceByUuid("test-kitchen") != null);
        app.currentDevice = DeviceManager.getInstance().getDeviceByUuid("test-kitchen");

        boolean[] made = new boolean[1];
        IHeartRadioApi.createAccount("listener@example.com", "secret", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                made[0] = true;
            }
        });
        waitFor(() -> made[0]);
        NIHeartRadioGetUserInfoItem[] account = new NIHeartRadioGetUserInfoItem[1];
        IHeartRadioActionManager.getInstance().login(app.currentDevice, "listener@example.com", "secret",
                new IHeartRadioActionManager.IHeartRadioUserInfoCallback() {
                    public void onSuccess(NIHeartRadioGetUserInfoItem item) { account[0] = item; }
                    public void onFailure(Throwable error) { }
                });
        waitFor(() -> account[0] != null);
        IHeartRadioAccountManager.getInstance().saveUserInfo(account[0], app.currentDevice.uuid);

        NFragPrivateMainContent page = new NFragPrivateMainContent();
        page.setItemInfo(new IHeartItemInfo(main, R.id.vfrag, 0));
        FragmentNavigator.replaceFragment(main, R.id.vfrag, page, false);
        ShadowLooper.idleMainLooper();
        return page;
    }

    void stop() {
        if (speakers != null) for (StandInSpeaker s : speakers) s.stop();
        iheart.stop();
        System.clearProperty("upnp.search.hosts");
    }

    /** The page open on top of R.id.vfrag (or of the main page's tab container). */
    <T extends Fragment> T top(Class<T> type) {
        ShadowLooper.idleMainLooper();
        List<Fragment> all = main.getSupportFragmentManager().getFragments();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i))) return type.cast(all.get(i));
            for (Fragment child : all.get(i).getChildFragmentManager().getFragments()) if (type.isInstance(child)) return type.cast(child);
        }
        return null;
    }

    /** Waits until the speaker plays the stand-in's stream of the station. */
    void waitForPlaying(String kind, String id) throws Exception {
        String uri = iheart.getAddress() + "stream/" + kind + "/" + id + ".mp3";
        waitFor(() -> "play".equals(speakers.get(0).player("status")) && uri.equals(speakers.get(0).player("uri")));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
