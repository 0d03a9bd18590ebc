/*
 * Shows a Deezer entry's item list in a pull-to-refresh list, pages through it, plays an item or
 * picks it for an alarm, and removes items from favorites. Callers set the title, empty tip and
 * entry before the view is created. onResume fetches mixesEntry.url when the adapter is empty, and
 * a pull-up from the end fetches content.next.url. Both fetches go through one shared
 * MixesCallback, which appends the later pages. requestUrl holds the URL last requested so that
 * retries repeat it. A long press opens an options popup, whose remove-favorite action calls the
 * entry's "favorite.remove" action URL and, on success, drops matching items from the adapter.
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
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.action.deezer.DeezerApi;
import com.galsaza.adapter.deezer.AdapterCallbacks;
import com.galsaza.adapter.deezer.DeezerListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.zalsabex.SkinResources;
import com.galsaza.service.PlayService;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.alarm.helper.AlarmMusicHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.Arrays;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerUserMixes extends FragDeezerBase {
    private TextView titleView;
    private Button backButton, moreButton;
    View headerView;
    private DeezerEntry mixesEntry = null;
    private DeezerListAdapter mixesAdapter = null;
    String title = "";
    String emptyTip = "";

    @Override
    protected void removeFromFavorites() {
        // Does nothing unless the base-class permission check passes.
        if (!isOperationAllowed()) return;

        // The item comes from the options dialog's album list and selected index, which the
        // long-press handler fills with the converted entry.
        AlbumInfo info = optionsDialog.albumList.get(optionsDialog.selectedIndex);
        if (info != null && info instanceof DeezerAlbumInfo) {
            DeezerAlbumInfo album = (DeezerAlbumInfo) info;
            if (album.deezerEntry != null && album.deezerEntry.actions != null && album.deezerEntry.actions.size() != 0) {
                // Only the first action whose id contains "favorite.remove" is requested. A new
                // FavoriteCallback is created for each removal, so its retry count starts at zero.
                for (int i = 0; i < album.deezerEntry.actions.size(); i++) {
                    DeezerEntry entry = album.deezerEntry.actions.get(i);
                    if (entry.id.contains("favorite.remove")) {
                        String url = entry.url;
                        DeezerApi.fetchEntry(url, new FavoriteCallback(url, album.deezerEntry));
                        break;
                    }
                }

                // Reached only when the entry has at least one action; with no actions the dialog
                // stays open.
                if (optionsDialog != null && optionsDialog.isShowing()) {
                    optionsDialog.dismiss();
                }
            }
        }
    }

    /**
     * Posts onRefreshComplete through handler so it runs on the handler's thread rather than the
     * caller's.
     */
    private void stopRefreshing() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void initViews() {
        headerView = rootView.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        // title is read only here, so setTitle must be called before onCreateView builds the
        // views.
        titleView.setText(title);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);

        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        listView.getRefreshableView().setDivider(null);
        mixesAdapter = new DeezerListAdapter(this);
        listView.setAdapter(mixesAdapter);
    }

    @Override
    public void bindListeners() {
        // The pull-down handler is empty; onActivityCreated sets PULL_FROM_END, so only pull-up
        // loads anything.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no next page URL the spinner is stopped and no request is sent.
                if (mixesEntry == null || mixesEntry.content == null || mixesEntry.content.next == null || StringUtils.isEmpty(mixesEntry.content.next.url)) {
                    stopRefreshing();
                    return;
                }

                // Created lazily and shared with onResume, so a retry count carries across
                // first-page and later-page loads.
                if (mixesCallback == null) {
                    mixesCallback = new MixesCallback();
                }
                requestUrl = mixesEntry.content.next.url;
                // Passes true where onResume passes false; MixesCallback hands its more flag to
                // onMixesLoaded, where true appends instead of replacing.
                DeezerApi.fetchEntry(requestUrl, true, mixesCallback);
            }
        });

        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        // 列表条目点击
        mixesAdapter.setOnItemClickListener(new AdapterCallbacks.ItemClickListener<DeezerEntry>() {

            @Override
            public void onItemClick(int position, List<DeezerEntry> items) {
                DeezerEntry entry = items.get(position);
				if(entry == null) {
					return;
				}

                // Playback is described by a SourceItemBase carrying the entry name, the source
                // label "Deezer" and the entry URL as SearchUrl.
                SourceItemBase sourceItem = new SourceItemBase();
                sourceItem.Name = entry.name;
                sourceItem.Source = "Deezer";
                sourceItem.SearchUrl = entry.url;

                if (DeezerAccountManager.getInstance().getUserInfo() != null) {
                    sourceItem.userID = DeezerAccountManager.getInstance().getUserInfo().user_name;
                    // isLogin is 1 only when user info exists and its msg equals "Auto_Define";
                    // otherwise it is 0, including when there is no user info.
                    if (DeezerAccountManager.getInstance().getUserInfo().msg != null && DeezerAccountManager.getInstance().getUserInfo().msg.equals("Auto_Define")) {
                        sourceItem.isLogin = 1;
                    } else {
                        sourceItem.isLogin = 0;
                    }
                } else {
                    sourceItem.isLogin = 0;
                }
                sourceItem.sourceVersion = "1.0";

                if (alarmMode) {
                    // The index is 1-based text, so position 0 becomes "1".
                    sourceItem.LastPlayIndex = "" + (position + 1);

                    // A single empty AlbumInfo goes along with the source; the entry reaches the
                    // player through sourceItem.SearchUrl.
                    List<AlbumInfo> list = Arrays.asList(new AlbumInfo[]{new AlbumInfo()});
                    // The cast requires that alarm mode only runs inside AlarmMusicSelectActivity;
                    // any other host throws ClassCastException.
                    AlarmMusicHelper.selectMusic((AlarmMusicSelectActivity) getActivity(), sourceItem, list);
                } else {
                    List<AlbumInfo> list = Arrays.asList(new AlbumInfo[]{new AlbumInfo()});
                    // Starts at index 0 of the one-element list, then shows the player view.
                    PlayService.play(sourceItem, list, 0, new Object[0]);
                    showPlayView(true);
                }
            }
        });

        mixesAdapter.setOnItemLongClickListener(new AdapterCallbacks.ItemLongClickListener<DeezerEntry>() {

            @Override
            public void onItemLongClick(int position, List<DeezerEntry> items) {
                DeezerEntry entry = items.get(position);
                if (entry == null) {
                    return;
                }
                // Converts the entry into a one-element album list at index 0, which
                // removeFromFavorites later reads back from the options dialog.
                DeezerAlbumInfo info = DeezerAlbumInfo.convert(entry);
                List<AlbumInfo> list = Arrays.asList(new AlbumInfo[]{info});
                setAlbumList(list, 0);
                updateMenuState(entry.actions);
                // Hides the menu entries at indices 2 through 7 for this page.
                setMenuVisible(false, 2, 3, 4, 5, 6, 7);
                watchFavoriteStatus(items, position);
                showOptionsPopup(rootView);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView runs before onActivityCreated, so listView already exists here.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setJustScrolling(false);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragDeezerSearch frag = new FragDeezerSearch();
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    /**
     * URL of the latest first-page or next-page request; MixesCallback.onError retries this URL.
     */
    String requestUrl = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept, so views, listeners and data are set up only once; later calls return
        // the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);

            initViews();
            bindListeners();
            initData();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mixesEntry == null) return;
        // Loads only when the adapter is empty, so coming back to the page keeps the pages already
        // loaded.
        if (mixesAdapter.getItems() == null || mixesAdapter.getItems().size() == 0) {
            if (mixesCallback == null) {
                mixesCallback = new MixesCallback();
            }
            showLoading(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Loading____"), true, 15000);
            requestUrl = mixesEntry.url;
            // fetchEntry's return value is handled silently: null is ignored and the callback does
            // the work, while a non-null entry is shown at once as the first page.
            onMixesLoaded(DeezerApi.fetchEntry(mixesEntry.url, false, mixesCallback), false, true);
        }
    }

    @Override
    public void update(java.util.Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject m = (MessageMenuObject) data;
            // On a fragment-hide message the list is redrawn through handler.
            if (m.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mixesAdapter != null) {
                            mixesAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void initData() {
    }

    /**
     * Shown by showEmptyView when a first-page load has no items.
     */
    public void setEmptyTip(String s) {
        emptyTip = s;
    }

    public void setTitle(String title) {
        // A null title is ignored and the previous one kept.
        if (title != null) {
            this.title = title;
        }
    }

    public void setEntry(DeezerEntry entry) {
        mixesEntry = entry;
    }

    /**
     * A null entry hides loading only when not silent. Otherwise mixesEntry is replaced, and its
     * items are appended (more) or replace the list. For example, a first page of 20 items
     * followed by a next page of 20 leaves 40 rows.
     */
    private void onMixesLoaded(DeezerEntry entry, boolean more, boolean silent) {
        if (entry == null) {
            if (silent) return;
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            return;
        }

        // Replacing mixesEntry is what moves paging on: the next pull-up reads this entry's
        // content.next.url.
        mixesEntry = entry;
        boolean hasData = (entry != null
                && entry.content != null
                && entry.content.items != null
                && entry.content.items.size() > 0);
        if (more) {
            if (hasData == false) {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "deezer_No_more"));
            } else {
                List<DeezerEntry> list = mixesAdapter.getItems();
                // If the adapter has no list yet, an appended page is not shown.
                if (list != null) {
                    list.addAll(entry.content.items);
                    mixesAdapter.setItems(list);
                }
            }
        } else {
            if (hasData == false) {
                // An empty first page clears the adapter and shows emptyTip.
                mixesAdapter.setItems(null);
                showEmptyView(rootView, true, emptyTip);
            } else {
                mixesAdapter.setItems(entry.content.items);
                showEmptyView(rootView, false, null);
            }
        }

        WAApplication.appInstance.showLoading(getActivity(), false, null);
    }

    /**
     * One instance serves every page, so its retryCount is shared across requests.
     */
    MixesCallback mixesCallback = null;

    class MixesCallback implements DeezerApi.DeezerLoadCallback<DeezerEntry> {
        private int retryCount = 0;

        @Override
        public void onSuccess(DeezerEntry entry, boolean more) {
            // A null result stops the spinner and hides loading, but the retry count is not
            // reset.
            if (entry == null) {
                stopRefreshing();
                onMixesLoaded(null, more, false);
                return;
            }
            // Reset only on a non-null result.
            retryCount = 0;
            stopRefreshing();
            onMixesLoaded(entry, more, false);
        }

        @Override
        public void onError(Throwable e, boolean more) {
            // Errors 1 to 3 re-request requestUrl and the fourth gives up. One callback instance
            // is reused for every page, and the count resets on success or on giving up.
            retryCount++;
            if (retryCount <= 3) {
                DeezerApi.fetchEntry(requestUrl, more, this);

            } else {
                // After the fourth error the count resets. The spinner is stopped directly rather
                // than through handler, loading is hidden and loginAndRun(null) is called.
                retryCount = 0;
                listView.onRefreshComplete();
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                AppLogger.log("ACME-UI", "FragDeezerMyMixes中获取mixesEntry失败超过3次");
                loginAndRun(null);

            }
        }
    }

    /**
     * Keeps the action URL for retries and the entry whose id is removed from the list on success.
     */
    class FavoriteCallback implements DeezerApi.ResultCallback<DeezerEntry> {
        private String url;
        private int retryCount = 0;
        private DeezerEntry entry;

        public FavoriteCallback(String url, DeezerEntry deezerEntry) {
            this.url = url;
            entry = deezerEntry;
        }

        @Override
        public void onSuccess(DeezerEntry data) {
            // A null result is ignored: no toast, no list change and no retry-count reset.
            if (data == null) {
                return;
            }
            retryCount = 0;
            // Shows the message returned by the action as a toast.
            WAApplication.appInstance.showToast(getActivity(), true, data.message);

            if (mixesAdapter != null
                    && entry != null) {
                List<DeezerEntry> list = mixesAdapter.getItems();
                if (list != null && list.size() > 0) {
                    // Walks backward so that removals do not shift indices not yet visited; every
                    // item with the same id is removed, duplicates included.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        if (list.get(i).id.equals(entry.id))
                            list.remove(i);
                    }
                    mixesAdapter.setItems(list);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            retryCount++;
            // Errors 1 to 3 retry only when the URL is non-empty. Once the count passes 3, each
            // further error logs and calls loginAndRun(null), because the count is never reset
            // here.
            if (retryCount <= 3) {
                if (!StringUtils.isEmpty(url)) {
                    DeezerApi.fetchEntry(url, this);
                }
            } else {
                AppLogger.log("ACME-UI", "FragDeezerUserMixes中favoriteOption失败超过3次");
                loginAndRun(null);
            }
        }
    }
}
