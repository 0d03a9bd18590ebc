/*
 * Shows the tracks of one album, named by setAlbumName before the view is created, loading them
 * page by page from the media server on a background thread. onActivityCreated installs an
 * AlbumListAdapter, builds the page request from the album name, and calls startLoad. startLoad
 * runs loadPage on a new thread, which fetches the next page, merges it with the adapter's rows,
 * caches pinyin sort keys, sorts by track number and then posts the result to the handler for
 * display. Each pull-down loads one more page, a row tap opens the option menu, and a row action
 * starts playback. The static sortKeyCache is shared by every instance.
 */
package com.galsaza.view.pagesmsccontent.mymusic.phonemusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pinyin.cache.PinyinCache;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.adapter.ListScrollListener;
import com.galsaza.adapter.ListStateListener;
import com.galsaza.adapter.AlbumListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayService;
import com.galsaza.utils.pinyin.PinyinConverter;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;

import com.zalsabex.SkinResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.c.a.a.z.a;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.wireme.mediaserver.MusicSplitPageItem;
import org.wireme.mediaserver.MediaServerClient;

public class FragLocalMusicAlbumDetails extends FragTabLocBase {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    /**
     * Maps a title, artist or album string to its pinyin sort key. It is written from the loading
     * thread, hence the synchronized map; entries are only ever added, never removed, in this
     * class.
     */
    public static final Map<String, String> sortKeyCache = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * loadPage runs off the UI thread and posts all view updates through this handler.
     */
    protected Handler handler = new Handler();

    /**
     * Written by the loading thread and read by the runnable it posts to the handler.
     */
    private List<AlbumInfo> albumList = null;
    /**
     * Read by initViews for the title and by onActivityCreated for the query, so it must be set
     * before the view is created.
     */
    private String albumName = "";

    /**
     * Null until onActivityCreated. Its page number goes up by one after each fetch that returns
     * rows.
     */
    private MusicSplitPageItem pageItem = null;

