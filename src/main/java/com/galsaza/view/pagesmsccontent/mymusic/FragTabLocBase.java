package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalMusicAlbumDetails;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalMusicArtistDetails;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.zalsabex.SkinResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the My Music pages (phone music, USB disk, media servers, playlists, history). A page
 * with a layout of its own (getLayoutId) gets it inflated as contentView, then initViews,
 * bindListeners and loadData run; the others inflate their rootView themselves. The page's
 * pull-to-refresh list is refresh_view around content_view (initPullToRefresh), its empty label
 * emtpy_layout / emtpy_textview. A track's options are artist, album, delete and preset: artist
 * and album open the phone music's artist and album pages for the chosen track, delete runs
 * deleteSelectedItem, preset puts the track into a speaker preset; each is shown as the page asks
 * (preset only when asked for).
 */
public class FragTabLocBase extends FragTabPTRBase {

    private static final String[] TRACK_OPTIONS = {"mymusic_Artist", "mymusic_Album", "mymusic_Delete", "mymusic_Preset"};
    private static final int OPTION_ARTIST = 0;
    private static final int OPTION_ALBUM = 1;
    private static final int OPTION_DELETE = 2;
    private static final int OPTION_PRESET = 3;

    /** The root a page inflated from getLayoutId. */
    protected View contentView;
    protected ListView listView;
    protected ListView pullListView;
    protected PullToRefreshLayout refreshLayout;
    protected PullToRefreshLayout pullRefreshLayout;
    protected View emptyView;
    protected View loadingView;
    /** The page's own layout parts, its header and its list's footer, as the page keeps them. */
    protected View pageLayout;
    protected View headerContainer;
    protected View footerView;
    protected ListAdapter listAdapter;
    protected DeviceItem currentDevice;
    protected Context context;
    private boolean showBack = true;
    private boolean deleteOptionShown = true;
    private boolean deleteOptionEnabled = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    protected int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getLayoutId() == 0) return super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(getLayoutId(), null);
        } else if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        rootView = contentView;
        initViews();
        bindListeners();
        loadData();
        return contentView;
    }

    @Override
    public void onDestroy() {
        onPageDestroy();
        super.onDestroy();
    }

    /** Shows the page's empty state for what it holds now (while loading or not). */
    public void updateEmptyView(boolean loading) {
    }

    /** Whether the page's header shows its back button (a page opened from the menu's top level has none). */
    public void setShowBack(boolean show) {
        showBack = show;
    }

    @Override
    public void initPageView(View view) {
        super.initPageView(view);
        View back = view == null ? null : view.findViewById(R.id.vback);
        if (back != null && !showBack) back.setVisibility(View.INVISIBLE);
    }

    /** Lets go of what the page holds when it is destroyed. */
    public void onPageDestroy() {
    }

    /** Loads or styles the page once its views are bound. */
    public void loadData() {
    }

    /** Pull down on the page's list. */
    public void onRefresh() {
    }

    /** Pull up on the page's list. */
    public void onLoadMore() {
    }

    /** Re-reads the page's list after a track was removed elsewhere. */
    public void refreshListData() {
    }

    /** Recolours the page after the skin changed. */
    public void onSkinChanged() {
    }

    /** Finds the page's pull-to-refresh list (refresh_view around content_view) and its empty label. */
    public void initPullToRefresh(View root) {
        refreshLayout = (PullToRefreshLayout) root.findViewById(R.id.refresh_view);
        pullRefreshLayout = refreshLayout;
        listView = (ListView) root.findViewById(R.id.content_view);
        pullListView = listView;
        View empty = root.findViewById(R.id.emtpy_layout);
        if (empty != null) emptyView = empty;
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(PullToRefreshLayout layout) {
                    FragTabLocBase.this.onRefresh();
                }

                @Override
                public void onLoadMore(PullToRefreshLayout layout) {
                    FragTabLocBase.this.onLoadMore();
                }
            });
        }
    }

    /** Lets the list be pulled up for its next page. */
    public void setPullUpEnabled(boolean enabled) {
        if (pullListView instanceof PullableListViewWithControl) ((PullableListViewWithControl) pullListView).setCanPullUp(enabled);
    }

    /** Ends the list's refresh and load-more indicators. */
    public void finishRefresh() {
        if (refreshLayout == null) return;
        refreshLayout.refreshCompleted();
        refreshLayout.loadmoreCompleted();
    }

    /** A list the page fills itself: keeps the list's rows from being recycled with stale art while it flings. */
    public void setupListView(ListView list) {
        if (list == null) return;
        list.setScrollingCacheEnabled(false);
        list.setOverScrollMode(AbsListView.OVER_SCROLL_NEVER);
    }

    // ---- empty state ----

    public void showEmptyView(View root, boolean show) {
        View empty = root == null ? null : root.findViewById(R.id.emtpy_layout);
        if (empty == null && root != null) empty = root.findViewById(R.id.emtpy_textview);
        if (empty == null) empty = emptyView;
        if (empty != null) empty.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setEmptyVisible(boolean show) {
        showEmptyView(rootView, show);
    }

    public void setEmptyText(View root, String text) {
        View label = root == null ? null : root.findViewById(R.id.emtpy_textview);
        if (label instanceof TextView) ((TextView) label).setText(text);
        else if (root != null) initEmptyView(root, text);
    }

    public void setEmptyTextColor(View root, int color) {
        View label = root == null ? null : root.findViewById(R.id.emtpy_textview);
        if (label instanceof TextView) ((TextView) label).setTextColor(color);
    }

    /** Paints the page's empty view (emtpy_layout, else its label) in the colour given. */
    public void setEmptyViewColor(View root, int color) {
        View empty = root == null ? null : root.findViewById(R.id.emtpy_layout);
        if (empty == null && root != null) empty = root.findViewById(R.id.emtpy_textview);
        if (empty != null) empty.setBackgroundColor(color);
    }

    /** Shows the page's list, or hides it while the page loads what it lists (vlist, else content_view). */
    public void showContentView(boolean show) {
        View list = contentView == null ? null : contentView.findViewById(R.id.vlist);
        if (list == null) list = listView;
        if (list != null) list.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /** Colours the page's header title. */
    public void applyTheme(View root, int titleColor) {
        View title = root == null ? null : root.findViewById(R.id.vtitle);
        if (title instanceof TextView) ((TextView) title).setTextColor(titleColor);
    }

    // ---- a track's options ----

    /** The tracks the options act on, and the chosen one. */
    public void setOptionTracks(List<? extends AlbumInfo> tracks, int position) {
        setAlbumList(tracks, position);
    }

    /** Makes the track options, all shown and enabled. */
    public void prepareOptionMenu() {
        optionItems.clear();
        for (int i = 0; i < TRACK_OPTIONS.length; i++) {
            SongOptionItem option = new SongOptionItem();
            option.strTitle = SkinResources.getString(TRACK_OPTIONS[i]);
            option.bEnable = i != OPTION_DELETE || deleteOptionEnabled;
            option.bVisible = i == OPTION_DELETE ? deleteOptionShown : i != OPTION_PRESET;
            option.option_Type = (byte) i;
            optionItems.add(option);
        }
    }

    /** Offers putting the chosen track into a preset. */
    public void setPresetEnabled(boolean enabled) {
        setMenuItemVisible(OPTION_PRESET, enabled);
        setMenuItemEnabled(OPTION_PRESET, enabled);
    }

    public void setArtistOptionVisible(boolean visible) {
        setMenuItemVisible(OPTION_ARTIST, visible);
    }

    public void setAlbumOptionVisible(boolean visible) {
        setMenuItemVisible(OPTION_ALBUM, visible);
    }

    /** Kept for the options the page prepares next, too. */
    public void setDeleteOptionVisible(boolean visible) {
        deleteOptionShown = visible;
        setMenuItemVisible(OPTION_DELETE, visible);
    }

    public void setArtistEnabled(boolean enabled) {
        setMenuItemEnabled(OPTION_ARTIST, enabled);
    }

    public void setAlbumEnabled(boolean enabled) {
        setMenuItemEnabled(OPTION_ALBUM, enabled);
    }

    /** Kept for the options the page prepares next, too. */
    public void setDeleteEnabled(boolean enabled) {
        deleteOptionEnabled = enabled;
        setMenuItemEnabled(OPTION_DELETE, enabled);
    }

    /** Shows the visible options at the bottom of the page. */
    public void showOptionMenu(View anchor) {
        showOptionsPopup(anchor);
    }

    @Override
    protected void onMenuClick(int index) {
        optionsDialog.dismiss();
        if (albumList.isEmpty() || optionsDialog.selectedIndex < 0 || optionsDialog.selectedIndex >= albumList.size()) return;
        AlbumInfo track = albumList.get(optionsDialog.selectedIndex);
        if (index == OPTION_ARTIST) {
            FragNormalLocalMusicArtistDetails artist = new FragNormalLocalMusicArtistDetails();
            artist.setSearchKeyword(track.artist);
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, artist, true);
        } else if (index == OPTION_ALBUM) {
            FragNormalLocalMusicAlbumDetails album = new FragNormalLocalMusicAlbumDetails();
            album.setSearchKey(track.album);
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, album, true);
        } else if (index == OPTION_DELETE) {
            deleteSelectedItem();
        } else if (index == OPTION_PRESET) {
            PresetModeItem item = new PresetModeItem();
            item.activity = getActivity();
            item.parent = rootView;
            item.title = track.title;
            item.searchUrl = "";
            item.strImgUrl = track.albumArtURI;
            List<AlbumInfo> one = new ArrayList<>();
            one.add(track);
            item.albumlist = one;
            item.queueName = track.title;
            item.sourceType = track.sourceType;
            showPresetMode(item);
        }
    }

    /** Removes the chosen track; pages that keep a list of their own do it. */
    public void deleteSelectedItem() {
    }

    // ---- playing and presets ----

    /** After the page handed a queue to the speaker: shows the play view. */
    public void goToPlayer() {
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).showPlayView(true);
        }
    }

    /** Puts the item's tracks into a speaker preset slot the user picks. */
    public void showPresetMode(PresetModeItem item) {
        new PubPresetFuc().doPresetAlbums(item);
    }
}
