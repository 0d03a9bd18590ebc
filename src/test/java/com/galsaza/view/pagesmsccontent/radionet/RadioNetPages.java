package com.galsaza.view.pagesmsccontent.radionet;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SourceMenu;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragRadiodeLogin;

import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.radionet.RadioNetServer;
import standin.speaker.StandInSpeaker;

/** For the radio.net tests: the app started on a stand-in speaker, with the radio.net stand-in; radio.net opened from the source menu. */
class RadioNetPages {
    final SourceMenu menu = new SourceMenu();
    List<StandInSpeaker> speakers;
    final RadioNetServer radionet = new RadioNetServer();
    MusicContentPagersActivity main;

    MusicContentPagersActivity start() throws Exception {
        radionet.start();
        main = menu.start();
        speakers = menu.speakers;
        return main;
    }

    /** Taps the source menu's radio.net row; the page's sign-in gate shows first. */
    FragRadiodeLogin openGate() throws Exception {
        menu.open("radio.net");
        return top(FragRadiodeLogin.class);
    }

    /** Opens radio.net from the menu and skips its sign-in gate: the main page. */
    FragRadionetMain openMain() throws Exception {
        openGate().getView().findViewById(com.galsaza.R.id.btn_skip).performClick();
        return top(FragRadionetMain.class);
    }

    void stop() {
        menu.stop();
        radionet.stop();
    }

    /** The page of that type open last. */
    <T extends Fragment> T top(Class<T> type) {
        return menu.top(type);
    }

    /** Waits until the speaker plays the stand-in's stream of the item. */
    void waitForPlaying(String id) throws Exception {
        waitFor(() -> "play".equals(speakers.get(0).player("status")) && radionet.streamUrl(id).equals(speakers.get(0).player("uri")));
    }

    static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list's own rows (without its header rows). */
    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps the play button the row's adapter draws. */
    static void tapPlay(ListView list, int row) {
        android.widget.ListAdapter adapter = list.getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        adapter.getView(row, null, list).findViewById(com.galsaza.R.id.vplay).performClick();
        ShadowLooper.idleMainLooper();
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
