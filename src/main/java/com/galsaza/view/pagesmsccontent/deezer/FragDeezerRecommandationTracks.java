/*
 * Shows a paged list of tracks from a Deezer entry in a pull-to-refresh list, and turns taps into
 * playback or alarm selection and long presses into an options menu. setDeezerEntry supplies the
 * entry before the view exists. onCreateView builds the view once, and onResume fetches the
 * entry's URL through DeezerApi when the adapter is empty. LoadEntryCallback feeds each result
 * into applyEntry, which fills, appends to or empties the adapter. Pulling up from the end of the
 * list fetches the next page's URL and appends it. The fragment keeps the current entry, the URL
 * of the last load and the first visible row, which the callbacks and lifecycle methods share.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.action.deezer.DeezerApi;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.deezer.AdapterCallbacks;
import com.galsaza.adapter.deezer.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayService;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.alarm.helper.AlarmMusicHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * listView, rootView, handler, optionsDialog, alarmMode and the menu helpers used here are
 * inherited, not declared in this class.
 */
public class FragDeezerRecommandationTracks extends FragDeezerBase {
    /**
     * Replaced by every non-null load result in applyEntry, so after paging it holds the latest
     * page's entry, whose content.next drives the next pull-up.
     */
    private DeezerEntry deezerEntry = null;
    /**
     * Text passed to the empty view when a fresh, non-append load returns no items.
     */
    String emptyText = "";
    private View headerView;
    private Button moreButton;
    /**
     * When true, a successful favourite removal also drops the matching rows from the list.
     */
    public boolean removeOnFavorite = false;
    /**
     * Must be set before onCreateView, because initViews and bindListeners read it only when the
     * view is first built.
     */
    private boolean showHeader = false;
    String title = "";
    private TextView titleText;
    private Button backButton;

    private TrackListAdapter adapter = null;
    /**
     * Set only when setDeezerEntry takes a new entry, so paging does not change it; playback
     * builds its page URLs from it.
     */
    private String searchUrl = "";
    /**
     * Compares the clicked view with the header buttons, which are null when the header is off, so
     * neither branch can match then.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton)
                FragmentNavigator.goBack(FragDeezerRecommandationTracks.this.getActivity());
            else if (v == moreButton) {
                FragDeezerSearch frag = new FragDeezerSearch();
                FragDeezerBase.replaceFragment(FragDeezerRecommandationTracks.this.getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    /**
     * Serves both the first load and page appends; the append flag is passed straight through to
     * applyEntry.
     */
    class LoadEntryCallback implements DeezerApi.DeezerLoadCallback<DeezerEntry> {
        private int failCount = 0;

        @Override
        public void onSuccess(DeezerEntry result, boolean append) {
            // A null success keeps the fail count, still ends the refresh animation, and reaches
            // applyEntry, which then only hides the loading dialog.
            if (result != null) {
                failCount = 0;
            }
            stopRefreshing();
            applyEntry(result, append, false);
        }

        @Override
        public void onFailure(Throwable error, boolean append) {
            // One callback instance is reused across loads, so the counter carries over until a
            // non-null success or giving up resets it. Up to three retries are made, and the fourth
            // failure gives up and triggers login.
            failCount++;
            if (failCount <= 3) {
                // Reads entryUrl at retry time, so it reloads whatever URL the latest fetch
                // stored, normally the one that failed.
                DeezerApi.fetchEntry(FragDeezerRecommandationTracks.this.entryUrl, append, this);
                return;
            }
            // Reset before login so a later load gets its three retries again.
            failCount = 0;
            listView.onRefreshComplete();
            WAApplication.appInstance.showLoading(FragDeezerRecommandationTracks.this.getActivity(), false, null);
            AppLogger.error("MUZO-UI", "Deezer FragDeezerTracks获取trackEntry失败超过3次");
            FragDeezerRecommandationTracks.this.loginAndRun(null);
        }
    }

    /**
     * Carries the track whose favourite was removed and the removal URL, so a failure can repeat
     * the same request.
     */
    class RemoveFavoriteCallback implements DeezerApi.ResultCallback<DeezerEntry> {
        private String url;
        private int failCount = 0;
        private DeezerEntry entry = null;

        public RemoveFavoriteCallback(DeezerEntry entry, String url) {
            this.entry = entry;
            this.url = url;
        }

