/*
 * Shows the songs of one local music folder, either as a flat list sorted by pinyin or, when
 * folder browsing is on, as one level of a folder tree. At that level, songs that sit deeper are
 * collapsed into one entry per sub-folder name. onActivityCreated builds a page request from the
 * folder's song count and search key, and loadSongs fetches it on a worker thread through
 * MediaServerClient. The result goes either to appendSongs or to buildFolderEntries and then
 * updateFolderList, and both post adapter updates back through the shared handler before filling
 * in album art on another thread. Tapping a sub-folder opens a new instance one level deeper,
 * configured by setDirLevel and setFolder before it is attached; tapping a song starts playback.
 */
package com.galsaza.view.pagesmsccontent.mymusic.phonemusic;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pinyin.cache.PinyinCache;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.adapter.localmusic.AlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayService;
import com.galsaza.utils.pinyin.PinyinComparator;
import com.galsaza.utils.pinyin.PinyinConverter;
import com.galsaza.view.dialog.LoadingDialog4;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.AlbumArtHelper;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;

import config.AppConfig;
import config.ThemeColors;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.wireme.mediaserver.MediaServerClient;
import org.wireme.mediaserver.MusicSplitPageItem;

public class FragLocalMusicFolderDetail extends FragTabLocBase {
    private Button backButton = null;
    private TextView titleView = null;
    private View emptyView = null;
    private TextView emptyTextView = null;
    private RelativeLayout contentLayout = null;
    private AlbumAdapter adapter = null;
    /**
     * Paging request for MediaServerClient. Its page advances after each non-empty fetch, and its
     * searchKey is copied from setFolder's result.
     */
    MusicSplitPageItem splitPageItem = null;
    /**
     * Worker threads post through this handler to get back to the thread that created the fragment
     * before they touch views or the adapter.
     */
    private Handler handler = new Handler();
    private AlbumInfo folderInfo = null;
    private Button moreButton;

    /**
     * Quoted, comma-separated file ids built by setFolder. It stays empty when setFolder gets no
     * ids.
     */
    private String searchKey = "";
    /**
     * Rows handed to the adapter. In folder mode it holds folder entries first, then songs. Worker
     * threads and posted runnables both read it.
     */
    private List<AlbumInfo> currentList = new ArrayList<AlbumInfo>();

    /**
     * Every song fetched so far by this instance, before grouping. collectFileIds scans it to find
     * the songs under a tapped sub-folder.
     */
    private List<AlbumInfo> allSongs = new ArrayList<AlbumInfo>();