    /**
     * The loading indicator is shown on the calling thread, and a fresh thread is started on every
     * call.
     */
    private void startLoad() {
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("mymusic_Please_wait"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadPage();
            }
        }).start();
    }

    private void refreshList() {
        if (handler == null) {
            return;
        }
        // Posted to the handler, so the adapter is touched only on that handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlbumListAdapter adapter = findAdapter();
                if (adapter == null)
                    return;
                adapter.setPaused(false);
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
     * A row tap opens the option menu, and a row action plays the list starting from that row.
     */
    private AlbumListAdapter createAdapter() {
        AlbumListAdapter adapter = new AlbumListAdapter(getActivity());
        adapter.setItemClickListener(new AlbumListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int aPosition, List<AlbumInfo> theList) {
                FragLocalMusicAlbumDetails.this.onItemClick(aPosition, theList);
            }
        });
        adapter.setItemActionListener(new AlbumListAdapter.ItemActionListener() {
            @Override
            public void onItemAction(int aPosition, List<AlbumInfo> theList) {
                playItems(aPosition, theList);
            }
        });
        return adapter;
    }

    private void release() {
    }

    /**
     * Unwraps the HeaderViewListAdapter that the list may put around the adapter; returns null
     * before onActivityCreated sets one.
     */
    private AlbumListAdapter findAdapter() {
        ListView view = this.listView;
        if (view == null)
            return null;
        if (view.getAdapter() instanceof HeaderViewListAdapter) {
            return (AlbumListAdapter) ((HeaderViewListAdapter) this.listView.getAdapter()).getWrappedAdapter();
        } else {
            return (AlbumListAdapter) this.listView.getAdapter();
        }
    }

    /**
     * Runs on the thread started by startLoad. It returns early if no adapter is set yet, which is
     * why onActivityCreated installs the adapter before calling startLoad.
     */
    private void loadPage() {
        release();
        final AlbumListAdapter adapter = findAdapter();
        if (adapter == null)
            return;

        // 分页加载
        Collection<AlbumInfo> result = null;
        // Fetches the page that pageItem currently points at; the result may be null.
        result = MediaServerClient.fetchPage(pageItem);

        // 合并
        List<AlbumInfo> mList = adapter.getData();
        List<AlbumInfo> list = new ArrayList<AlbumInfo>();
        // When the adapter already has rows, they are copied into a new list and the new page is
        // appended after them.
        if (mList != null && mList.size() > 0) {
            list.addAll(mList);
        }
        if (result != null) {
            list.addAll(result);
            // Sort keys are computed only for the newly fetched rows, since earlier rows were
            // handled on earlier loads.
            cacheSortKeys(result);
        }

        // The whole merged list is re-sorted, so new rows slot in among the old ones. For example,
        // held tracks 1 and 3 plus a fetched track 2 end up as 1, 2, 3. Collections.sort is
        // stable, so rows with the same track number keep their merged order.
        final Comparator<AlbumInfo> comparator = trackComparator();
        if (comparator != null) {
            Collections.sort(list, comparator);
        }
        // A new list replaces albumList; the adapter's previous list is only read, never changed.
        albumList = list;

        // The page advances only when rows came back; a null or empty result leaves it unchanged,
        // so the next pull asks for the same page again. For example, page 1 returning rows moves
        // the request to page 2.
        if (result != null && result.size() > 0) {
            pageItem.page++;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Hides the loading indicator that startLoad showed.
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                List<AlbumInfo> list = albumList;
                adapter.setMode(0);
                adapter.setData(list);
                adapter.notifyDataSetChanged();
                adapter.setPaused(false);
                // Both completion calls are made, so the pull indicator ends whichever gesture
                // started the load.
                refreshLayout.loadmoreCompleted();
                refreshLayout.refreshCompleted();
                if (list != null && list.size() > 0) {
                    setEmptyVisible(false);
                } else {
                    setEmptyVisible(true);
                }
            }
        });
    }

    @Override
    public void initViews() {
        Resources res = WAApplication.appInstance.getResources();
        View wrapView = rootView.findViewById(R.id.vheader);
        backButton = rootView.findViewById(R.id.vback);
        titleView = rootView.findViewById(R.id.vtitle);
        moreButton = rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);
        TextView emptyTextView = rootView.findViewById(R.id.emtpy_textview);

        initPullToRefresh(rootView);
        // The title is the album name in upper case; the default empty name gives an empty title.
        titleView.setText(albumName.toUpperCase());
        initPageView(rootView);
        setEmptyText(rootView, SkinResources.getString("search_NO_Result"));
        setEmptyVisible(false);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        // Pulling down loads the next page, while pulling up only ends the gesture.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                startLoad();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                refreshLayout.loadmoreCompleted();
            }
        });

        listView.setOnScrollListener(new ListScrollListener() {
            @Override
            public void loadItemImage(AbsListView view, int scrollState) {
                AlbumListAdapter adapter = findAdapter();
                if (adapter == null)
                    return;
                ImageView imageView = FragTabPTRBase.findImageView(listView, scrollState, R.id.vicon);
                if (imageView == null)
                    return;
                // The int this callback receives is used as the row index for both the icon lookup
                // and the adapter item.
                AlbumInfo info = (AlbumInfo) adapter.getItem(scrollState);
                Resources rs = WAApplication.appInstance.getResources();
                // Glide is asked for a square image, sized from the width_120 dimension on both
                // sides.
                int size = rs.getDimensionPixelSize(R.dimen.width_120);
                ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);
                ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                        .setAsBitmap(true).setPlaceHolderResId(adapter.getPlaceholderResId()).setErrorResId(adapter.getPlaceholderResId())
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(overrideSize).build();
                // Uses the application context and the row's albumArtURI as it is, with the
                // adapter's placeholder for both loading and errors.
                GlideMgtUtil.loadStringRes(getActivity().getApplicationContext(), imageView, info.albumArtURI, config, null);
            }

            @Override
            public void onStateChanged(AbsListView view, int scrollState) {
                ListStateListener adapter = findAdapter();
                if (adapter == null) {
                    return;
                }
                adapter.setPaused(true);
            }

            @Override
            public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the root view across view re-creation, detaching it from its old parent so it can
        // be returned to a new container.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_local_music_artist_details, null);
        else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // initViews runs first because bindListeners calls methods on the views it looks up.
        initViews();
        bindListeners();
        initData();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must be set before startLoad, otherwise loadPage finds no adapter and
        // returns without loading.
        listView.setAdapter(createAdapter());

        // The album name is passed with each single quote doubled, so "Rock 'n' Roll" becomes
        // "Rock ''n'' Roll".
        pageItem = new MusicSplitPageItem(true, 50, 1, 1, albumName.replace("\'", "''"), true);
        startLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only a MessageMenuObject of type TYPE_FRAGMENT_HIDE triggers a redraw; any other data is
        // ignored.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;
            if (msg.getType() == (MessageMenuType.TYPE_FRAGMENT_HIDE)) {
                refreshList();
            }
        }
    }

    /**
     * Track values that are missing or do not parse as decimal ints sort as track 0. Equal track
     * numbers compare as 0.
     */
    protected Comparator<AlbumInfo> trackComparator() {
        return new Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo object1, AlbumInfo object2) {
                // Each branch parses both track values again, and the result is always -1, 0 or 1.
                if (parseTrack(object1.track) > parseTrack(object2.track)) {
                    return 1;
                } else if (parseTrack(object1.track) == parseTrack(object2.track)) {
                    return 0;
                } else if (parseTrack(object1.track) < parseTrack(object2.track)) {
                    return -1;
                } else {
                    return 0;
                }
            }
        };
    }

    /**
     * The value is trimmed before parsing, so " 7 " gives 7. "7/12", "" and null all give 0.
     */
    private static int parseTrack(String track) {
        if (track == null) {
            return 0;
        }
        try {
            return Integer.parseInt(track.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Must be called before onCreateView, because initViews and onActivityCreated both read the
     * name.
     */
    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    /**
     * pageItem.classify picks which field becomes the key: 2 is title, 0 is artist and 1 is album,
     * and any other value caches nothing. A key already in sortKeyCache is skipped. Otherwise the
     * key is looked up in PinyinCache and converted on a miss, and a non-null result is stored in
     * both caches. A null pageItem ends the loop at once.
     */
    private void cacheSortKeys(Collection<AlbumInfo> result) {
        for (AlbumInfo album : result) {
            if (pageItem == null) {
                return;
            }
            if (album == null) {
                continue;
            }
            String key = null;
            if (pageItem.classify == 2) {
                key = album.title;
            } else if (pageItem.classify == 0) {
                key = album.artist;
            } else if (pageItem.classify == 1) {
                key = album.album;
            }

            if (key == null) {
                continue;
            }
            if (sortKeyCache.containsKey(key)) {
                continue;
            }
            String sortKey = PinyinCache.get(key);
            if (sortKey == null) {
                sortKey = PinyinConverter.toPinyin(key, "");
                if (sortKey != null)
                    PinyinCache.put(key, sortKey);
            }
            if (sortKey != null)
                sortKeyCache.put(key, sortKey);
        }
    }

    /**
     * Builds the option menu with delete disabled. Artist and album entries are enabled only for
     * values that are non-null, not blank and not "<UNKNOWN>" in any letter case, so "<Unknown>"
     * disables its entry.
     */
    public void onItemClick(int aPosition, List<AlbumInfo> theList) {
        setOptionTracks(theList, aPosition);
        setDeleteEnabled(false);
        prepareOptionMenu();
        AlbumInfo info = theList.get(aPosition);
        if (info.artist != null && !info.artist.toUpperCase().equals("<UNKNOWN>") && info.artist.trim().length() != 0) {
            setArtistEnabled(true);
        } else {
            setArtistEnabled(false);
        }
        if (info.album != null && !info.album.toUpperCase().equals("<UNKNOWN>") && info.album.trim().length() != 0) {
            setAlbumEnabled(true);
        } else {
            setAlbumEnabled(false);
        }
        showOptionMenu(listView);
    }

    /**
     * Plays theList starting at position, using a non-radio source whose Source and Name are the
     * same constant and whose SearchUrl is empty. It then shows the player, which assumes the host
     * activity is a MusicContentPagersActivity.
     */
    protected void playItems(int position, List<AlbumInfo> theList) {
        SourceItemBase sourceItemBase = new SourceItemBase();
        sourceItemBase.Source = sourceItemBase.Name = a.b;
        sourceItemBase.SearchUrl = "";
        sourceItemBase.isRadio = false;
        PlayService.play(sourceItemBase, theList, position, new Object[]{});
        ((MusicContentPagersActivity) getActivity()).showPlayView(true);
    }
}