        @Override
        public void onSuccess(DeezerEntry result) {
            if (result != null) {
                failCount = 0;
                WAApplication.appInstance.showToast(FragDeezerRecommandationTracks.this.getActivity(), true, result.message);
                // Rows are matched on the action string, so every row whose action equals the
                // removed track's action is dropped, not just the long-pressed one.
                if (FragDeezerRecommandationTracks.this.removeOnFavorite && this.entry != null) {
                    List<DeezerEntry> items = adapter.getItems();
                    if (items != null && items.size() != 0) {
                        // Iterates backwards so that removing index i does not shift the rows
                        // still to be checked.
                        for (int i = items.size() - 1; i >= 0; i--) {
                            DeezerEntry item = items.get(i);
                            if (item != null && item.action.equals(entry.action)) {
                                items.remove(i);
                            }
                        }
                        adapter.setItems(items);
                        DeezerApi.fetchEntry(FragDeezerRecommandationTracks.this.deezerEntry.url, null);
                    }
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
            failCount++;
            // A retry needs both the URL and the entry; if either is missing, the failure is
            // dropped silently while the count is three or less.
            if (failCount <= 3) {
                if (!StringUtils.isEmpty(this.url) && this.entry != null) {
                    DeezerApi.fetchEntry(this.url, this);
                    return;
                }
                return;
            }
            AppLogger.error("MUZO-UI", "Deezer FragDeezerTracks1 RemoveFromFavorite失败超过3次");
            FragDeezerRecommandationTracks.this.loginAndRun(null);
        }
    }

    @Override
    protected void removeFromFavorites() {
        // Works on the album chosen in the options dialog and fetches the URL of the first action
        // whose name contains "favorite.remove". The dialog is dismissed whenever the actions list
        // is non-empty, even if no removal action was found.
        if (isOperationAllowed()) {
            DeezerEntry option = null;
            AlbumInfo info = this.optionsDialog.albumList.get(this.optionsDialog.selectedIndex);
            if (info != null && (info instanceof DeezerAlbumInfo)) {
                DeezerAlbumInfo album = (DeezerAlbumInfo) info;
                List<DeezerEntry> entries = null;
                if (!(album.deezerEntry == null || album.deezerEntry.actions == null)) {
                    entries = album.deezerEntry.actions;
                }
                if (entries != null && entries.size() != 0) {
                    for (int i = 0; i < album.deezerEntry.actions.size(); i++) {
                        option = album.deezerEntry.actions.get(i);
                        if (option.action.contains("favorite.remove")) {
                            DeezerApi.fetchEntry(option.url, new RemoveFavoriteCallback(album.deezerEntry, option.url));
                            break;
                        }
                    }
                    if (this.optionsDialog != null && this.optionsDialog.isShowing()) {
                        this.optionsDialog.dismiss();
                    }
                }
            }
        }
    }

    @Override
    public void initViews() {
        // Header views are looked up only here, so backButton, moreButton and titleText stay null
        // when showHeader is false.
        if (this.showHeader) {
            this.headerView = rootView.findViewById(R.id.vheader);
            this.headerView.setVisibility(View.VISIBLE);
            this.titleText = (TextView) rootView.findViewById(R.id.vtitle);
            this.titleText.setText(this.title);
            this.backButton = (Button) rootView.findViewById(R.id.vback);
            this.moreButton = (Button) rootView.findViewById(R.id.vmore);
            this.moreButton.setVisibility(View.VISIBLE);
        }
        initPageView(rootView);
        this.listView = (PTRListView) rootView.findViewById(R.id.vlist);
        this.listView.getRefreshableView().setDivider(null);
        this.adapter = new TrackListAdapter(this);
        this.listView.setAdapter(this.adapter);
        // An entry that already holds items fills the list at once; otherwise the list starts
        // empty and onResume loads it.
        if (!(this.deezerEntry == null || this.deezerEntry.content == null || this.deezerEntry.content.items == null || this.deezerEntry.content.items.size() <= 0)) {
            this.adapter.setItems(this.deezerEntry.content.items);
        }
    }

    @Override
    public void bindListeners() {
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no next-page URL there is nothing to fetch, so only the refresh animation
                // is ended.
                if (FragDeezerRecommandationTracks.this.deezerEntry == null || FragDeezerRecommandationTracks.this.deezerEntry.content == null || FragDeezerRecommandationTracks.this.deezerEntry.content.next == null || StringUtils.isEmpty(FragDeezerRecommandationTracks.this.deezerEntry.content.next.url)) {
                    FragDeezerRecommandationTracks.this.stopRefreshing();
                } else {
                    if (FragDeezerRecommandationTracks.this.loadCallback == null) {
                        FragDeezerRecommandationTracks.this.loadCallback = new LoadEntryCallback();
                    }
                    // Stored so LoadEntryCallback retries the same page on failure.
                    FragDeezerRecommandationTracks.this.entryUrl = FragDeezerRecommandationTracks.this.deezerEntry.content.next.url;
                    DeezerApi.fetchEntry(FragDeezerRecommandationTracks.this.entryUrl, true, FragDeezerRecommandationTracks.this.loadCallback);
                }
            }
        });
        // The buttons exist only when the header was set up in initViews, hence the null checks.
        if (this.showHeader) {
            if (this.backButton != null) {
                this.backButton.setOnClickListener(this.clickListener);
            }
            if (this.moreButton != null) {
                this.moreButton.setOnClickListener(this.clickListener);
            }
        }
        this.adapter.setOnItemClickListener(new AdapterCallbacks.ItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int index, List<DeezerEntry> items) {
                if (items.get(index) != null) {
                    // Tracks without a stream URL cannot be played; a toast is shown instead.
                    if (items.get(index).streamUrl == null) {
                        WAApplication.appInstance.showToast(FragDeezerRecommandationTracks.this.getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "deezer_This_track_is_not_available_"));
                        return;
                    }
                    int pageSize;
                    // Falls back to 20 rows per page when the entry carries no positive page size.
                    if (FragDeezerRecommandationTracks.this.deezerEntry == null || FragDeezerRecommandationTracks.this.deezerEntry.content == null || FragDeezerRecommandationTracks.this.deezerEntry.content.paging == null || FragDeezerRecommandationTracks.this.deezerEntry.content.paging.pageSize <= 0) {
                        pageSize = 20;
                    } else {
                        pageSize = FragDeezerRecommandationTracks.this.deezerEntry.content.paging.pageSize;
                    }
                    // Maps the flat row index to a page and a slot in it: index 45 with page size
                    // 20 gives page 3 and selPos 5, so playback starts at the sixth of rows 40 to
                    // 59.
                    int page = (index / pageSize) + 1;
                    int selPos = index % pageSize;
                    SourceItemBase source = new SourceItemBase();
                    source.Name = FragDeezerRecommandationTracks.this.deezerEntry.title;
                    source.Source = "Deezer";
                    source.SearchUrl = FragDeezerRecommandationTracks.this.searchUrl;
                    // The first page uses the bare searchUrl; later pages add a page query, such
                    // as "?p=3".
                    if (page > 1) {
                        source.SearchUrl = FragDeezerRecommandationTracks.this.searchUrl + "?p=" + page;
                    }
                    // Ceiling division over the rows loaded so far: 45 rows at 20 per page give 2
                    // + 1 = 3 pages.
                    int totalPages = (FragDeezerRecommandationTracks.this.adapter.getCount() / pageSize) + (FragDeezerRecommandationTracks.this.adapter.getCount() % pageSize == 0 ? 0 : 1);
                    source.CurrentPage = page;
                    source.TotalPages = totalPages;
                    if (DeezerAccountManager.getInstance().getUserInfo() != null) {
                        source.userID = DeezerAccountManager.getInstance().getUserInfo().user_name;
                        // isLogin is 1 only when the user info message equals "Auto_Define"; it is
                        // 0 otherwise, including when there is no user info.
                        if (DeezerAccountManager.getInstance().getUserInfo().msg == null || !DeezerAccountManager.getInstance().getUserInfo().msg.equals("Auto_Define")) {
                            source.isLogin = 0;
                        } else {
                            source.isLogin = 1;
                        }
                    } else {
                        source.isLogin = 0;
                    }
                    source.sourceVersion = "1.0";
                    List<AlbumInfo> albItems = new ArrayList<>();
                    List<DeezerEntry> entries = FragDeezerRecommandationTracks.this.adapter.getItems();
                    // Bounded by both the list size and the page end, so a last page that is only
                    // partly loaded yields fewer items.
                    for (int i = (page - 1) * pageSize; i < entries.size() && i < page * pageSize; i++) {
                        albItems.add(DeezerAlbumInfo.convert(entries.get(i)));
                    }
                    // In alarm mode LastPlayIndex holds the 1-based overall index (index 45 gives
                    // "46"), and the choice goes to the alarm helper instead of starting playback.
                    if (FragDeezerRecommandationTracks.this.alarmMode) {
                        source.LastPlayIndex = (index + 1) + "";
                        AlarmMusicHelper.selectMusic((AlarmMusicSelectActivity) FragDeezerRecommandationTracks.this.getActivity(), source, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}));
                        return;
                    }
                    PlayService.play(source, albItems, selPos);
                    FragDeezerRecommandationTracks.this.showPlayView(true);
                }
            }
        });
        this.adapter.setOnItemLongClickListener(new AdapterCallbacks.ItemLongClickListener<DeezerEntry>() {
            @Override
            public void onItemLongClick(int index, List<DeezerEntry> items) {
                // Builds a one-item album list from the pressed track for the options popup, then
                // sets menu state from the track's actions and its favourite status.
                if (items != null && items.get(index) != null) {
                    DeezerEntry entry = items.get(index);
                    FragDeezerRecommandationTracks.this.setAlbumList(Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.convert(entry)}), 0);
                    FragDeezerRecommandationTracks.this.setMenuVisible(true, 6, 7);
                    FragDeezerRecommandationTracks.this.updateMenuState(entry.actions);
                    FragDeezerRecommandationTracks.this.watchFavoriteStatus(items, index);
                    // Without a stream URL, menu entry 5 is shown but disabled; otherwise
                    // visibility is left to updateMenuVisibility.
                    if (entry.streamUrl == null) {
                        FragDeezerRecommandationTracks.this.setMenuVisible(true, 5);
                        FragDeezerRecommandationTracks.this.setMenuEnabled(5, false);
                    } else {
                        FragDeezerRecommandationTracks.this.updateMenuVisibility();
                    }
                    FragDeezerRecommandationTracks.this.showOptionsPopup(FragDeezerRecommandationTracks.this.rootView);
                }
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only pulling from the end is enabled, which matches the listener, where pull-down does
        // nothing and pull-up loads the next page.
        this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        this.listView.setJustScrolling(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so initViews, bindListeners and initData run once
        // for each fragment instance even when the view is requested again.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initViews();
            bindListeners();
            initData();
        }
        return this.rootView;
    }

    private void stopRefreshing() {
        // Posted through the handler instead of being called directly, so the refresh view is
        // updated from the handler's queue.
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragDeezerRecommandationTracks.this.listView.onRefreshComplete();
            }
        });
    }

    int firstVisiblePosition = 0;
    int firstVisibleTop = 0;

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll position; firstVisibleTop is the top pixel offset of the first shown
        // child, or 0 when no rows are shown.
        this.firstVisiblePosition = this.listView.getRefreshableView().getFirstVisiblePosition();
        View firstRow = this.listView.getRefreshableView().getChildAt(0);
        this.firstVisibleTop = firstRow != null ? firstRow.getTop() : 0;
    }

    String entryUrl = "";
    LoadEntryCallback loadCallback = null;

    @Override
    public void onResume() {
        super.onResume();
        if (this.deezerEntry != null) {
            // Reloads only when the adapter is empty; a filled list is kept and only its scroll
            // position is restored.
            if (this.adapter.getItems() == null || this.adapter.getItems().size() == 0) {
                if (this.loadCallback == null) {
                    this.loadCallback = new LoadEntryCallback();
                }
                showLoading(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Loading____"), true, 15000L);
                // A fresh load replaces the list, so it starts from the entry's own URL, not a
                // next-page URL.
                this.entryUrl = this.deezerEntry.url;
                DeezerApi.fetchEntry(this.entryUrl, false, this.loadCallback);
            }
            this.listView.getRefreshableView().setSelectionFromTop(this.firstVisiblePosition, this.firstVisibleTop);
        }
    }

    /**
     * A null entry only hides the loading dialog (unless noEmptyView is set) and leaves the list
     * and deezerEntry unchanged.
     */
    private void applyEntry(DeezerEntry entry, boolean append, boolean noEmptyView) {
        if (entry == null) {
            if (!noEmptyView) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
            return;
        }
        this.deezerEntry = entry;
        boolean hasMore = false;
        // hasMore is true exactly when the result has at least one item.
        if (!(entry.content == null || entry.content.items == null || entry.content.items.size() <= 0)) {
            hasMore = true;
        }
        // An append with no items shows "no more" and keeps the current rows; otherwise the new
        // items are added to the adapter's own list and handed back to it.
        if (append) {
            if (!hasMore) {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "deezer_No_more"));
            } else {
                List<DeezerEntry> items = this.adapter.getItems();
                if (items != null) {
                    items.addAll(entry.content.items);
                    this.adapter.setItems(items);
                }
            }
        } else if (!hasMore) {
            // With noEmptyView set, an empty fresh result keeps the current rows; the load
            // callback here always passes false.
            if (!noEmptyView) {
                this.adapter.setItems(null);
                showEmptyView(rootView, true, this.emptyText);
            }
        } else {
            this.adapter.setItems(entry.content.items);
            showEmptyView(rootView, false, null);
        }
        // Hides the loading dialog on every path that got a non-null entry.
        WAApplication.appInstance.showLoading(getActivity(), false, null);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // On a fragment-hide menu message, the list is redrawn through the handler. The adapter is
        // checked because it is created only in initViews.
        if ((data instanceof MessageMenuObject) && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (FragDeezerRecommandationTracks.this.adapter != null) {
                        FragDeezerRecommandationTracks.this.adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Null entries and entries with the current URL are ignored, so setting the same entry again
     * keeps the loaded list; searchUrl follows the entry only when it changes.
     */
    public void setDeezerEntry(DeezerEntry deezerEntry) {
        if (deezerEntry != null) {
            if (this.deezerEntry == null || !this.deezerEntry.url.equals(deezerEntry.url)) {
                this.deezerEntry = deezerEntry;
                this.searchUrl = deezerEntry.url;
            }
        }
    }
}