    /**
     * Static, so all instances share it. It maps a title, artist or album string to its pinyin
     * spelling for sorting, and it is synchronized because the loading thread fills it.
     */
    public static final Map<String, String> pinyinMap = Collections.synchronizedMap(new HashMap<String, String>());
    TextView directoryView;
    /**
     * Index into currDirArr that this instance groups by. The first screen uses 1, and each opened
     * sub-folder adds one.
     */
    int dirLevel = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WAApplication.appInstance.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation. It is detached from its old parent
        // first because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_local_phone_music_mian, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }

        }

        // initViews must run before bindListeners: it creates the adapter, and bindListeners skips
        // the adapter listeners while adapter is null.
        initViews();
        bindListeners();
        applyTheme();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // folderInfo comes from setFolder before the fragment is attached. Without it, the request
        // asks for zero songs.
        int songNum = folderInfo != null ? ((LocalMusicAlbumInfo) folderInfo).songNum : 0;
        splitPageItem = new MusicSplitPageItem(true, songNum, 1, 2);
        splitPageItem.searchKey = searchKey;
        // Runs here rather than in onCreate because the load path writes to the adapter and views
        // made in initViews.
        loadSongs();
    }

    @Override
    public void initViews() {
        rootView.findViewById(R.id.vheader);

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.vcontent);

        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // INVISIBLE, unlike GONE, keeps the button's space in the header layout.
        moreButton.setEnabled(true);
        moreButton.setVisibility(View.INVISIBLE);

        directoryView = (TextView) rootView.findViewById(R.id.tv_directory);

        emptyView = rootView.findViewById(R.id.vprt_list_box_empty);
        emptyTextView = (TextView) rootView.findViewById(R.id.emtpy_textview);

        initPullToRefresh(rootView);
        // In folder mode the title is a fixed label; otherwise it is the folder's own name.
        if (folderInfo != null) {
            if (AppConfig.browseByFolder) {
                titleView.setText(SkinResources.getString("search_Folder"));
            } else {
                titleView.setText(((LocalMusicAlbumInfo) folderInfo).folderName);
            }
        }

        // 初始化PageView
        initPageView(rootView);

        if (directoryView != null) {
            if (AppConfig.browseByFolder) {
                directoryView.setVisibility(View.VISIBLE);
                if (folderInfo != null && folderInfo instanceof LocalMusicAlbumInfo) {
                    String[] currDirArr = ((LocalMusicAlbumInfo) folderInfo).currDirArr;
                    if (currDirArr != null) {
                        // Joins the first dirLevel path parts, each preceded by File.separator.
                        // For example, dirLevel 2 with currDirArr {"sdcard","Music","Rock"} gives
                        // "/sdcard/Music". Indices past the array's end are skipped.
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < dirLevel; i++) {
                            if (i < currDirArr.length) {
                                sb.append(File.separator + currDirArr[i]);
                            }
                        }
                        directoryView.setText(sb.toString());
                    } else {
                        directoryView.setText("");
                    }
                } else {
                    directoryView.setText("");
                }
            } else {
                directoryView.setVisibility(View.GONE);
            }
        }

        // The adapter starts empty, so updateEmptyView(true) shows the loading text until the
        // first page arrives.
        adapter = new AlbumAdapter(getActivity());
        listView.setAdapter(adapter);
        updateEmptyView(true);

    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FragmentNavigator.goBack(getActivity());

            }

        });

        if (directoryView != null) {
            if (AppConfig.browseByFolder) {
                directoryView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // On the first level there is nothing to go up to. Deeper levels pop this
                        // fragment, which shows the parent level again.
                        if (dirLevel <= 1) {
                            return;
                        }
                        FragmentNavigator.goBack(getActivity());
                    }

                });
            }
        }

        // Pull-to-refresh and load-more only end their spinners here; neither fetches again.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        pullToRefreshLayout.refreshCompleted();
                    }
                });

            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        refreshLayout.loadmoreCompleted();
                    }
                });
            }

        });

        if (adapter != null) {
            // A row's load callback opens the option menu for that row through onItemClick.
            adapter.setOnAlbumLoadListener(new AlbumAdapter.OnAlbumLoadListener() {

                @Override
                public void onAlbumLoad(int index, List<AlbumInfo> album_list) {
                    FragLocalMusicFolderDetail.this.onItemClick(index, album_list);

                }
            });

            adapter.setOnAlbumItemClickListener(new AlbumAdapter.OnAlbumItemClickListener() {

                @Override
                public void onAlbumItemClick(int position, final List<AlbumInfo> album_list) {
                    if (AppConfig.browseByFolder) {
                        final AlbumInfo albumInfo = album_list.get(position);
                        LocalMusicAlbumInfo localMusicAlbumInfo = (LocalMusicAlbumInfo) albumInfo;
                        if (localMusicAlbumInfo.isFolder) {
                            // The child gets one level more and a search key made of the file ids
                            // of every loaded song whose directory name at this level matches the
                            // tapped entry. Both must be set before addFragment, since the child
                            // reads them while building its view and request.
                            final FragLocalMusicFolderDetail frag = new FragLocalMusicFolderDetail();
                            frag.setDirLevel(dirLevel + 1);
                            frag.setFolder(albumInfo, collectFileIds(localMusicAlbumInfo.currDirArr));

                            FragmentNavigator.addFragment(getActivity(),
                                                R.id.vfrag,
                                                frag, true);

                        } else {
                            LoadingDialog4 loadingDialog = new LoadingDialog4(getActivity());
                            loadingDialog.show();

                            // Splits the list again so a tapped position can be mapped into the
                            // song-only list that goes to the player.
                            List<AlbumInfo> folder_list = new ArrayList<AlbumInfo>();
                            List<AlbumInfo> music_list = new ArrayList<AlbumInfo>();
                            if (album_list != null) {
                                for (AlbumInfo info : album_list) {
                                    LocalMusicAlbumInfo lInfo = (LocalMusicAlbumInfo) info;
                                    if (lInfo.isFolder) {
                                        folder_list.add(info);
                                    } else {
                                        music_list.add(info);
                                    }
                                }
                            }

                            // Folders are listed first, so shift the position into the song list
                            int select = 0;
                            // For example, 3 folders and position 5 give song index 2. A result
                            // below zero is clamped to the first song.
                            select = position - folder_list.size();
                            if (select < 0) {
                                select = 0;
                            }

                            playTrack(select, music_list);
                        }
                    } else {
                        // In flat mode the whole list is played, starting at the tapped position.
                        LoadingDialog4 loadingDialog = new LoadingDialog4(getActivity());
                        loadingDialog.show();
                        playTrack(position, album_list);
                    }
                }
            });
        }

    }

    @Override
    public void applyTheme() {
        applyColors();
    }

    /**
     * Posts to the handler, and from there starts a new thread, so the network fetch never runs on
     * the handler's thread. If there is no handler, nothing loads.
     */
    private void loadSongs() {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                new Thread(loadRunnable).start();
            }
        });
    }

    /**
     * Runs on the worker thread. It fetches one page and sends it to the folder grouping or to the
     * flat merge, according to AppConfig.browseByFolder.
     */
    final Runnable loadRunnable = new Runnable() {

        @Override
        public void run() {
            splitPageItem.shouldExecuteSearchKey = true;
            if (splitPageItem == null) {
                return;
            }
            Collection<AlbumInfo> albumList = MediaServerClient.fetchPage(splitPageItem);
            if (AppConfig.browseByFolder) {
                updateFolderList(albumList);
            } else {
                appendSongs(albumList);
            }
        }
    };

    /**
     * Builds a source description and hands the song list with start index i to PlayService, then
     * shows the player view. The cast requires the host activity to be MusicContentPagersActivity.
     */
    protected void playTrack(int i, List<AlbumInfo> album_list) {
        SourceItemBase item = new SourceItemBase();
        item.Source = org.teleal.cling.c.a.a.z.a.b;
        item.Name = org.teleal.cling.c.a.a.z.a.b;
        item.SearchUrl = "";
        item.isRadio = false;
        PlayService.play(item, album_list, i, new Object[0]);
        ((MusicContentPagersActivity) getActivity()).showPlayView(true);
    }

    /**
     * Prepares the option menu for one row: it passes the list and the index, hides the delete
     * entry, and enables the artist and album entries only when the row has a real value.
     */
    public void onItemClick(int index, List<AlbumInfo> album_list) {
        setOptionTracks(album_list, index);

        setDeleteOptionVisible(false);
        prepareOptionMenu();

        AlbumInfo info = album_list.get(index);

        // A value counts as missing when it is null, blank, or "<unknown>" in any case; for
        // example, "<Unknown>" upper-cased matches.
        if (info.artist == null || info.artist.toUpperCase().equals("<UNKNOWN>") || info.artist.trim().length() == 0) {
            setArtistEnabled(false);
        } else {
            setArtistEnabled(true);
        }

        if (info.album == null || info.album.toUpperCase().equals("<UNKNOWN>") || info.album.trim().length() == 0) {
            setAlbumEnabled(false);
        } else {
            setAlbumEnabled(true);
        }
        showOptionMenu(listView);
    }

    @Override
    public void updateEmptyView(boolean isloading) {
        if (isloading) {
            emptyTextView.setText(SkinResources.getString("mymusic_Loading____"));
        } else {
            emptyTextView.setText(SkinResources.getString("mymusic_No_song"));
        }

        if (adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            MessageMenuObject messageObject = (MessageMenuObject) data;
            MessageMenuType type = messageObject.getType();
            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshAdapterState();
            }
        }
    }

    private void applyColors() {
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(ThemeColors.contentBgColor);
        }
        if (emptyTextView != null) {
            emptyTextView.setTextColor(ThemeColors.titleColor);
        }
        if (directoryView != null) {
            directoryView.setTextColor(ThemeColors.titleColor);
        }
        if (emptyView != null) {
            emptyView.setBackgroundColor(ThemeColors.contentBgColor);
        }
    }

    private void refreshAdapterState() {

        if (handler == null) {
            return;
        }

        // Posted so that the adapter and the views are changed on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter == null) {
                    return;
                }
                adapter.setEditMode(false);
                adapter.notifyDataSetChanged();
                if (adapter.getData() != null && adapter.getData().size() > 0) {
                    updateEmptyView(false);
                } else {
                    updateEmptyView(true);
                }
            }
        });
    }


    /**
     * Compares by cached pinyin of the titles, ignoring case, when both are cached. Otherwise it
     * falls back to PinyinComparator on the raw titles.
     */
    protected Comparator<AlbumInfo> createComparator() {

        Comparator<AlbumInfo> comparator = new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo left, AlbumInfo right) {
                String leftPinyin = pinyinMap.get(left.title);
                String rightPinyin = pinyinMap.get(right.title);
                if (leftPinyin != null && rightPinyin != null) {
                    return leftPinyin.compareToIgnoreCase(rightPinyin);
                } else {
                    return PinyinComparator.compare(left.title, right.title);
                }
            }
        };

        return comparator;
    }

    /**
     * Merges a fetched page into the adapter's current data, sorts it and publishes it. When the
     * adapter has no data yet, a fresh list is used instead.
     */
    private void appendSongs(Collection<AlbumInfo> albumList) {
        List<AlbumInfo> list = adapter.getData();
        List<AlbumInfo> temp = new ArrayList<AlbumInfo>();
        if (list == null || list.size() <= 0) {
            list = temp;
        }

        if (albumList != null) {
            list.addAll(albumList);
            // Pinyin keys are cached right after adding so that the sort below can find them in
            // pinyinMap.
            cachePinyinKeys(albumList);
        }


        Comparator<AlbumInfo> comparator = createComparator();
        if (comparator != null) {
            Collections.sort(list, comparator);
        }

        currentList = list;

        // The page advances only when the fetch returned songs, so an empty result leaves the
        // request on the same page.
        if (albumList != null && albumList.size() > 0) {
            splitPageItem.page++;
        }

        adapter.setEditMode(false);
        // View updates are posted to the handler's thread, and the runnable reads currentList when
        // it runs.
        handler.post(new Runnable() {

            @Override
            public void run() {
                List<AlbumInfo> list = currentList;

                adapter.setSelectedPosition(0);
                adapter.setData(list);
                adapter.notifyDataSetChanged();
                adapter.setEditMode(false);
                refreshLayout.loadmoreCompleted();

                if (list != null && list.size() > 0) {
                    updateEmptyView(false);
                } else {
                    updateEmptyView(true);
                }
            }
        });
        // Album art is resolved after the list is published, on a separate thread. One more notify
        // then redraws the rows with their art.
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < currentList.size(); i++) {
                    currentList.get(i).albumArtURI = AlbumArtHelper.getAlbumArtUri(currentList.get(i));
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        }).start();

    }

    /**
     * Must be called before the fragment builds its view, since initViews, the grouping and
     * collectFileIds all read dirLevel.
     */
    public void setDirLevel(int dirLevel) {
        this.dirLevel = dirLevel;
    }

    // Groups the songs by their sub-folder at the current directory level
    private List<AlbumInfo> buildFolderEntries(Collection<AlbumInfo> albumList) {
        List<AlbumInfo> collectionList = new ArrayList<AlbumInfo>();

        collectionList.addAll(albumList);

        // Every fetched song goes into allSongs whether or not it ends up under a folder entry, so
        // collectFileIds can see it later.
        allSongs.addAll(collectionList);

        List<AlbumInfo> outList = new ArrayList<AlbumInfo>();

        // When earlier pages exist, grouping continues on currentList itself, so new songs join
        // folder entries that are already shown.
        if (currentList != null && currentList.size() > 0) {
            outList = currentList;
        }

        if (collectionList.size() <= 0) {
            return outList;
        }

        for (int i = 0; i < collectionList.size(); i++) {
            AlbumInfo info = collectionList.get(i);
            if (info != null) {
                LocalMusicAlbumInfo localMusicAlbumInfo = (LocalMusicAlbumInfo) info;
                String[] currDirArr = localMusicAlbumInfo.currDirArr;

                boolean isFolder = false;
                // A song lies inside a sub-folder when its path has an entry past dirLevel. For
                // example, with dirLevel 1, a path of length 3 groups under currDirArr[1], while a
                // path of length 1 is shown as a song.
                if (currDirArr == null || currDirArr.length < (dirLevel + 1)) {
                    isFolder = false;
                } else {
                    isFolder = true;
                }

                if (!isFolder) {
                    localMusicAlbumInfo.songNum++;
                    localMusicAlbumInfo.isFolder = isFolder;
                    outList.add(info);
                } else {
                    // The first song seen for a folder name becomes that folder's entry. Later
                    // songs with the same name at this level only add one to that entry's songNum.
                    String name = currDirArr[dirLevel];
                    boolean exist = false;
                    for (int k = 0; k < outList.size(); k++) {
                        AlbumInfo existing = outList.get(k);
                        if (existing != null) {
                            LocalMusicAlbumInfo existingInfo = (LocalMusicAlbumInfo) existing;
                            String[] existingDirArr = existingInfo.currDirArr;
                            // Entries whose path is too short are direct songs and are skipped
                            // when matching names.
                            if (existingDirArr == null || existingDirArr.length < (dirLevel + 1)) {
                                continue;
                            }
                            String existingName = existingDirArr[dirLevel];
                            if (TextUtils.equals(name, existingName)) {
                                exist = true;
                                existingInfo.songNum++;
                                break;
                            }
                        }
                    }

                    if (!exist) {
                        localMusicAlbumInfo.songNum++;
                        localMusicAlbumInfo.isFolder = isFolder;
                        outList.add(info);
                    }
                }
            }
        }

        return outList;
    }

    /**
     * Groups the page, then reorders the result so folders come before songs. Each group keeps its
     * relative order.
     */
    private void updateFolderList(Collection<AlbumInfo> albumList) {
        List<AlbumInfo> list = buildFolderEntries(albumList);
        List<AlbumInfo> folder_list = new ArrayList<AlbumInfo>();
        List<AlbumInfo> music_list = new ArrayList<AlbumInfo>();
        if (list != null) {
            for (AlbumInfo info : list) {
                LocalMusicAlbumInfo lInfo = (LocalMusicAlbumInfo) info;
                if (lInfo.isFolder) {
                    folder_list.add(info);
                } else {
                    music_list.add(info);
                }
            }
        }

        // folder_list and music_list hold their own references, so clearing currentList, which may
        // be the very list just returned, does not lose any entries.
        if (currentList != null) {
            currentList.clear();
        }
        currentList.addAll(folder_list);
        currentList.addAll(music_list);

        if (albumList != null && albumList.size() > 0) {
            splitPageItem.page++;
        }

        adapter.setEditMode(false);
        handler.post(new Runnable() {

            @Override
            public void run() {
                List<AlbumInfo> list = currentList;

                adapter.setSelectedPosition(0);
                adapter.setData(list);
                // Folder mode and the level are passed on so the adapter can render folder rows
                // for this depth.
                adapter.setFolderMode(true, dirLevel);
                adapter.notifyDataSetChanged();
                adapter.setEditMode(false);
                refreshLayout.loadmoreCompleted();

                if (list != null && list.size() > 0) {
                    updateEmptyView(false);
                } else {
                    updateEmptyView(true);
                }
            }
        });
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < currentList.size(); i++) {
                    currentList.get(i).albumArtURI = AlbumArtHelper.getAlbumArtUri(currentList.get(i));
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        }).start();
    }

    /**
     * Stores the folder and joins the ids as quoted, comma-separated values; for example, ids "12"
     * and "40" give "'12','40'". A null or empty list leaves searchKey unchanged. Must be called
     * before onActivityCreated, which copies searchKey into the request.
     */
    public void setFolder(AlbumInfo info, List<String> folderIds) {
        folderInfo = info;
        if (folderIds != null && folderIds.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < folderIds.size(); i++) {
                sb.append('\'');
                sb.append(folderIds.get(i));
                sb.append('\'');

                if (i < folderIds.size() - 1) {
                    sb.append(',');
                }
            }
            searchKey = sb.toString();
        }
    }

    /**
     * Chooses the field to convert by classify: 2 uses the title, 0 the artist and 1 the album;
     * other values cache nothing. The shared PinyinCache is checked before converting, and a new
     * result is stored both there and in pinyinMap. Keys already in pinyinMap are skipped.
     */
    private void cachePinyinKeys(Collection<AlbumInfo> albumList) {
        for (AlbumInfo infoItem : albumList) {
            if (splitPageItem != null && infoItem != null) {
                String key = null;
                if (splitPageItem.classify == 2) {
                    key = infoItem.title;
                } else if (splitPageItem.classify == 0) {
                    key = infoItem.artist;
                } else if (splitPageItem.classify == 1) {
                    key = infoItem.album;
                }
                if (key != null && !pinyinMap.containsKey(key)) {
                    String value = PinyinCache.get(key);
                    if (value == null) {
                        value = PinyinConverter.toPinyin(key, "");
                        if (value != null) {
                            PinyinCache.put(key, value);
                        }
                    }

                    if (value != null) {
                        pinyinMap.put(key, value);
                    }
                }
            }
        }
    }

    /**
     * Returns, as strings, the fileId of every loaded song whose directory name at dirLevel equals
     * dirArr[dirLevel]. For example, with dirLevel 1 and dirArr {"sdcard","Music"}, a song at
     * {"sdcard","Music","Rock"} matches. Only songs already in allSongs are considered.
     */
    private List<String> collectFileIds(String[] dirArr) {
        List<String> folderIds = new ArrayList<String>();
        if (allSongs == null || allSongs.size() <= 0) {
            return folderIds;
        }
        if (dirArr == null || dirArr.length == 0) {
            return folderIds;
        }

        for (int i = 0; i < allSongs.size(); i++) {
            LocalMusicAlbumInfo info = (LocalMusicAlbumInfo) allSongs.get(i);
            String[] currArr = info.currDirArr;
            if (currArr == null || currArr.length == 0) {
                continue;
            }
            // Paths with no entry at dirLevel cannot name a folder at this level, and reading that
            // index would go out of bounds.
            if (currArr.length <= dirLevel) {
                continue;
            }

            if (dirArr.length <= dirLevel) {
                continue;
            }

            if (currArr[dirLevel].equals(dirArr[dirLevel])) {
                folderIds.add("" + info.fileId);
            }
        }
        return folderIds;
    }
}
