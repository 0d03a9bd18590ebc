package com.galsaza.view.pagesmsccontent.qqfm.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;

/**
 * Shared state for the QQFM pages. The ids stay "0" and the names stay empty until their setters
 * are called.
 */
public class FragQQFMBase extends FragTabBackBase {
    String categoryId = "0";
    String albumId = "0";
    String categoryName = "";
    String albumName = "";
    /** Opened in the alarm music picker: a chosen show becomes the alarm's source. */
    boolean isAlarmMode;
    PullToRefreshLayout refreshLayout;
    ListView refreshListView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAlarmMode = context instanceof AlarmMusicSelectActivity;
    }

    /** Whether update() gets the menu's messages. */
    void setObserverEnabled(boolean enabled) {
        if (enabled) MenuSlideManager.getInstance().addObserver(this);
        else MenuSlideManager.getInstance().deleteObserver(this);
    }

    /** Finds the page's pull-to-refresh list (refresh_view around content_view). */
    void initRefreshViews(View root) {
        refreshLayout = root.findViewById(R.id.refresh_view);
        refreshListView = root.findViewById(R.id.content_view);
    }

    /** Ends the list's refresh and load-more indicators. */
    void finishRefresh() {
        if (refreshLayout == null) return;
        refreshLayout.refreshCompleted();
        refreshLayout.loadmoreCompleted();
    }

    /** After shows were handed to the speaker: pages that show the play view override it. */
    void onPlayStarted() {
    }

    public void setCategoryId(String cid) {
        this.categoryId = cid;
    }

    public void setCategoryName(String name) {
        this.categoryName = name;
    }

    @Override
    public void initPageView(View parent) {
        super.initPageView(parent);
    }

    @Override
    public void onBack() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // Inside the pager activity this pops one page. In any other host the whole activity is
        // closed.
        if (activity instanceof MusicContentPagersActivity) {
            FragmentNavigator.goBack(activity);
        } else {
            activity.finish();
        }
    }
}
