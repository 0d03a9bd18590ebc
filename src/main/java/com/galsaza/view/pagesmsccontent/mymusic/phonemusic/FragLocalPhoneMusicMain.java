/*
 * Browses music stored on the phone in four tabs: songs, artists, albums and folders, all shown
 * through one AlbumListAdapter. Each tab fetches pages from MediaServerClient, merges them into a
 * cached per-tab list and sorts it with pinyin keys kept in the static sortKeyCache. It then posts
 * to uiHandler, where buildSortModels tags every item with an index letter for the SideBar before
 * the adapter gets the data. The folder tab instead drops items whose file path was already seen
 * and groups the rest by directory. Setup order matters: onCreate gets the character parser,
 * onCreateView builds views and listeners, and onActivityCreated installs the adapter and paging
 * cursors before the first song request.
 */
package com.galsaza.view.pagesmsccontent.mymusic.phonemusic;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pinyin.cache.PinyinCache;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResources;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.adapter.ListScrollListener;
import com.galsaza.adapter.ListStateListener;
import com.galsaza.adapter.AlbumListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.model.localmusic.LocalPhoneMusicMainItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayService;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.pinyin.PinyinComparator;
import com.galsaza.utils.pinyin.PinyinConverter;
import com.galsaza.view.custom_view.SideBar;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMainSearch;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.CharacterParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.wireme.mediaserver.MediaServerClient;
import org.wireme.mediaserver.MusicSplitPageItem;

/**
 * ClassName FragLocalPhoneMusicMain
 * Description 本地手机音乐主页
 */
public class FragLocalPhoneMusicMain extends FragTabLocBase {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    /**
     * Shown when the current tab has nothing to list; set through setEmptyVisible or toggled
     * directly in updateListView.
     */
    protected TextView emptyView = null;

    /**
     * Every adapter update is posted here so that list changes run on the thread that created the
     * fragment, which is the main thread in normal Android use.
     */
    protected Handler uiHandler = new Handler();
    private CharacterParser characterParser;
    private SideBar sideBar;
    private TextView sideBarDialog;
    private View sideBarLayout;

    private RadioGroup tabGroup = null;
    private RadioButton songRadio = null;
    private RadioButton artistRadio = null;
    private RadioButton albumRadio = null;
    private RadioButton folderRadio = null;
    private LinearLayout tabLayout;
    /**
     * Selected tab: 0 songs, 1 artists, 2 albums, 3 folders. It drives the adapter mode, the
     * item-action routing and which loader runs on load-more.
     */
    private int currentTab = 0;

