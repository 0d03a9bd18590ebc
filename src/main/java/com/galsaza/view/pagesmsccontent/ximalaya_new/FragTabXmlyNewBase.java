package com.galsaza.view.pagesmsccontent.ximalaya_new;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.galsaza.model.SongOptionItem;
import com.zalsabex.SkinResources;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.R;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

/**
 * Base of the Ximalaya pages. A page with a layout (getLayoutId) gets it inflated as rootView,
 * then initViews, bindListeners and onSkinChanged run. Its list is the pull-to-refresh list of the
 * layout (refresh_view around content_view). Pages opened in the alarm music picker are in alarm
 * mode: a chosen station becomes the alarm's source instead of playing. A track's options are
 * play next, add to playlist, album and delete, each shown as the page asks.
 */
public class FragTabXmlyNewBase extends FragTabPTRBase {
    protected ListView listView;
    protected PullToRefreshLayout refreshLayout;
    protected boolean alarmMode;
    protected boolean initialized;
    private static final String[] TRACK_OPTIONS = {"Play next", "Add to playlist", "Album", "Delete"};

    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        alarmMode = context instanceof AlarmMusicSelectActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getLayoutId() == 0) return super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        bindListeners();
        onSkinChanged();
        return rootView;
    }

    /** Colours the page; run once its views are bound. */
    public void onSkinChanged() {
    }

    /** Whether the page waits to be shown before it loads (false: it loads once created). */
    public boolean isLazyLoad() {
        return false;
    }

    /** Marks the page's first load as started. */
    protected void markInitialized(boolean done) {
        initialized = done;
    }

    /** Finds the page's pull-to-refresh list. */
    protected void initContentView(View root) {
        refreshLayout = (PullToRefreshLayout) root.findViewById(R.id.refresh_view);
        listView = (ListView) root.findViewById(R.id.content_view);
    }

    /** Lets the list be pulled up for its next page. */
    protected void setLoadMoreEnabled(boolean enabled) {
        if (listView instanceof PullableListViewWithControl) ((PullableListViewWithControl) listView).setCanPullUp(enabled);
    }

    /** Shows or hides the tab bar (R.id.tabhost_layout). */
    protected void setTabVisible(boolean visible) {
        View tabs = rootView == null ? null : rootView.findViewById(R.id.tabhost_layout);
        if (tabs != null) tabs.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the page's empty label (R.id.id_emptylable under root). */
    protected void showEmptyView(View root, boolean show) {
        View empty = root == null ? null : root.findViewById(R.id.id_emptylable);
        if (empty != null) empty.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** After something was handed to the speaker: the main screen shows its play view. */
    public void showPlayView() {
        if (getActivity() instanceof com.galsaza.view.pagesmsccontent.MusicContentPagersActivity)
            ((com.galsaza.view.pagesmsccontent.MusicContentPagersActivity) getActivity()).showPlayView(true);
    }

    /** Makes the track options, all shown. */
    protected void initMoreOptions() {
        optionItems.clear();
        for (int i = 0; i < TRACK_OPTIONS.length; i++) {
            SongOptionItem option = new SongOptionItem();
            option.strTitle = SkinResources.getString(TRACK_OPTIONS[i]);
            option.bEnable = true;
            option.bVisible = true;
            option.option_Type = (byte) i;
            optionItems.add(option);
        }
    }

    protected void setPlayNextVisible(boolean visible) {
        setMenuItemVisible(0, visible);
    }

    protected void setAddToPlaylistVisible(boolean visible) {
        setMenuItemVisible(1, visible);
    }

    protected void setAlbumLinkVisible(boolean visible) {
        setMenuItemVisible(2, visible);
    }

    protected void setDeleteVisible(boolean visible) {
        setMenuItemVisible(3, visible);
    }

    /** Hands the options as they now stand to the dialog. */
    protected void refreshMoreOptions() {
        optionsDialog.setOptions(optionItems);
    }

    protected void showMoreDialog(View anchor) {
        showOptionsPopup(anchor);
    }

    @Override
    protected void onMenuClick(int index) {
        if (index == 0) playNext();
        else if (index == 1) addTrackToPlaylist();
        else if (index == 2) showAlbumDetail();
    }

    /** Ends the list's refresh and load-more indicators. */
    protected void finishRefresh() {
        if (refreshLayout == null) return;
        refreshLayout.refreshCompleted();
        refreshLayout.loadmoreCompleted();
    }

    protected void bindBackButton(Button back) {
        back.setOnClickListener(v -> FragmentNavigator.goBack(getActivity()));
    }

    /** Shows the page's title bar in the app's style. */
    protected void applyPageStyle(boolean showTitleBar) {
        View bar = rootView == null ? null : rootView.findViewById(R.id.vtitle);
        if (bar != null) bar.setVisibility(showTitleBar ? View.VISIBLE : View.GONE);
    }
}
