/*
 * Shows a list of AlbumInfo search results of one kind, and loads nothing itself: the caller hands
 * in the rows with setAlbumList and the kind with setSearchType, both before the view is created.
 * onCreateView builds the views and listeners, then onActivityCreated installs an
 * AlbumSearchAdapter and pushes the stored list and type into it. Row taps either start playback
 * from that row or open artist or album details, and the more button opens the option menu. A
 * TYPE_FRAGMENT_HIDE message redraws the list on the handler's thread.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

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

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.adapter.ListScrollListener;
import com.galsaza.adapter.ListStateListener;
import com.galsaza.adapter.localmusic.AlbumSearchAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayService;
import com.galsaza.view.dialog.LoadingDialog4;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;

import com.zalsabex.SkinResources;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.c.a.a.z.a;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.wireme.mediaserver.MediaServerInit;

public class FragNormalLocalMusicSearchListByType extends FragTabLocBase {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    protected TextView emptyTextView = null;

    /**
     * Bound to the Looper of the thread that constructs the fragment; refreshList posts adapter
     * work through it.
     */
    protected Handler handler = new Handler();

    /**
     * Held by reference and read only once, in onActivityCreated; a null or empty list shows the
     * empty text.
     */
    private List<AlbumInfo> albumList = null;

    /**
     * 0, 1 and 2 pick the song, artist and album titles in initViews; any other value leaves the
     * title empty. The adapter receives the same value in updateList.
     */
    private int searchType = 0;

    static {
        Collections.synchronizedMap(new HashMap<String, String>());
    }

    /**
     * The adapter reports a tag with each row tap, and the tag picks the action; a tag other than
     * 0, 1 or 2 does nothing.
     */
    private AlbumSearchAdapter createAdapter() {
        AlbumSearchAdapter adapter = new AlbumSearchAdapter(getActivity());
        adapter.setOnItemClickListener(new AlbumSearchAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(int aPosition, int tag, List<AlbumInfo> theList) {
                if (tag == 0) {
                    // The loading dialog is shown here and is not dismissed anywhere in this
                    // class.
                    new LoadingDialog4(getActivity()).show();
                    playItems(aPosition, theList);
                } else if (tag == 1) {
                    // Opens artist details keyed by the tapped row's artist and hides this
                    // fragment instead of removing it.
                    FragNormalLocalMusicArtistDetails content = new FragNormalLocalMusicArtistDetails();
                    content.setSearchKeyword(theList.get(aPosition).artist);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, content, true);
                    FragmentNavigator.hideFragment(getActivity(), FragNormalLocalMusicSearchListByType.this);
                } else if (tag == 2) {
                    FragNormalLocalMusicAlbumDetails content = new FragNormalLocalMusicAlbumDetails();
                    content.setSearchKey(theList.get(aPosition).album);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, content, true);
                    FragmentNavigator.hideFragment(getActivity(), FragNormalLocalMusicSearchListByType.this);
                }
            }
        });
        // The more button goes through the public onItemClick, which builds and shows the option
        // menu.
        adapter.setOnMoreClickListener(new AlbumSearchAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int aPosition, List<AlbumInfo> theList) {
                onItemClick(aPosition, theList);
            }
        });
        return adapter;
    }

    /**
     * The pull-to-refresh list may wrap the adapter in a HeaderViewListAdapter when it has headers
     * or footers, so that wrapper is unwrapped first. Until onActivityCreated sets the adapter,
     * getAdapter returns null and so does this method.
     */
    private AlbumSearchAdapter findAdapter() {
        ListView view = this.listView;
        if (view == null)
            return null;
        if (view.getAdapter() instanceof HeaderViewListAdapter) {
            return (AlbumSearchAdapter) ((HeaderViewListAdapter) this.listView.getAdapter()).getWrappedAdapter();
        } else {
            return (AlbumSearchAdapter) this.listView.getAdapter();
        }
    }

    private void refreshList() {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlbumSearchAdapter adapter = findAdapter();
                if (adapter == null)
                    return;
                // Undoes the pause that onStateChanged sets while the list scrolls.
                adapter.setPaused(false);
                adapter.notifyDataSetChanged();
                // Empty-view visibility follows the adapter's current data, not albumList.
                if (adapter.getData() != null && adapter.getData().size() > 0) {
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
        // INVISIBLE rather than GONE, so the button still takes its space in the header.
        moreButton.setVisibility(View.INVISIBLE);
        emptyTextView = rootView.findViewById(R.id.emtpy_textview);

        initPullToRefresh(rootView);
        String subTitle = "";
        switch (searchType) {
            case 0:
                subTitle = SkinResources.getString("search_Song");
                break;
            case 1:
                subTitle = SkinResources.getString("search_Artist");
                break;
            case 2:
                subTitle = SkinResources.getString("search_Album");
                break;
            default:
                break;
        }
        titleView.setText(subTitle);
        initPageView(rootView);
        setEmptyText(rootView, SkinResources.getString("search_NO_Result"));
        // The empty view starts hidden; updateList and refreshList decide its visibility later.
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

        // Both pull callbacks only end the gesture, because there is nothing to load; pulling is
        // also switched off in onActivityCreated.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }
        });

        listView.setOnScrollListener(new ListScrollListener() {
            @Override
            public void loadItemImage(AbsListView view, int scrollState) {
                AlbumSearchAdapter adapter = findAdapter();
                if (adapter == null)
                    return;
                // The int this callback receives is used as the row index, both to find the row's
                // icon and to fetch its item.
                ImageView imageView = FragTabPTRBase.findImageView(listView, scrollState, R.id.vicon);
                if (imageView == null)
                    return;
                String u = ((AlbumInfo) adapter.getItem(scrollState)).albumArtURI
                        .replaceAll("http://##:" + MediaServerInit.port, "");
                Resources rs = WAApplication.appInstance.getResources();
                // Glide is asked for a square image, sized from the width_80 dimension on both
                // sides.
                int size = rs.getDimensionPixelSize(R.dimen.width_80);
                ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);
                // The adapter's default image is used both while loading and on failure, and the
                // source is kept in the disk cache.
                ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                        .setAsBitmap(true).setPlaceHolderResId(adapter.getDefaultImageRes()).setErrorResId(adapter.getDefaultImageRes())
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(overrideSize).build();
                GlideMgtUtil.loadStringRes(context, imageView, u, config, null);
            }

            @Override
            public void onStateChanged(AbsListView view, int scrollState) {
                ListStateListener adapter = findAdapter();
                if (adapter == null)
                    return;
                // Pausing the adapter while the scroll state changes; refreshList sets it back to
                // unpaused.
                adapter.setPaused(true);
            }

            @Override
            public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void initData() {
        // loadData is empty, because the rows come only from setAlbumList.
        loadData();
    }

    /**
     * Must be called before onCreateView, because initViews reads it for the title.
     */
    public void setSearchType(int type) {
        this.searchType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view re-creation. It is detached from its old parent
        // first, because Android throws IllegalStateException when a view that already has a
        // parent is added to a new container.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_normal_local_music_song_list, null);
        else if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);

        // initViews runs first because bindListeners calls methods on the views it looks up.
        initViews();
        bindListeners();
        initData();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((PullableListViewWithControl) listView).setCanPullDown(false);
        ((PullableListViewWithControl) listView).setCanPullUp(false);
        // The adapter exists only from here on; updateList does nothing if it runs earlier,
        // because findAdapter returns null.
        listView.setAdapter(createAdapter());
        updateList(searchType, albumList);
    }

    @Override
    public void onDestroy() {
        // Drops the references to views held in this class and its base class once the fragment is
        // destroyed.
        super.onDestroy();
        emptyView = null;
        listView = null;
        rootView = null;
        backButton = null;
        moreButton = null;
        titleView = null;
        emptyTextView = null;
        refreshLayout = null;
        pageLayout = null;
        refreshLayout = null;
        listView = null;
        loadingView = null;
        emptyView = null;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any data that is not a MessageMenuObject of type TYPE_FRAGMENT_HIDE is ignored.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;
            if (msg.getType() == (MessageMenuType.TYPE_FRAGMENT_HIDE)) {
                refreshList();
            }
        }
    }

    private void updateList(int searchType, List<AlbumInfo> titleList) {
        AlbumSearchAdapter adapter = findAdapter();
        if (adapter == null)
            return;
        if (titleList != null && titleList.size() > 0) {
            // Sets the empty text directly from the list passed in; refreshList does this through
            // setEmptyVisible instead.
            emptyTextView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }
        // The type is set before the data, so that the notify call below redraws the rows with
        // both.
        adapter.setSearchType(searchType);
        adapter.setData(titleList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Calling this after onActivityCreated does not change the rows shown, since the list is read
     * only there.
     */
    public void setAlbumList(List<AlbumInfo> list) {
        this.albumList = list;
    }

    public void loadData() {
    }

    /**
     * Builds the option menu for one row. Artist and album entries are enabled only when the value
     * is non-null, is not blank, and does not match "<UNKNOWN>" once upper-cased. For example,
     * "<unknown>" disables the entry, while "unknown" upper-cases to "UNKNOWN" and leaves it
     * enabled.
     */
    public void onItemClick(int aPosition, List<AlbumInfo> theList) {
        setOptionTracks(theList, aPosition);
        // The delete option is hidden for search results.
        setDeleteOptionVisible(false);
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
     * Builds a non-radio source whose Source and Name are the same constant and whose SearchUrl is
     * empty, then plays theList starting at position. It also shows the player, which assumes the
     * host activity is a MusicContentPagersActivity.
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
