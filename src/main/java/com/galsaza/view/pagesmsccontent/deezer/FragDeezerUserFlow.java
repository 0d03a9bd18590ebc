/*
 * Shows the tracks of one Deezer entry in a pull-to-refresh list and starts playback when a track
 * is tapped. setEntry must run before the fragment resumes. onResume then loads currentEntry.url
 * through DeezerApi.fetchEntry when the adapter is empty, and TrackEntryCallback fills the list
 * later or retries. A tap builds a SourceItemBase for the whole entry and either plays it or, in
 * alarmMode, passes it to the alarm music selector. A long press fills the inherited options
 * popup, whose remove-favorite action runs through RemoveFavoriteCallback; scroll position is
 * saved in onPause and restored in onResume.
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
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.action.deezer.DeezerApi;
import com.galsaza.action.deezer.DeezerApi.ResultCallback;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.deezer.AdapterCallbacks.ItemClickListener;
import com.galsaza.adapter.deezer.AdapterCallbacks.ItemLongClickListener;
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

public class FragDeezerUserFlow extends FragDeezerBase {

    private DeezerEntry currentEntry = null;
    private TrackListAdapter adapter = null;

    private TextView titleView;
    private Button backButton;
    private Button moreButton;
    private View headerView;
    /**
     * Copied into titleView by initViews, so setHeaderTitle only shows if it is called before the
     * view is first created.
     */
    String headerTitle = "";
    String emptyMessage = "";

    /**
     * Shared by both header buttons: back pops the current page, and more pushes a new
     * FragDeezerSearch into the vfrag container.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragDeezerSearch f = new FragDeezerSearch();
                replaceFragment(getActivity(), R.id.vfrag, f, true);
            }
        }
    };

    /**
     * First visible adapter position and the pixel top of the first child, captured in onPause so
     * returning to this page puts the list back where it was.
     */
    int savedFirstPosition = 0, savedTopOffset = 0;

    @Override
    public void onPause() {
        super.onPause();

        // 记录listview的滚动位置
        savedFirstPosition = listView.getRefreshableView().getFirstVisiblePosition();
        View v = listView.getRefreshableView().getChildAt(0);
        // getChildAt(0) is null when the list has no rows, so the offset falls back to 0.
        savedTopOffset = (v == null) ? 0 : v.getTop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an entry from setEntry there is nothing to load, and the scroll restore below is
        // skipped too.
        if (currentEntry == null)
            return;
        // Loads only when the adapter holds no items, so coming back from a child page keeps the
        // loaded tracks without a new request.
        if (adapter.getItems() == null
                || adapter.getItems() != null && adapter.getItems().size() == 0) {
            String requestUrl = currentEntry.url;
            // The callback is created once and keeps the url it was built with, so every later
            // retry uses the url from the first load.
            if (trackEntryCallback == null)
                trackEntryCallback = new TrackEntryCallback(requestUrl);
            showLoading(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Loading____"), true, 15000);
            // fetchEntry also returns an entry at once; with isRefresh true, a null or empty
            // immediate result changes nothing and the callback's result decides what is shown.
            showEntryResult(DeezerApi.fetchEntry(requestUrl, trackEntryCallback), true);
        }

        // restore list position when page backward
        listView.getRefreshableView().setSelectionFromTop(savedFirstPosition,
                savedTopOffset);
    }

    /**
     * Runs once from onCreateView and must come before bindListeners, which attaches to the
     * buttons and adapter created here.
     */
    @Override
    public void initViews() {
        headerView = rootView.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setText(headerTitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);
        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        ListView contentList = listView.getRefreshableView();
        contentList.setDivider(null);

        adapter = new TrackListAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        adapter.setOnItemClickListener(new ItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> list) {
                if (list.get(position) == null)
                    return;
                // Entries without a streamUrl can't be played, so only a toast is shown.
                if (list.get(position).streamUrl == null) {
                    WAApplication.appInstance.showToast(getActivity(), true,
                            SkinResources.getString(WAApplication.appInstance, 0,
                                    "deezer_This_track_is_not_available_"));
                    return;
                }
                // The source describes the whole entry by its title and url; the tapped row is
                // passed separately as a position.
                SourceItemBase sourceObj = new SourceItemBase();
                sourceObj.Name = currentEntry.title;
                sourceObj.Source = "Deezer";
                sourceObj.SearchUrl = currentEntry.url;
                // Ten default-constructed AlbumInfo objects; no field of the tapped DeezerEntry is
                // put into them.
                List<AlbumInfo> albumList = new ArrayList<>();
                for (int i = 0; i < 10; i++) {
                    albumList.add(new AlbumInfo());
                }
                // isLogin is 1 only when user info exists and its msg equals "Auto_Define"; a
                // missing user or any other msg gives 0.
                if (DeezerAccountManager.getInstance().getUserInfo() != null) {
                    sourceObj.userID = DeezerAccountManager.getInstance().getUserInfo().user_name;
                    if (DeezerAccountManager.getInstance().getUserInfo().msg != null
                            && DeezerAccountManager.getInstance().getUserInfo().msg
                                    .equals("Auto_Define")) {
                        sourceObj.isLogin = 1;
                    } else {
                        sourceObj.isLogin = 0;
                    }
                } else {
                    sourceObj.isLogin = 0;
                }
                sourceObj.sourceVersion = "1.0";
                // Alarm mode stores a 1-based index, so tapping row 0 gives LastPlayIndex "1" and
                // passes a single empty AlbumInfo, while normal play passes the 0-based position.
                if (alarmMode) {
                    sourceObj.LastPlayIndex = "" + (position + 1);
                    AlarmMusicHelper.selectMusic((AlarmMusicSelectActivity) getActivity(), sourceObj,
                            Arrays.asList(new AlbumInfo()));
                } else {
                    PlayService.play(sourceObj, albumList, position);
                    showPlayView(true);
                }
            }

        });
        // Wraps the pressed entry as a one-item album list at index 0 so the inherited options
        // menu acts on it, shows items 6 and 7, and sets their state from the entry's actions.
        adapter.setOnItemLongClickListener(new ItemLongClickListener<DeezerEntry>() {
            @Override
            public void onItemLongClick(int pos, List<DeezerEntry> list) {
                if (list == null || list.get(pos) == null)
                    return;
                DeezerEntry e = list.get(pos);

                setAlbumList(Arrays.asList(DeezerAlbumInfo.convert(e)), 0);
                setMenuVisible(true, 6, 7);
                updateMenuState(e.actions);
                watchFavoriteStatus(list, pos);

                // An entry with no streamUrl still shows menu item 5 but disabled; otherwise the
                // base class decides visibility.
                if (e.streamUrl == null) {
                    // track not available: disable menu item 5
                    setMenuVisible(true, 5);
                    setMenuEnabled(5, false);
                } else {
                    updateMenuVisibility();
                }
                showOptionsPopup(rootView);
            }
        });
    }

    /**
     * rootView persists across view re-creation, so inflation and setup run only the first time
     * and later calls return the same view with its adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }

    public void setHeaderTitle(String text) {
        if (text != null)
            headerTitle = text;
    }

    /**
     * Null is ignored, and an entry with the same url as the current one is ignored. A new entry
     * does not clear the adapter, so it is loaded only if the list is empty at onResume.
     */
    public void setEntry(DeezerEntry e) {
        if (e == null)
            return;
        if (currentEntry != null) {
            if (currentEntry.url.equals(e.url))
                return;
        }
        currentEntry = e;

    }

    /**
     * With isRefresh false, a null or empty result clears the list, shows the empty view and hides
     * loading; a non-empty result always replaces currentEntry and the items.
     */
    private void showEntryResult(DeezerEntry e, boolean isRefresh) {

        if (e == null || e.content == null || e.content.items == null || e.content.items.size() == 0) {
            if (!isRefresh) {
                adapter.setItems(null);
                showEmptyView(rootView, true, emptyMessage);
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        } else {
            currentEntry = e;
            adapter.setItems(e.content.items);
            showEmptyView(rootView, false, null);
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
    }

    /**
     * Posts onRefreshComplete through the handler instead of calling it straight from the
     * callback.
     */
    private void completeRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * On success shows the server's message; on error it refetches the same url. The counter makes
     * errors 1 to 3 retry and the fourth log and call loginAndRun(null).
     */
    class RemoveFavoriteCallback implements ResultCallback<DeezerEntry> {

        private DeezerEntry entry = null;
        private int failCount = 0;
        private String url;

        public RemoveFavoriteCallback(DeezerEntry e, String url) {
            entry = e;
            this.url = url;
        }

        @Override
        public void onSuccess(DeezerEntry result) {
            if (result == null)
                return;
            failCount = 0;
            WAApplication.appInstance.showToast(getActivity(), true, result.message);
        }

        @Override
        public void onError(Throwable e) {
            failCount++;
            if (failCount <= 3) {
                // No retry without a url or entry, and the error is then dropped silently.
                if (!StringUtils.isNotEmpty(url) || entry == null)
                    return;
                DeezerApi.fetchEntry(url, this);
            } else {
                AppLogger.error("MUZO-UI", "Deezer FragDeezerUserFlow RemoveFromFavorite失败超过3次");
                loginAndRun(null);
            }
        }
    }

    /**
     * Works on the item selected in the options dialog and requests the url of the first action
     * whose type contains "favorite.remove".
     */
    @Override
    protected void removeFromFavorites() {
        if (!isOperationAllowed())
            return;
        AlbumInfo info = optionsDialog.albumList.get(optionsDialog.selectedIndex);
        if (info == null || !(info instanceof DeezerAlbumInfo))
            return;
        DeezerAlbumInfo album = (DeezerAlbumInfo) info;
        if (album.deezerEntry == null || album.deezerEntry.actions == null
                || album.deezerEntry.actions.size() == 0)
            return;

        DeezerEntry op = null;
        for (int i = 0; i < album.deezerEntry.actions.size(); i++) {
            op = album.deezerEntry.actions.get(i);
            if (!op.type.contains("favorite.remove"))
                continue;
            String url = op.url;
            DeezerApi.fetchEntry(url, new RemoveFavoriteCallback(album.deezerEntry, url));
            break;
        }
        // The dialog is dismissed whether or not a remove action was found.
        if (optionsDialog != null && optionsDialog.isShowing())
            optionsDialog.dismiss();
    }

    TrackEntryCallback trackEntryCallback = null;

    /**
     * Errors 1 to 3 retry the same url; the fourth resets failCount to 0, stops the refresh, hides
     * loading, logs and calls loginAndRun(null). onSuccess resets the count too.
     */
    class TrackEntryCallback implements ResultCallback<DeezerEntry> {
        private int failCount = 0;
        String url;

        TrackEntryCallback(String url) {
            this.url = url;
        }

        @Override
        public void onSuccess(DeezerEntry result) {
            if (result == null) {
                // A null result still ends the pull-to-refresh and, with isRefresh false, shows
                // the empty view.
                completeRefresh();
                showEntryResult(null, false);
                return;
            }
            failCount = 0;
            completeRefresh();
            showEntryResult(result, false);
        }

        @Override
        public void onError(Throwable e) {
            failCount++;
            if (failCount <= 3) {
                DeezerApi.fetchEntry(url, this);
            } else {
                failCount = 0;
                listView.onRefreshComplete();
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                AppLogger.error("MUZO-UI", "Deezer FragDeezerUserFlow获取trackEntry失败超过3次");
                loginAndRun(null);
            }
        }
    }

    /**
     * Only TYPE_FRAGMENT_HIDE messages redraw the list, posted through the handler; any other data
     * goes only to the base class.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (!(data instanceof MessageMenuObject)
                || ((MessageMenuObject) data).getType() != MessageMenuType.TYPE_FRAGMENT_HIDE)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
    }
}
