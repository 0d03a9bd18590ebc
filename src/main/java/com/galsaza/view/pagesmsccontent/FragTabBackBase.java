package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.CusDialogProgItem;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.view.dialog.SongOptionsDialog;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Base of the content pages that have a header with a back button. A page inflates its
 * rootView, finds its views in initViews, wires them in bindListeners, fills them in initData and
 * colours them in applyTheme, and hands its root to initPageView. The back button closes the page
 * through onBack. Pages observe MenuSlideManager's messages through update.
 * <p>
 * A page's song-options popup: buildOptionMenu fills optionItems (by default the options of the
 * page's content type, getTabCount, all hidden until the page shows them with setMenuItemVisible),
 * setAlbumList names the songs and the chosen one, showOptionsPopup lists the visible options and
 * the chosen one comes back through onMenuClick (Napster pages: the action hook of that option).
 */
public class FragTabBackBase extends Fragment implements Observer {

    protected View rootView;
    /** Posts work onto the main thread. */
    protected Handler uiHandler = new Handler(Looper.getMainLooper());

    /** The option names of each content type (getTabCount), by array resource. */
    private static final String[] OPTION_ARRAYS = {null, "napster_song_options_array", "deezer_song_options_array", null, "iheartradio_song_options_array"};

    protected SongOptionsDialog optionsDialog;
    public List<SongOptionItem> optionItems = new ArrayList<>();
    /** The songs the options act on, as setAlbumList took them. */
    protected List<AlbumInfo> albumList = new ArrayList<>();
    private boolean pageActive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MenuSlideManager.getInstance().addObserver(this);
        optionsDialog = new SongOptionsDialog(getActivity());
        buildOptionMenu();
    }

    @Override
    public void onDestroy() {
        MenuSlideManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /** The page's pull-to-refresh list, for pages that call initListView. */
    protected ListView listView;
    protected PullToRefreshLayout refreshLayout;

    /** The page's layout; a page that names one gets it inflated as rootView by onCreateView. */
    protected int getLayoutResId() {
        return 0;
    }

    /** Inflates getLayoutResId() (when the page names one), then initViews, bindListeners, initData. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getLayoutResId() == 0) return super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(getLayoutResId(), container, false);
        initViews();
        bindListeners();
        initData();
        return rootView;
    }

    /** The page's own back button closes the page. */
    protected void bindBackButton(View back) {
        back.setOnClickListener(v -> FragmentNavigator.goBack(getActivity()));
    }

    /** Finds the page's list (R.id.content_view) and its pull-to-refresh layout (R.id.refresh_view). */
    protected void initListView(View root) {
        refreshLayout = (PullToRefreshLayout) root.findViewById(R.id.refresh_view);
        listView = (ListView) root.findViewById(R.id.content_view);
    }

    /** Before the page hands something to the speaker to play: the song-options popup closes. */
    protected void preparePlayback() {
        if (optionsDialog != null) optionsDialog.dismiss();
    }

    /** Fills the page once its views are bound; pages that have content override it. */
    public void setupContent() {
    }

    /** A load-more found nothing further: the list's load-more indicator ends. */
    protected void showNoMoreData() {
        if (refreshLayout != null) refreshLayout.loadmoreCompleted();
    }

    /** Finds the page's views. */
    public void initViews() {
    }

    /** Finds the page's views in the given root; by default it takes the root as initPageView does. */
    protected void initViews(View view) {
        initPageView(view);
    }

    /** Sets the listeners on the page's views. */
    public void bindListeners() {
    }

    /** Fills the page's views with its data. */
    public void initData() {
    }

    /** Applies the theme colours to the page's views. */
    public void applyTheme() {
    }

    /** Called once the page's views are found and wired. */
    public void onViewsReady() {
    }

    /** Styles the page's views; pages that override it call it first, then add their own. */
    public void initStyle() {
    }

    /** Takes the page's root view: its back button (vback) closes the page. */
    public void initPageView(View view) {
        if (view == null) return;
        if (rootView == null) {
            rootView = view;
        }
        View back = view.findViewById(R.id.vback);
        if (back != null) {
            back.setOnClickListener(v -> onBack());
        }
    }

    /** Whether the page offers a search; pages without one answer false. */
    public boolean isSearchEnabled() {
        return true;
    }

    /** Puts the text in the page's empty view (R.id.emtpy_layout under root), shown when it has nothing to list. */
    public void initEmptyView(View root, String text) {
        View empty = root.findViewById(R.id.emtpy_layout);
        if (!(empty instanceof ViewGroup)) return;
        TextView label = empty.findViewWithTag("empty_text");
        if (label == null) {
            label = new TextView(root.getContext());
            label.setTag("empty_text");
            ((ViewGroup) empty).addView(label);
        }
        label.setText(text);
    }

    /** Asked by the host before it handles Back itself; true when the page has handled it. */
    public boolean handleBackPressed() {
        return false;
    }

    /** Closes the page: pops it off the page stack. */
    public void onBack() {
        FragmentNavigator.goBack(getActivity());
    }

    /** The activity this page sits in, for the navigator calls. */
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    /** Called when the page's own back button is pressed; pages that close themselves override it. */
    public void onBackKeyDown() {
    }

    /** Hook for pages to set up their helpers after their views; nothing here. */
    public void initUtils() {
    }

    /** Marks the page as showing its content (set once its data is being loaded). */
    public void setPageActive(boolean active) {
        pageActive = active;
    }

    /** Whether the page is still attached to a live activity, so its options may act. */
    public boolean isOperationAllowed() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    /** The page's content type, which picks its options: 0 none of its own, 1 Napster, 2 Deezer, 4 iHeartRadio. */
    protected int getTabCount() {
        return 0;
    }

    /** Fills optionItems with the content type's options, hidden and enabled; option_Type is the position. */
    public void buildOptionMenu() {
        optionItems.clear();
        int type = getTabCount();
        String arrayName = type >= 0 && type < OPTION_ARRAYS.length ? OPTION_ARRAYS[type] : null;
        if (arrayName == null) return;
        String[] names = SkinResources.getStringArray(arrayName);
        for (int i = 0; i < names.length; i++) {
            SongOptionItem option = new SongOptionItem();
            option.strTitle = SkinResources.getString(names[i]);
            option.bEnable = true;
            option.option_Type = (byte) i;
            optionItems.add(option);
        }
    }

    protected void setMenuItemVisible(int index, boolean visible) {
        if (index >= 0 && index < optionItems.size()) optionItems.get(index).bVisible = visible;
    }

    protected void setMenuItemsVisible(boolean visible, int... indexes) {
        for (int index : indexes) setMenuItemVisible(index, visible);
    }

    protected void setMenuItemEnabled(int index, boolean enabled) {
        if (index >= 0 && index < optionItems.size()) optionItems.get(index).bEnable = enabled;
    }

    /** The songs the options act on, and the one chosen. */
    protected void setAlbumList(List<? extends AlbumInfo> albums, int selectedIndex) {
        albumList = albums == null ? new ArrayList<>() : new ArrayList<>(albums);
        optionsDialog.albumList = albumList;
        optionsDialog.selectedIndex = selectedIndex;
    }

    /** Shows the visible options at the bottom of the page; the chosen one goes to onMenuClick. */
    protected void showOptionsPopup(View view) {
        if (!isOperationAllowed() || view == null) return;
        optionsDialog.setOptions(optionItems);
        optionsDialog.setOnOptionSelectedListener((position, options) -> {
            if (getTabCount() == 1) onNapsterOption(options.get(position).option_Type);
            else onMenuClick(options.get(position).option_Type);
        });
        optionsDialog.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /** The option the user chose, by its option_Type. */
    protected void onMenuClick(int index) {
    }

    /** A Napster option: the action of its position in napster_song_options_array. */
    private void onNapsterOption(int type) {
        switch (type) {
            case 2: addTrackToPlaylist(); break;
            case 4: addTrackToLibrary(); break;
            case 5: removeTrackFromLibrary(); break;
            case 6: playNext(); break;
            case 7: addTrackToFavorites(); break;
            case 8: removeTrackFromFavorites(); break;
            case 9: showAlbumDetail(); break;
            case 10: startTrackStation(); break;
            case 11: addStationToMyStations(); break;
            case 12: removeStationFromMyStations(); break;
            case 13: addAlbumToLibrary(); break;
            case 14: removeAlbumFromLibrary(); break;
            default: onMenuClick(type); break;
        }
    }

    protected void addTrackToPlaylist() {
    }

    protected void addTrackToLibrary() {
    }

    protected void removeTrackFromLibrary() {
    }

    protected void playNext() {
    }

    protected void addTrackToFavorites() {
    }

    protected void removeTrackFromFavorites() {
    }

    protected void showAlbumDetail() {
    }

    protected void startTrackStation() {
    }

    protected void addStationToMyStations() {
    }

    protected void removeStationFromMyStations() {
    }

    protected void addAlbumToLibrary() {
    }

    protected void removeAlbumFromLibrary() {
    }

    /** The options popup's header shows this text instead of the chosen song's. */
    protected void setMenuTitle(String title) {
        if (optionsDialog != null) optionsDialog.title = title;
    }

    /** The options popup's header shows this picture. */
    protected void setImageUrl(String url) {
        if (optionsDialog != null) optionsDialog.imageUrl = url;
    }

    /** Puts the chosen song (albumList at the chosen index) into a preset; pages with presets do it. */
    protected void addAlbumAsPreset() {
    }

    /** Shows or hides the shared loading indicator as the page's overlay item says. */
    public void showProgressDialog(CusDialogProgItem item) {
        WAApplication.appInstance.showLoading(getActivity(), item.visible, item.message);
    }

    public void hideLoading() {
        WAApplication.appInstance.showLoading(getActivity(), false, null);
    }

    public void dismissProgress() {
        hideLoading();
    }

    /** After a play command: the loading indicator shows for three seconds while the speaker starts. */
    public void withWaiting3sShowing() {
        WAApplication.appInstance.showLoading(getActivity(), 3000, null);
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    /** Shows the page's empty view (R.id.emtpy_layout) or hides it. */
    public void setEmptyVisible(boolean visible) {
        View empty = rootView == null ? null : rootView.findViewById(R.id.emtpy_layout);
        if (empty != null) empty.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Hides the page's loading indicator (R.id.vloading) once loading finished, shows it while not. */
    public void setLoadFinished(boolean finished) {
        View loading = rootView == null ? null : rootView.findViewById(R.id.vloading);
        if (loading != null) loading.setVisibility(finished ? View.GONE : View.VISIBLE);
    }
}
