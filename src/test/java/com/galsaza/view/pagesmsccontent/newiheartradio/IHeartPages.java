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

import com.galsaza.R;
import com.galsaza.action.iheartradio.IHeartRadioActionManager;
import com.galsaza.action.iheartradio.api.IHeartRadioApi;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SourceMenu;

import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.iheartradio.IHeartRadioServer;
import standin.speaker.StandInSpeaker;

/**
 * For the iHeartRadio tests: the app started on a stand-in speaker with iHeartRadio, signed in to
 * an account at the stand-in service, and the source menu's iHeartRadio row tapped (the main page
 * opens for a signed-in speaker).
 */
class IHeartPages {
    final SourceMenu menu = new SourceMenu();
    List<StandInSpeaker> speakers;
    final IHeartRadioServer iheart = new IHeartRadioServer();
    MusicContentPagersActivity main;
    /** the account's explicit-content setting when it signs in ("0" off) */
    String explicit = "0";

    /** speakerInfo: pairs of the speaker's status keys and values it reports. */
    NFragPrivateMainContent openSignedIn(String... speakerInfo) throws Exception {
        iheart.start();
        String[] info = java.util.Arrays.copyOf(speakerInfo, speakerInfo.length + 2);
        info[speakerInfo.length] = "streams_all";
        info[speakerInfo.length + 1] = SourceMenu.services(17); // iHeartRadio's service bit
        main = menu.start(info);
        speakers = menu.speakers;
        WAApplication app = WAApplication.appInstance;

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
        menu.open("iHeartRadio");
        waitFor(() -> top(NFragPrivateMainContent.class) != null);
        return top(NFragPrivateMainContent.class);
    }

    void stop() {
        menu.stop();
        iheart.stop();
    }

    /** The page of that type open last (in R.id.vfrag, the menu's page or the main page's tab container). */
    <T extends Fragment> T top(Class<T> type) {
        return menu.top(type);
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
