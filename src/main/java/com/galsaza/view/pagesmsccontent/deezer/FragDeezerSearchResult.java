/*
 * Shows a paged list of Deezer search or browse results for one DeezerEntry and lets the user
 * open, play or act on each row. setItem must be called before the fragment resumes: onResume
 * loads that entry's url when the adapter is empty, and pulling up at the end of the list fetches
 * the next-page URL held in the current entry. RetryLoadCallback receives each load, retries
 * failures against lastUrl, and passes results to showResults, which replaces or appends adapter
 * items and makes the newest page the current entry. Tapping a row opens a detail fragment or
 * starts track playback or alarm selection; a long press fills and opens the options popup.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.util.Log;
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
import com.galsaza.adapter.deezer.ResultListAdapter;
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

public class FragDeezerSearchResult extends FragDeezerBase {
    public FragDeezerSearchResult() {

    }

    /**
     * Set by setItem, then replaced by every non-null page that showResults receives, so its
     * content.next and paging describe the most recently loaded page rather than the first.
     */
    private DeezerEntry currentItem = null;
    private ResultListAdapter resultAdapter = null;
    /**
     * Built once in setItem as the first entry's url plus "&p=", so page 3 gives that url followed
     * by "&p=3". Later pages do not change it.
     */
    private String searchUrlPrefix = "";

    private TextView titleView;
    private Button backButton;
    private Button moreButton;

    String title = "";
    /**
     * The title is only applied in initViews, so it must be set before the view is created. A null
     * argument keeps the previous title.
     */
    public void setTitle(String title) {
        if (title != null)
            this.title = title;
    }

    @Override
    public void initViews() {
        headerView = rootView.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setText(this.title);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        // content views
        initPageView(rootView);

        listView = (PTRListView)rootView.findViewById(R.id.vlist);
        resultAdapter = new ResultListAdapter(this);
        listView.setAdapter(resultAdapter);

        // Items are filled here only when the entry given to setItem already carries them;
        // otherwise the adapter stays empty and onResume starts the first load.
        if (currentItem != null
                && currentItem.content != null
                && currentItem.content.items != null
                && currentItem.content.items.size() > 0)
            resultAdapter.setItems(currentItem.content.items);
    }

    View headerView;
    /**
     * Shared by both header buttons. Back goes to the previous page; more puts a new
     * FragDeezerSearch into R.id.vfrag.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragDeezerSearch fragNew = new FragDeezerSearch();
                FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragNew, true);
            }
        }
    };

    @Override
    public void bindListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without a next-page link there is nothing to load, so the pull spinner is
                // stopped at once instead of waiting for a callback that will never come.
                if (currentItem == null
                        || currentItem.content == null
                        || currentItem.content.next == null
                        || StringUtils.isEmpty(currentItem.content.next.url)) {
                    finishRefresh();
                    return;
                }
                // One callback instance is created lazily and reused by pull-up loads and by
                // onResume, so they share one retry counter.
                if (retryCallback == null)
                    retryCallback = new RetryLoadCallback();
                // lastUrl is kept so onError can repeat exactly this request. append=true makes
                // showResults add the new page to the existing rows.
                lastUrl = currentItem.content.next.url;
                DeezerApi.fetchEntry(lastUrl, true, retryCallback);
            }

            // Left empty because onActivityCreated sets the mode to pull from the end only.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        backButton.setOnClickListener(headerClickListener);
        moreButton.setOnClickListener(headerClickListener);

        resultAdapter.setOnItemClickListener(new AdapterCallbacks.ItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int index, List<DeezerEntry> data) {
                DeezerEntry item = data.get(index);
                if (item == null)
                    return;

                // The type is matched case-insensitively by substring, in the order artist, track,
                // album, playlist, so the first matching branch wins. Types that match none are
                // ignored.
                if (item.type.toLowerCase().contains("artist")) {
                    FragDeezerArtistDetail fragNew = new FragDeezerArtistDetail();
                    fragNew.setArtist(item);
                    FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragNew, true);
                } else if (item.type.toLowerCase().contains("track")) {
                    if (index < 0 || index >= data.size())
                        return;
                    // Falls back to 20 items per page when the current entry has no positive page
                    // size.
                    int onePageSize = 20;
                    if (currentItem != null
                            && currentItem.content != null
                            && currentItem.content.paging != null && currentItem.content.paging.pageSize > 0)
                        onePageSize = currentItem.content.paging.pageSize;

                    // Maps the flat list index to a 1-based page and an offset in that page. With
                    // 20 per page, index 45 gives page 3 and offset 5, and SearchUrl becomes the
                    // prefix followed by 3.
                    int curPage = index / onePageSize + 1;
                    int curIndex = index % onePageSize;
                    SourceItemBase base = new SourceItemBase();
                    base.Name = currentItem.name;
                    base.Source = "Deezer";
                    base.SearchUrl = searchUrlPrefix + curPage;

                    // This is a ceiling division of the loaded row count. For example, 45 rows at
                    // 20 per page give 2 full pages plus a remainder of 5, so 3 pages.
                    int totalPages = resultAdapter.getCount() / onePageSize;
                    totalPages += resultAdapter.getCount() % onePageSize == 0 ? 0 : 1;
                    base.CurrentPage = curPage;
                    base.TotalPages = totalPages;

                    // The list holds only empty AlbumInfo objects, one per page slot. No row data
                    // is copied into it; the page URL in base and curIndex are what point at the
                    // chosen track.
                    List<AlbumInfo> playList = new ArrayList<AlbumInfo>();
                    for (int i = 0; i < onePageSize; i++)
                        playList.add(new AlbumInfo());

                    // isLogin is 1 only when user info exists and its msg equals "Auto_Define"; a
                    // missing user or any other msg gives 0.
                    if (DeezerAccountManager.getInstance().getUserInfo() != null){
                        base.userID = DeezerAccountManager.getInstance().getUserInfo().user_name;
                        if (DeezerAccountManager.getInstance().getUserInfo().msg != null && DeezerAccountManager.getInstance().getUserInfo().msg.equals("Auto_Define")){
                            base. isLogin = 1;
                        }else {
                            base.isLogin = 0;
                        }
                    } else{
                        base.isLogin = 0;
                    }

                    base.sourceVersion = "1.0";

                    // In alarm mode, LastPlayIndex is the 1-based position in the whole list
                    // (index 45 becomes "46"). Name is taken from the tapped row, and a single
                    // empty AlbumInfo is passed instead of the page placeholders.
                    if(alarmMode){
                        base.LastPlayIndex  = ""+(index+1);
                        base.Name = data.get(index).name;
                        Log.i("MYALARM11","baseitem="+base.toString());
                        AlarmMusicHelper.selectMusic((AlarmMusicSelectActivity) getActivity(), base, Arrays.asList(new AlbumInfo[] { new AlbumInfo() }));
                    }else {
                        PlayService.play(base, playList, curIndex, new Object[] {});
                        showPlayView(true);
                    }
                } else if (item.type.toLowerCase().contains("album")) {
                    FragDeezerAlbumDetail fragNew = new FragDeezerAlbumDetail();
                    fragNew.setAlbum(item);
                    FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragNew, true);
                } else if (item.type.toLowerCase().contains("playlist")) {
                    FragDeezerPlaylistDetail fragNew = new FragDeezerPlaylistDetail();
                    fragNew.setPlaylist(item);
                    FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragNew, true);
                }
            }
        });

        resultAdapter.setOnItemLongClickListener(new AdapterCallbacks.ItemLongClickListener<DeezerEntry>() {
            @Override
            public void onItemLongClick(int index, List<DeezerEntry> data) {
                DeezerEntry item = data.get(index);
                if (item == null)
                    return;

                // Each branch wraps the pressed entry as a one-item album list for the popup.
                // Artists, albums and playlists hide the same menu entries.
                if (item.type.toLowerCase().contains("artist")) {
                    DeezerEntry artistItem = data.get(index);
                    if (artistItem == null)
                        return;

                    AlbumInfo di = DeezerAlbumInfo.convert(artistItem);
                    List<AlbumInfo> extraPlayList = Arrays.asList(new AlbumInfo[]{di});
                    int extraIndex = 0;

                    setAlbumList(extraPlayList, extraIndex);
                    setImageUrl(DeezerEntry.toImageUrl(artistItem.imageId));
                    setMenuVisible(false, 2, 3, 4, 5, 6,7);
                    watchFavoriteStatus(data, index);
                    showOptionsPopup(rootView);
                } else if (item.type.toLowerCase().contains("track")) {
                    DeezerEntry artistItem = data.get(index);
                    if (artistItem == null)
                        return;

                    AlbumInfo di = DeezerAlbumInfo.convert(artistItem);
                    List<AlbumInfo> extraPlayList = Arrays.asList(new AlbumInfo[]{di});
                    int extraIndex = 0;

                    setAlbumList(extraPlayList, extraIndex);
                    // Tracks differ from the other branches: they make entries 6 and 7 visible and
                    // then call updateMenuVisibility before the popup opens.
                    setMenuVisible(true, 6, 7);
                    setImageUrl(DeezerEntry.toImageUrl(artistItem.imageId));
                    watchFavoriteStatus(data, index);
                    updateMenuVisibility();
                    showOptionsPopup(rootView);
                } else if (item.type.toLowerCase().contains("album")) {
                    DeezerEntry artistItem = data.get(index);
                    if (artistItem == null)
                        return;

                    AlbumInfo di = DeezerAlbumInfo.convert(artistItem);
                    List<AlbumInfo> extraPlayList = Arrays.asList(new AlbumInfo[]{di});
                    int extraIndex = 0;

                    setAlbumList(extraPlayList, extraIndex);
                    setImageUrl(DeezerEntry.toImageUrl(artistItem.imageId));
                    setMenuVisible(false, 2, 3, 4, 5, 6, 7);
                    showOptionsPopup(rootView);
                } else if (item.type.toLowerCase().contains("playlist")) {
                    DeezerEntry artistItem = data.get(index);
                    if (artistItem == null)
                        return;

                    AlbumInfo di = DeezerAlbumInfo.convert(artistItem);
                    List<AlbumInfo> extraPlayList = Arrays.asList(new AlbumInfo[]{di});
                    int extraIndex = 0;

                    setAlbumList(extraPlayList, extraIndex);
                    setImageUrl(DeezerEntry.toImageUrl(artistItem.imageId));
                    setMenuVisible(false, 2, 3, 4, 5, 6, 7);
                    watchFavoriteStatus(data, index);
                    showOptionsPopup(rootView);
                }
            }
        });

    }

    @Override
    public void initData() {

    }

    /**
     * The mode is set here rather than in initViews, so it is applied each time the activity is
     * created, even when the cached rootView is reused.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setJustScrolling(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated and wired only once. When the view is requested again, the same
        // view, adapter and listeners are returned, and already loaded rows are kept.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);

            initViews();
            bindListeners();
            initData();
        }

        return rootView;
    }

    /**
     * Posts through handler so onRefreshComplete runs later on the handler's looper instead of
     * inside the caller. This includes calls made from the pull listener itself.
     */
    private void finishRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no entry set there is no URL to load, so resuming does nothing.
        if (currentItem == null)
            return;

        // A load starts only while the list is empty. Returning to a fragment that already shows
        // rows keeps them and their paging.
        if (resultAdapter.getItems() == null
                || resultAdapter.getItems().size() == 0) {

            if (retryCallback == null)
                retryCallback = new RetryLoadCallback();

            showLoading(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Loading____"), true, 15000L);
            lastUrl = currentItem.url;
            // The value that fetchEntry returns directly is shown with dirty=true. A null or empty
            // value then leaves the loading indicator and the list as they are, so the callback's
            // later result decides what is shown.
            DeezerEntry re = DeezerApi.fetchEntry(lastUrl, false, retryCallback);
            showResults(re, false, true);
        }
    }

    /**
     * Holds the URL of the most recent request, which onError retries.
     */
    String lastUrl = "";
    RetryLoadCallback retryCallback = null;

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject messageMenuObject = (MessageMenuObject) data;
            if (messageMenuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                // 刷新
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (resultAdapter != null)
                            resultAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * A null entry is ignored and keeps the previous entry and prefix.
     */
    public void setItem(DeezerEntry item) {
        if (item == null)
            return;

        currentItem = item;
        searchUrlPrefix = currentItem.url + "&p=";
    }

    class RetryLoadCallback implements DeezerApi.DeezerLoadCallback<DeezerEntry> {
        /**
         * Counts consecutive failures for this instance. It is reset only by a non-null success or
         * by giving up.
         */
        private int retryCount = 0;

        @Override
        public void onSuccess(DeezerEntry item, boolean append) {
            // A null success still stops the pull spinner. showResults with dirty=false then hides
            // the loading indicator.
            if (item == null) {
                finishRefresh();
                showResults(null, append, false);
                return;
            }

            retryCount = 0;

            finishRefresh();
            showResults(item, append, false);
        }

        /**
         * Retries the same lastUrl up to 3 more times, so at most 4 attempts. Only a non-null
         * success or giving up resets the count.
         */
        @Override
        public void onError(Throwable error, boolean append) {
            retryCount++;
            if (retryCount <= 3) {
                DeezerApi.fetchEntry(lastUrl, append, this);
            } else {
                // The count is reset before giving up, so the next load gets a fresh three
                // retries.
                retryCount = 0;
                listView.onRefreshComplete();
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                AppLogger.log("MUZO-UI","Deezer FragDeezerSearchResult获取resultEntry失败超过3次");
                loginAndRun(null);
            }
        }
    }

    /**
     * The append flag chooses between adding to the rows and replacing them. dirty=true marks the
     * direct return value from onResume: it only updates the view when it holds items.
     */
    private void showResults(DeezerEntry re, boolean append, boolean dirty) {
        if (re == null) {
            if (!dirty)
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            return;
        }
        // Any non-null result becomes the current entry, even an empty one, so its next link and
        // paging drive later pull-ups and track clicks.
        currentItem = re;

        boolean bResult = false;

        if (re.content != null && re.content.items != null && re.content.items.size() > 0)
            bResult = true;
        else
            bResult = false;

        if (append) {
            if (!bResult) {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "deezer_No_more"));
            } else {
                // New items are added to the adapter's own list, which is then set back. When the
                // adapter has no list yet, the page is not shown.
                List<DeezerEntry> olds = resultAdapter.getItems();
                if (olds != null) {
                    olds.addAll(re.content.items);
                    resultAdapter.setItems(olds);
                }
            }
        } else {
            // An empty replacement from a callback clears the rows and shows the no-results view.
            // An empty direct result (dirty) changes nothing.
            if (!bResult) {
                if (!dirty) {
                    resultAdapter.setItems(null);
                    showEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "deezer_No_results"));
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            } else {
                resultAdapter.setItems(re.content.items);
                showEmptyView(rootView, false, null);
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }
    }
}