    /**
     * Per-tab caches; onTabChanged reuses a non-empty cache instead of fetching again.
     */
    private List<AlbumInfo> songList = null;
    private List<AlbumInfo> artistList = null;
    private List<AlbumInfo> albumList = null;
    private List<AlbumInfo> folderList = null;
    /**
     * Every folder-tab item accepted so far. filterUnseen uses it to drop repeats by file path,
     * and getFolderFileIds reads it to list a folder's files.
     */
    private List<AlbumInfo> loadedItems = new ArrayList<AlbumInfo>();
    /**
     * Paging cursors for the three paged tabs; each loader advances page only after a non-empty
     * fetch, so an empty result asks for the same page next time.
     */
    private MusicSplitPageItem songPage, artistPage, albumPage;
    LocalPhoneMusicMainItem folderItem = null;
    /**
     * Static, so it is shared by every instance; it is reset to 0 just before a folder detail page
     * opens.
     */
    public static int folderLevel = 0;
    /**
     * Maps a title, artist or album string to its pinyin sort key. It is static and synchronized,
     * so it is shared by all instances and safe for concurrent puts. cacheSortKeys fills it and
     * the three comparators read it.
     */
    public static final Map<String, String> sortKeyCache = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Returns the AlbumListAdapter behind listView. It unwraps a HeaderViewListAdapter, which
     * ListView puts around the real adapter once header or footer views exist. It returns null
     * before onActivityCreated sets an adapter, and every loader stops early in that case.
     */
    private AlbumListAdapter getCurrentAdapter() {
        if (listView == null) {
            return null;
        }

        AlbumListAdapter adapter = null;
        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) listView.getAdapter();
            adapter = (AlbumListAdapter) headerAdapter.getWrappedAdapter();
        } else {
            adapter = (AlbumListAdapter) listView.getAdapter();
        }
        return adapter;
    }

    /**
     * Unlike the other request methods, it schedules a one-shot Timer that hides the loading
     * dialog after 15000 ms, alongside the hide that loadAlbumPage itself does after fetching.
     */
    private void requestAlbums() {
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("mymusic_Please_wait"));
        Timer xtimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        };
        xtimer.schedule(task, 15000);

        loadAlbumPage();
    }

    /**
     * Loads the next album page and merges it into albumList. When albumList is non-empty, temp is
     * that same list, so new albums are appended in place and the whole list is re-sorted. The
     * posted runnable reads albumList when it runs and keys it with sort code 3 (album).
     */
    private void loadAlbumPage() {
        resetState();
        final AlbumListAdapter adapter = getCurrentAdapter();
        if (adapter == null)
            return;

        // Fetches synchronously on the calling thread, using albumPage's page and classify.
        Collection<AlbumInfo> albums = MediaServerClient.fetchPage(albumPage);
        WAApplication.appInstance.showLoading(getActivity(), false, null);
        List<AlbumInfo> temp = new ArrayList<AlbumInfo>();
        if (albumList != null && albumList.size() > 0) {
            temp = albumList;
        }
        if (albums != null) {
            temp.addAll(albums);
            // Only the new page needs keys; earlier pages were cached when they arrived.
            cacheSortKeys(albumPage, albums);
        }
        Comparator<AlbumInfo> comparator = getAlbumComparator();
        if (comparator != null) {
            Collections.sort(temp, comparator);
        }
        albumList = temp;
        // Example: page 1 returns albums, page becomes 2; page 2 returns none, page stays 2 and
        // the next load-more asks for 2 again.
        if (albums != null && albums.size() > 0) {
            albumPage.page++;
        }
        adapter.setLoadingMore(false);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                List<AlbumInfo> localList = albumList;
                adapter.setMode(currentTab);
                List<AlbumInfo> keyedList = buildSortModels(localList, 3);
                adapter.setData(keyedList);
                adapter.notifyDataSetChanged();
                adapter.setLoadingMore(false);
                // Ends the load-more gesture whether or not anything new arrived.
                refreshLayout.loadmoreCompleted();
                if (keyedList != null && keyedList.size() > 0) {
                    setEmptyVisible(false);
                } else {
                    setEmptyVisible(true);
                }
            }
        });
    }

    /**
     * Same flow as loadAlbumPage for artists: merge into artistList in place, sort by artist key,
     * advance artistPage only on a non-empty page, then post an update keyed with sort code 2
     * (artist).
     */
    private void loadArtistPage() {
        resetState();
        final AlbumListAdapter adapter = getCurrentAdapter();
        if (adapter == null)
            return;

        Collection<AlbumInfo> artists = MediaServerClient.fetchPage(artistPage);
        WAApplication.appInstance.showLoading(getActivity(), false, null);

        List<AlbumInfo> temp = new ArrayList<AlbumInfo>();
        if (artistList != null && artistList.size() > 0) {
            temp = artistList;
        }

        if (artists != null) {
            temp.addAll(artists);
            cacheSortKeys(artistPage, artists);
        }
        Comparator<AlbumInfo> comparator = getArtistComparator();
        if (comparator != null) {
            Collections.sort(temp, comparator);
        }
        artistList = temp;
        if (artists != null && artists.size() > 0) {
            artistPage.page++;
        }
        adapter.setLoadingMore(false);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                List<AlbumInfo> simpleList = artistList;
                adapter.setMode(currentTab);
                List<AlbumInfo> keyedList = buildSortModels(simpleList, 2);
                adapter.setData(keyedList);
                adapter.notifyDataSetChanged();
                adapter.setLoadingMore(false);
                refreshLayout.loadmoreCompleted();
                if (keyedList != null && keyedList.size() > 0) {
                    setEmptyVisible(false);

                } else {
                    setEmptyVisible(true);
                }
            }
        });
    }

    private void requestArtists() {
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("mymusic_Please_wait"));
        loadArtistPage();
    }

    /**
     * Creates a fresh LocalPhoneMusicMainItem cursor each time, so folder paging starts over.
     * onTabChanged calls it only while folderList is empty.
     */
    private void requestFolders() {
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("mymusic_Please_wait"));
        folderItem = new LocalPhoneMusicMainItem(true, 0, 1);
        loadFolderPage();
    }

    /**
     * Fetches one folder-tab page and hands it to showItems, which groups it and updates the list.
     * Load-more on this tab only completes the gesture and never comes back here.
     */
    private void loadFolderPage() {
        resetState();
        Collection<AlbumInfo> songs = MediaServerClient.fetchPage(folderItem);
        WAApplication.appInstance.showLoading(getActivity(), false, null);
        showItems(songs);
    }

    /**
     * Groups new items into one entry per directory (firDir). When folderList is non-empty, temp
     * is that same list, so counts and new entries change it in place. Each unseen item is
     * compared with the existing entries in order. A matching firDir adds one to that folder's
     * songNum. A matching display name from another directory adds a numeric suffix and rescans.
     * With no match, the item itself becomes the folder entry.
     */
    private List<AlbumInfo> groupFolders(Collection<AlbumInfo> items) {
        List<AlbumInfo> unseen = filterUnseen(items);
        List<AlbumInfo> temp = new ArrayList<AlbumInfo>();
        if (folderList != null && folderList.size() > 0) {
            temp = folderList;
        }
        if (unseen != null && unseen.size() > 0) {
            for (int i = 0; i < unseen.size(); i++) {
                AlbumInfo ci = unseen.get(i);
                if (ci == null)
                    continue;
                LocalMusicAlbumInfo info = (LocalMusicAlbumInfo) ci;
                int symbolCt = 0;
                String newFolderName = info.folderName;
                boolean isDone = false;
                // Example: an entry "Music" exists for dir /a, and an item from dir /b also has
                // folderName "Music". The first pass clashes and tries "Music1"; the next pass
                // finds no clash, so the item is added as "Music1".
                while (!isDone) {
                    boolean isMatched = false;
                    boolean isNameConflict = false;
                    // The scan stops at the first entry that matches either test, so a name clash
                    // found before the matching directory leads to a rescan with the suffixed
                    // name.
                    for (int j = 0; j < temp.size(); j++) {
                        AlbumInfo entry = temp.get(j);
                        if (entry == null)
                            continue;
                        LocalMusicAlbumInfo folder = (LocalMusicAlbumInfo) entry;
                        if (info.firDir.equals(folder.firDir)) {
                            folder.songNum++;
                            isMatched = true;
                            break;
                        } else if (newFolderName.equals(folder.folderName)) {
                            isNameConflict = true;
                            symbolCt++;
                            newFolderName = info.folderName + symbolCt;
                            break;
                        }
                    }
                    // a name clash restarts the scan with the numbered name
                    if (isNameConflict) {
                        continue;
                    }
                    // The item stands for its own folder, so its own count goes up for the song it
                    // represents.
                    if (!isMatched) {
                        info.songNum++;
                        info.folderName = newFolderName;
                        temp.add(ci);
                    }
                    isDone = true;
                }
            }
        }
        return temp;
    }

    /**
     * Collects the file ids of every loaded item in directory dir, as strings, so the folder
     * detail page knows which files belong to it. It returns an empty list when nothing has
     * loaded.
     */
    private List<String> getFolderFileIds(String dir) {
        List<String> ids = new ArrayList<String>();
        if (loadedItems != null && loadedItems.size() > 0) {
            for (int i = 0; i < loadedItems.size(); i++) {
                LocalMusicAlbumInfo info = (LocalMusicAlbumInfo) loadedItems.get(i);
                if (info.firDir.equals(dir)) {
                    ids.add("" + info.fileId);
                }
            }
        }
        return ids;
    }

    /**
     * Keeps only items whose filePath is not in loadedItems, then records them there, so the same
     * file never adds to a folder count twice. It returns null for null input and casts every item
     * to LocalMusicAlbumInfo, so only folder-tab items may pass through.
     */
    private List<AlbumInfo> filterUnseen(Collection<AlbumInfo> items) {
        if (items == null)
            return null;

        List<AlbumInfo> itemList = new ArrayList<AlbumInfo>(items);
        List<AlbumInfo> temp = new ArrayList<AlbumInfo>();
        for (int i = 0; i < itemList.size(); i++) {
            AlbumInfo ci = itemList.get(i);
            boolean isMatched = false;
            // Only loadedItems is checked, not earlier items of the same batch, so two items with
            // one path in a single page both pass.
            for (int j = 0, len = loadedItems.size(); j < len; j++) {
                AlbumInfo loaded = loadedItems.get(j);
                if (loaded == null)
                    continue;
                if (((LocalMusicAlbumInfo) ci).filePath.equals(((LocalMusicAlbumInfo) loaded).filePath)) {
                    isMatched = true;
                    break;
                }
            }

            if (!isMatched) {
                temp.add(ci);
            }
        }

        loadedItems.addAll(temp);
        return temp;
    }

    private void requestSongs() {
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("mymusic_Please_wait"));
        loadSongPage();
    }

    /**
     * Loads the next song page. Unlike the artist and album loaders, it merges into the adapter's
     * current data rather than songList. On the song tab that data is the keyed song list from the
     * last update. It sorts by title key, keeps the result in songList and posts an update keyed
     * with sort code 1 (title).
     */
    private void loadSongPage() {
        resetState();
        AlbumListAdapter adapter = getCurrentAdapter();
        if (adapter == null)
            return;

        Collection<AlbumInfo> songs = MediaServerClient.fetchPage(songPage);
        WAApplication.appInstance.showLoading(getActivity(), false, null);

        List<AlbumInfo> localList = adapter.getData();
        List<AlbumInfo> temp = new ArrayList<AlbumInfo>();
        if (localList != null && localList.size() > 0) {
            temp = localList;
        }

        if (songs != null) {
            temp.addAll(songs);
            cacheSortKeys(songPage, songs);
        }

        Comparator<AlbumInfo> comparator = getTitleComparator();
        if (comparator != null) {
            Collections.sort(temp, comparator);
        }
        songList = temp;
        if (songs != null && songs.size() > 0) {
            songPage.page++;
        }
        adapter.setLoadingMore(false);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                List<AlbumInfo> simpleList = songList;
                adapter.setMode(currentTab);
                List<AlbumInfo> keyedList = buildSortModels(simpleList, 1);
                adapter.setData(keyedList);
                adapter.notifyDataSetChanged();
                adapter.setLoadingMore(false);
                refreshLayout.loadmoreCompleted();
                if (keyedList != null && keyedList.size() > 0) {
                    setEmptyVisible(false);
                } else {
                    setEmptyVisible(true);
                }

                // Each update reinstalls the SideBar handler so that a touched letter jumps to the
                // first item in that section of this adapter; -1 means no item has that letter.
                sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {
                        if (StringUtils.isEmpty(s))
                            return;

                        int position = adapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            listView.setSelection(position);
                            listView.smoothScrollToPosition(position);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs when a fragment-hide message arrives. It clears the adapter's loading-more flag,
     * redraws the list and resets the empty view from the adapter's data, without fetching
     * anything.
     */
    private void refreshOnHide() {
        if (uiHandler == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                AlbumListAdapter adapter = getCurrentAdapter();
                if (adapter == null)
                    return;

                adapter.setLoadingMore(false);
                adapter.notifyDataSetChanged();
                if (adapter.getData() != null && adapter.getData().size() > 0) {
                    setEmptyVisible(false);
                } else {
                    setEmptyVisible(true);
                }
            }
        });
    }

    /**
     * Builds the shared adapter. A tap opens the option menu through onItemClicked. The item
     * action depends on the tab at the time of the action: it plays from the tapped song, opens
     * artist or album details by name, or opens a folder with the file ids collected for its
     * directory.
     */
    private AlbumListAdapter createAdapter() {
        AlbumListAdapter adapter = new AlbumListAdapter(getActivity());
        adapter.setItemClickListener(new AlbumListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, List<AlbumInfo> list) {
                onItemClicked(position, list);
            }
        });
        adapter.setItemActionListener(new AlbumListAdapter.ItemActionListener() {
            @Override
            public void onItemAction(int position, List<AlbumInfo> list) {
                if(currentTab == 0){
                    playSongs(position, list);
                }
                else if(currentTab == 1){
                    FragLocalMusicArtistDetails f = new FragLocalMusicArtistDetails();
                    f.setArtistName(list.get(position).artist);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                }
                else if(currentTab == 2){
                    FragLocalMusicAlbumDetails f = new FragLocalMusicAlbumDetails();
                    f.setAlbumName(list.get(position).album);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                }else if(currentTab == 3){
                    folderLevel = 0;
                    AlbumInfo data = list.get(position);
                    FragLocalMusicFolderDetail f = new FragLocalMusicFolderDetail();
                    //获取当前文件ID集合
                    List<String>  fileIds = getFolderFileIds(((LocalMusicAlbumInfo)data).firDir);
                    f.setFolder(data,fileIds);
                    if (getActivity() == null)
                        return;
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                }
            }
        });

        return adapter;
    }

    /**
     * Looks up header, tab and SideBar views in rootView and labels them from SkinResources. The
     * more button stays invisible unless config.AppConfig.moreEnabled is set. It runs on each
     * onCreateView, including when rootView is reused.
     */
    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();
        rootView.findViewById(R.id.vheader);

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);

        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);

        if (config.AppConfig.moreEnabled)
            moreButton.setVisibility(View.VISIBLE);
        emptyView = (TextView) rootView.findViewById(R.id.emtpy_textview);
        tabLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);
        tabLayout.setVisibility(View.VISIBLE);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        songRadio = (RadioButton) rootView.findViewById(R.id.radio_one);
        artistRadio = (RadioButton) rootView.findViewById(R.id.radio_two);
        albumRadio = (RadioButton) rootView.findViewById(R.id.radio_three);
        folderRadio = (RadioButton) rootView.findViewById(R.id.radio_four);
        songRadio.setText(SkinResources.getString("content_Song"));
        artistRadio.setText(SkinResources.getString("content_Artist"));
        albumRadio.setText(SkinResources.getString("content_Album"));
        folderRadio.setText(SkinResources.getString("search_Folder"));
        // Sets up refreshLayout and listView, which bindListeners and the loaders use afterwards.
        this.initPullToRefresh(rootView);
        this.titleView.setText(SkinResources.getString("content_Phone").toUpperCase());
        this.initPageView(rootView);
        this.setEmptyText(rootView, SkinResources.getString("search_NO_Result"));
        this.setEmptyVisible(false);

        sideBarLayout = rootView.findViewById(R.id.rl_sidebar);
        sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
        sideBarDialog = (TextView) rootView.findViewById(R.id.dialog);
        sideBarLayout.setVisibility(View.VISIBLE);
        sideBar.setTextView(sideBarDialog);
        sideBar.setVisibility(View.VISIBLE);
    }

    /**
     * Binds navigation, paging and tab switching. Pull-to-refresh only ends the gesture on every
     * tab without reloading. Load-more pages songs, artists or albums, and on the folder tab it
     * only completes.
     */
    @Override
    public void bindListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        this.moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FragNormalLocalPhoneMusicMainSearch f = new FragNormalLocalPhoneMusicMainSearch();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f,
                        true);
            }
        });

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                if (currentTab == 0) {
                    refreshLayout.refreshCompleted();
                } else if (currentTab == 1) {
                    refreshLayout.refreshCompleted();
                } else if (currentTab == 2) {
                    refreshLayout.refreshCompleted();
                } else {
                    refreshLayout.refreshCompleted();
                }
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                if (currentTab == 0) {
                    loadSongPage();
                } else if (currentTab == 1) {
                    loadArtistPage();
                } else if (currentTab == 2) {
                    loadAlbumPage();
                } else {
                    pullToRefreshLayout.loadmoreCompleted();
                }
            }
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onTabChanged(checkedId);
            }
        });
        // Loads each item's album art into its row icon at the width_120 size, with the adapter's
        // placeholder for both loading and error.
        listView.setOnScrollListener(new ListScrollListener() {

            @Override
            public void loadItemImage(AbsListView view, int position) {
                AlbumListAdapter adp = getCurrentAdapter();
                if (adp == null)
                    return;

                ImageView iconView = FragTabPTRBase.findImageView(listView, position,
                        R.id.vicon);
                if (iconView != null) {
                    AlbumInfo item = (AlbumInfo) adp.getItem(position);
                    int size = WAApplication.appInstance.getResources()
                            .getDimensionPixelSize(R.dimen.width_120);
                    ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(
                            size, size);
                    final ImageLoadConfig cfg = ImageLoadConfig
                            .parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(adp.getPlaceholderResId())
                            .setErrorResId(adp.getPlaceholderResId())
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .setSize(overrideSize).build();
                    GlideMgtUtil.loadStringRes(getActivity()
                                    .getApplicationContext(), iconView,
                            item.albumArtURI, cfg, null);
                }
            }

            // Resumes the adapter once scrolling stops.
            @Override
            public void onScrollIdle(AbsListView view, int scrollState) {
                ListStateListener adp = getCurrentAdapter();
                if (adp == null)
                    return;
                adp.setPaused(false);
            }

            @Override
            public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

    }

    @Override
    public void initData() {
    }

    /**
     * The adapter must be set before requestSongs, because every loader returns early while
     * getCurrentAdapter is null. The last constructor argument is the classify value that
     * cacheSortKeys reads.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.listView.setAdapter(createAdapter());
        // classify: 2 = title, 0 = artist, 1 = album
        this.songPage = new MusicSplitPageItem(true, 50, 1, 2);
        this.artistPage = new MusicSplitPageItem(true, 50, 1, 0);
        this.albumPage = new MusicSplitPageItem(true, 50, 1, 1);
        currentTab = 0;
        requestSongs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // buildSortModels uses this parser, so it must be set before any posted list update runs.
        characterParser = CharacterParser.getInstance();
    }

    /**
     * Keeps rootView across view recreation and detaches it from its old parent first, since a
     * View can belong to only one parent. It inflates frag_local_music_folder_detail on first use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.frag_local_music_folder_detail, null);

        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        initViews();
        bindListeners();
        initData();
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Observer callback; only TYPE_FRAGMENT_HIDE menu messages are handled.
     */
    @Override
    public void update(Observable arg0, Object data) {
        if (data instanceof MessageMenuObject) {
            MessageMenuObject menu = (MessageMenuObject) data;
            if (menu.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshOnHide();
            }
        }
    }

    /**
     * Orders albums by cached sort key, case-insensitively. If either album lacks a key, the pair
     * falls back to PinyinComparator on the raw names.
     */
    protected Comparator<AlbumInfo> getAlbumComparator() {
        return new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo arg0, AlbumInfo arg1) {
                String s1 = sortKeyCache.get(arg0.album);
                String s2 = sortKeyCache.get(arg1.album);
                if (s1 != null && s2 != null) {
                    return s1.compareToIgnoreCase(s2);
                } else {
                    return PinyinComparator.compare(arg0.album, arg1.album);
                }
            }
        };
    }

    protected Comparator<AlbumInfo> getArtistComparator() {
        return new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo arg0, AlbumInfo arg1) {
                String s1 = sortKeyCache.get(arg0.artist);
                String s2 = sortKeyCache.get(arg1.artist);
                if (s1 != null && s2 != null) {
                    return s1.compareToIgnoreCase(s2);
                } else {
                    return PinyinComparator.compare(arg0.artist, arg1.artist);
                }
            }
        };
    }

    protected Comparator<AlbumInfo> getTitleComparator() {
        return new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo arg0, AlbumInfo arg1) {
                String s1 = sortKeyCache.get(arg0.title);
                String s2 = sortKeyCache.get(arg1.title);
                if (s1 != null && s2 != null) {
                    return s1.compareToIgnoreCase(s2);
                } else {
                    return PinyinComparator.compare(arg0.title, arg1.title);
                }
            }
        };
    }

    /**
     * Switches tabs: a non-empty cached list is redisplayed through updateListView, otherwise the
     * tab's request method fetches its first page. The SideBar is hidden only for folders.
     */
    private void onTabChanged(int checkedId) {
        if (checkedId == songRadio.getId()) {
            sideBar.setVisibility(View.VISIBLE);
            currentTab = 0;
            if (songList != null && songList.size() > 0) {
                updateListView(currentTab, songList);
            } else {
                requestSongs();
            }
        } else if (checkedId == artistRadio.getId()) {
            sideBar.setVisibility(View.VISIBLE);
            currentTab = 1;
            if (artistList != null && artistList.size() > 0) {
                updateListView(currentTab, artistList);
            } else {
                requestArtists();
            }
        } else if (checkedId == albumRadio.getId()) {
            sideBar.setVisibility(View.VISIBLE);
            currentTab = 2;
            if (albumList != null && albumList.size() > 0) {
                updateListView(currentTab, albumList);
            } else {
                requestAlbums();
            }
        } else if (checkedId == folderRadio.getId()) {
            sideBar.setVisibility(View.INVISIBLE);
            currentTab = 3;
            if (folderList != null && folderList.size() > 0) {
                updateListView(currentTab, folderList);
            } else {
                requestFolders();
            }
        }
    }

    /**
     * Sets each item's name from the field picked by tab (1 title, 2 artist, 3 album; null or
     * empty becomes "") and its index letter from the first character of that name's pinyin.
     * Example: pinyin "beijing" gives "B", and pinyin starting with a digit gives "#". The items
     * are changed in place and returned in a new list; null input returns null.
     */
    private List<AlbumInfo> buildSortModels(List<AlbumInfo> list, int tab) {
        if (list == null) {
            return null;
        } else {
            List<AlbumInfo> sortList = new ArrayList<AlbumInfo>();
            for (int i = 0; i < list.size(); i++) {
                AlbumInfo listItem = list.get(i);
                String currentStr = "";
                if (tab == 1) {
                    currentStr = list.get(i).getTitle();
                } else if (tab == 2) {
                    currentStr = list.get(i).getArtist();
                } else if (tab == 3) {
                    currentStr = list.get(i).getAlbum();
                }
                if (TextUtils.isEmpty(currentStr)) {
                    currentStr = "";
                }
                listItem.setName(currentStr);
                String pinyin = characterParser.toPinyin(currentStr);
                String sortString = StringUtils.isEmpty(pinyin) ? ""
                        : pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    listItem.setSortLatters(sortString.toUpperCase());
                } else {
                    listItem.setSortLatters("#");
                }
                sortList.add(listItem);
            }
            return sortList;
        }
    }

    private void resetState() {
    }

    /**
     * Prepares the option menu for the tapped item. The artist and album options appear only when
     * that field is non-null, not blank and not "<UNKNOWN>" in any letter case. Example: an artist
     * of "<unknown>" upper-cases to "<UNKNOWN>", so the artist option is hidden.
     */
    public void onItemClicked(int position, List<AlbumInfo> list) {
        setOptionTracks(list, position);
        setDeleteOptionVisible(false);
        prepareOptionMenu();

        AlbumInfo info = list.get(position);
        String txt = info.artist;
        if (txt != null && !txt.toUpperCase().equals("<UNKNOWN>") && info.artist.trim().length() != 0) {
            setArtistOptionVisible(true);
        } else {
            setArtistOptionVisible(false);
        }

        txt = info.album;

        if (txt != null && !txt.toUpperCase().equals("<UNKNOWN>") && info.album.trim().length() != 0) {
            setAlbumOptionVisible(true);
        } else {
            setAlbumOptionVisible(false);
        }

        showOptionMenu(listView);
    }

    /**
     * Redisplays a cached list without fetching. The posted runnable hides the loading dialog and
     * the empty view, sets the adapter mode to tab, and for tabs 0 to 2 reinstalls the SideBar
     * handler and rebuilds the index letters with sort code currentTab + 1. Folders are shown as
     * they are.
     */
    private void updateListView(final int tab, final List<AlbumInfo> items) {
        if (uiHandler == null)
            return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                final AlbumListAdapter adapter = getCurrentAdapter();
                if (adapter == null)
                    return;
                if (items != null && items.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                adapter.setMode(tab);

                // This branch reads currentTab when the runnable runs, not the tab argument.
                if (currentTab == 0 || currentTab == 1 || currentTab == 2) {
                    sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                        @Override
                        public void onTouchingLetterChanged(String s) {
                            if (StringUtils.isEmpty(s))
                                return;

                            int position = adapter.getPositionForSection(s.charAt(0));
                            if (position != -1) {
                                listView.setSelection(position);
                                listView.smoothScrollToPosition(position);
                            }
                        }
                    });

                    int sortKey = 1;
                    if (currentTab == 0) {
                        sortKey = 1;
                    } else if (currentTab == 1) {
                        sortKey = 2;
                    } else if (currentTab == 2) {
                        sortKey = 3;
                    }
                    adapter.setData(buildSortModels(items, sortKey));
                } else {
                    adapter.setData(items);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Starts playback of list from position as a non-radio source with an empty search URL, then
     * asks the host activity to show its play view. The host must be a MusicContentPagersActivity
     * for the cast to succeed.
     */
    protected void playSongs(int position, List<AlbumInfo> list) {
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Source = sourceItem.Name = org.teleal.cling.c.a.a.z.a.b;

        sourceItem.SearchUrl = "";
        sourceItem.isRadio = false;
        PlayService.play(sourceItem, list, position);
        ((MusicContentPagersActivity) getActivity()).showPlayView(true);
    }

    /**
     * Groups a fetched folder page into folderList. It advances folderItem.currPage only when the
     * page was non-empty, then posts an update that hands folderList to the adapter as it is.
     */
    private void showItems(Collection<AlbumInfo> folders) {
        List<AlbumInfo> folderGroup = null;
        folderGroup = groupFolders(folders);
        if(folderGroup == null){
            if (uiHandler == null)
                return;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(folderList!=null&&folderList.size()>0){
                        setEmptyVisible(false);
                    }else {
                        setEmptyVisible(true);
                    }
                    AlbumListAdapter adapter = getCurrentAdapter();
                    if (adapter == null)
                        return;
                    adapter.setMode(currentTab);
                    adapter.setData((List<AlbumInfo>) null);
                    adapter.notifyDataSetChanged();
                }
            });
        }else {
            folderList = folderGroup;
            if (folders != null && folders.size() > 0) {
                folderItem.currPage++;
            }
            if (uiHandler == null)
                return;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    AlbumListAdapter adapter = getCurrentAdapter();
                    if (adapter == null)
                        return;
                    refreshLayout.loadmoreCompleted();
                    adapter.setLoadingMore(false);
                    adapter.setMode(currentTab);
                    adapter.setData(folderList);
                    adapter.notifyDataSetChanged();
                    if (folderList != null && folderList.size() > 0) {
                        setEmptyVisible(false);
                    } else {
                        setEmptyVisible(true);
                    }
                }
            });
        }
    }

    /**
     * Computes pinyin sort keys for the field chosen by pageItem.classify (2 title, 0 artist, 1
     * album) and stores them in sortKeyCache. Strings already cached or null are skipped. The
     * shared PinyinCache is checked before converting, and any new key is stored there too, so
     * each string is converted at most once while the cache holds it.
     */
    private void cacheSortKeys(MusicSplitPageItem pageItem, Collection<AlbumInfo> items) {
        for (AlbumInfo item : items) {
            if (pageItem == null || item == null)
                continue;

            String srcString = null;
            if (pageItem.classify == 2) {
                srcString = item.title;
            } else if (pageItem.classify == 0) {
                srcString = item.artist;
            } else if (pageItem.classify == 1) {
                srcString = item.album;
            }

            if (srcString == null || sortKeyCache.containsKey(srcString))
                continue;

            String sortKey = PinyinCache.get(srcString);

            if (sortKey == null) {
                sortKey = PinyinConverter.toPinyin(srcString, "");
                if (sortKey != null) {
                    PinyinCache.put(srcString, sortKey);
                }
            }

            if (sortKey != null) {
                sortKeyCache.put(srcString, sortKey);
            }
        }
    }
}
