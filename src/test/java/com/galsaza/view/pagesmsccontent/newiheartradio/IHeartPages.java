package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.model.newiheartradio.IHeartMenuItem;
import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;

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
    /** the account's explicit-content setting when it signs in ("0" off) */
    String explicit = "0";

    /** speakerInfo: pairs of the speaker's status keys and values it reports. */
    NFragPrivateMainContent openSignedIn(String... speakerInfo) throws Exception {
        iheart.start();
        speakers = StandInSpeakers.start("Kitchen:test-kitchen:0");
        for (int i = 0; i + 1 < speakerInfo.length; i += 2) speakers.get(0).setInfo(speakerInfo[i], speakerInfo[i + 1]);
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
        iheart.setExplicit("profile-1", explicit);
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

    /** Opens the slide-out menu's entry with that title (the list's first row is its header). */
    void openMenu(NFragPrivateMainContent page, String key) throws Exception {
        ListView menu = ((PTRListView) page.getView().findViewById(R.id.vcombox_list)).getRefreshableView();
        String title = SkinResources.getString(key);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            if (item instanceof IHeartMenuItem && ((IHeartMenuItem) item).title.equals(title)) {
                menu.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** Taps a row of a page's grid or list the way its adapter draws it. */
    static void tapRow(AbsListView list, int position) {
        android.widget.ListAdapter adapter = list.getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        View row = adapter.getView(position, null, list);
        row.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the button with that text in the view tree (a dialog's, a page's). */
    static void tapText(View root, String text) {
        View found = find(root, text);
        if (found == null) throw new AssertionError("no " + text);
        found.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View f = find(((ViewGroup) view).getChildAt(i), text);
                if (f != null) return f;
            }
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
