/*
 * Shows the phone's local music in four tabs: songs, artists, albums and folders. Each tab's data
 * is fetched a page at a time from MediaServerClient on a background thread, merged into that
 * tab's list, sorted by pinyin keys kept in the shared sortKeyCache, then handed to the list
 * adapter on the main thread through handler. A second thread fills in each item's album art URI
 * and notifies the adapter again. The radio group sets currentTab, and most posted UI updates
 * compare against it so that results for a tab the user has left are stored but not shown.
 * onActivityCreated must run after onCreateView, since it needs listView to install the adapter
 * and page items before the first song load.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pinyin.cache.PinyinCache;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.skin.SkinChangeMessage;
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
import com.galsaza.view.dialog.LoadingDialog4;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.AlbumArtHelper;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.mymusic.phonemusic.FragLocalMusicFolderDetail;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.CharacterParser;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortKeyHelper;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortModel;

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

/**
 * Fields such as listView, rootView, refreshLayout, emptyView, footerView and loadingView are not
 * declared here, so they come from FragTabLocBase, as do the option-menu and empty-view helpers
 * called below.
 */
public class FragNormalLocalPhoneMusicMain
extends FragTabLocBase {
    // pinyin sort keys by title, artist or album name
    public static final Map<String, String> sortKeyCache = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Static, so every instance shares it; it mirrors currentTab when a tab or row action is
     * chosen, and initData and onStop reset it to 0.
     */
    public static int activeTab = 0;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleText = null;
    private LinearLayout tabLayout;
    private TextView letterDialogText;
    protected TextView emptyText = null;
    private TextView folderRootText;
    protected Handler handler = new Handler();
    private Resources resources = null;
    private RadioGroup radioGroup = null;
    private RadioButton songTab = null;
    private RadioButton artistTab = null;
    private RadioButton albumTab = null;
    private RadioButton folderTab = null;
    /**
     * Created in onActivityCreated; the page counter on each of these three items advances only
     * after a fetch returns at least one item.
     */
    private MusicSplitPageItem songPageItem;
    private MusicSplitPageItem albumPageItem;
    private MusicSplitPageItem artistPageItem;
    /**
     * These four lists stay null until the first load of their tab; later pages are appended to
     * the same list object.
     */
    private List<AlbumInfo> songs = null;
    private List<AlbumInfo> albums = null;
    private List<AlbumInfo> artists = null;
    private List<AlbumInfo> folders = null;
    /**
     * 0 songs, 1 artists, 2 albums, 3 folders. Written on the main thread, read by runnables
     * posted from loader threads to decide whether their result is still on screen.
     */
    private int currentTab = 0;
    /**
     * Every folder-tab item fetched so far, without repeated file paths; the folder detail lookups
     * scan this, not the grouped folders list.
     */
    private List<AlbumInfo> loadedItems = new ArrayList<AlbumInfo>();
    /**
     * firstVisibleItem and lastVisibleItem are written only by the scroll listener built in the
     * constructor.
     */
    private int firstVisibleItem;
    private int lastVisibleItem;
    View groupView;
    View listLayoutView;
    private View sideBarLayout;
    private SideBar sideBar;
    LocalPhoneMusicMainItem localItem;
    /**
     * Read by initViews, so it has to be set through setFolderModeEnabled before the view is
     * created or the folder tab stays hidden.
     */
    private boolean folderModeEnabled;
    /**
     * Built once by updateTabBackground and then reused as the background of whichever tab is
     * selected.
     */
    Drawable tabDrawable;

    public FragNormalLocalPhoneMusicMain() {
        new ArrayList<AlbumInfo>();
        this.localItem = null;
        this.folderModeEnabled = false;
        new AbsListView.OnScrollListener(){

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                FragNormalLocalPhoneMusicMain.this.firstVisibleItem = firstVisibleItem;
                // lastVisibleItem is one past the last visible row: with firstVisibleItem 10 and 8
                // visible rows it becomes 18.
                FragNormalLocalPhoneMusicMain.this.lastVisibleItem = firstVisibleItem + visibleItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                FragNormalLocalPhoneMusicMain.this.getListAdapter().scrollStateChanged = true;
            }
        };
        this.tabDrawable = null;
    }

    /**
     * Shows the wait dialog on the calling (main) thread, then fetches on a new thread; the dialog
     * is hidden by the runnable that loadAlbums posts back.
     */
    private void startLoadAlbums() {
        WAApplication.appInstance.showLoading(this.getActivity(), true, SkinResources.getString("mymusic_Please_wait"));
        new Thread(new Runnable(){

            @Override
            public void run() {
                FragNormalLocalPhoneMusicMain.this.loadAlbums();
            }
        }).start();
    }

    /**
     * Runs on a background thread. It fetches the next album page, appends it to albums, sorts the
     * whole list, then posts the adapter update and starts a separate thread that resolves album
     * art.
     */
    private void loadAlbums() {
        final AlbumListAdapter albumListAdapter = this.getListAdapter();
        if (albumListAdapter == null) {
            return;
        }
        // Blocking fetch of the page that albumPageItem currently points at; classify 1 was set in
        // onActivityCreated.
        Collection<AlbumInfo> collection = MediaServerClient.fetchPage(this.albumPageItem);
        List<AlbumInfo> arrayList = new ArrayList<AlbumInfo>();
        List<AlbumInfo> list = this.albums;
        // A non-empty albums list is reused, so the new page is appended in place; a fresh list is
        // used only when nothing is loaded yet.
        if (list != null && list.size() > 0) {
            arrayList = this.albums;
        }
        if (collection != null) {
            // Sort keys are cached before sorting so albumComparator finds them for the new names.
            arrayList.addAll(collection);
            this.cacheSortKeys(this.albumPageItem, collection);
        }
        // A comparator failure is swallowed, so loading goes on with the list in whatever order it
        // is left.
        try {
            Comparator<AlbumInfo> comparator = this.albumComparator();
            if (comparator != null) {
                Collections.sort(arrayList, comparator);
            }
        }
        catch (Exception exception) {
            // ignored
        }
        this.albums = arrayList;
        // The page advances only when items came back, so an empty or failed fetch asks for the
        // same page next time.
        if (collection != null && collection.size() > 0) {
            this.albumPageItem.page++;
        }
        albumListAdapter.setLoadingMore(false);
        // Adapter work must happen on the main thread. The wait dialog is always hidden, but the
        // list is shown only if the album tab is still selected; otherwise albums keeps the data
        // for showList later.
        this.handler.post(new Runnable(){

            @Override
            public void run() {
                WAApplication.appInstance.showLoading(FragNormalLocalPhoneMusicMain.this.getActivity(), false, null);
                if (FragNormalLocalPhoneMusicMain.this.currentTab != 2) {
                    return;
                }
                List<AlbumInfo> albumList = FragNormalLocalPhoneMusicMain.this.albums;
                albumListAdapter.setMode(FragNormalLocalPhoneMusicMain.this.currentTab);
                // assignSortLetters reads currentTab, which the check above guarantees is 2 here,
                // so letters come from album names.
                albumListAdapter.setData(FragNormalLocalPhoneMusicMain.this.assignSortLetters(albumList));
                albumListAdapter.notifyDataSetChanged();
                albumListAdapter.setLoadingMore(false);
                if (FragNormalLocalPhoneMusicMain.this.refreshLayout != null) {
                    FragNormalLocalPhoneMusicMain.this.refreshLayout.loadmoreCompleted();
                }
                if (albumList != null && albumList.size() > 0) {
                    FragNormalLocalPhoneMusicMain.this.setEmptyVisible(false);
                } else {
                    FragNormalLocalPhoneMusicMain.this.setEmptyVisible(true);
                }
            }
        });
        // Art lookup runs beside the posted UI update and writes albumArtURI into the same objects
        // the adapter holds; the later notify redraws only if the album tab is still selected.
        new Thread(new Runnable(){

            @Override
            public void run() {
                for (int i = 0; i < FragNormalLocalPhoneMusicMain.this.albums.size(); ++i) {
                    FragNormalLocalPhoneMusicMain.this.albums.get(i).albumArtURI = AlbumArtHelper.getAlbumArtUri(FragNormalLocalPhoneMusicMain.this.albums.get(i));
                }
                FragNormalLocalPhoneMusicMain.this.handler.post(new Runnable(){

                    @Override
                    public void run() {
                        if (2 == FragNormalLocalPhoneMusicMain.this.currentTab) {
                            albumListAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Same flow as loadAlbums, for artist pages (classify 0) and tab 1; the posted update also
     * checks that the fragment still has an activity before hiding the dialog.
     */
    private void loadArtists() {
        final AlbumListAdapter albumListAdapter = this.getListAdapter();
        if (albumListAdapter == null) {
            return;
        }
        Collection<AlbumInfo> collection = MediaServerClient.fetchPage(this.artistPageItem);
        List<AlbumInfo> arrayList = new ArrayList<AlbumInfo>();
        List<AlbumInfo> list = this.artists;
        if (list != null && list.size() > 0) {
            arrayList = this.artists;
        }
        if (collection != null) {
            arrayList.addAll(collection);
            this.cacheSortKeys(this.artistPageItem, collection);
        }
        try {
            Comparator<AlbumInfo> comparator = this.artistComparator();
            if (comparator != null) {
                Collections.sort(arrayList, comparator);
            }
        }
        catch (Exception exception) {
            // ignored
        }
        this.artists = arrayList;
        // As with albums, an empty page leaves artistPageItem.page unchanged so the same page is
        // asked for again.
        if (collection != null && collection.size() > 0) {
            this.artistPageItem.page++;
        }
        albumListAdapter.setLoadingMore(false);
        this.handler.post(new Runnable(){

            @Override
            public void run() {
                if (FragNormalLocalPhoneMusicMain.this.getActivity() != null) {
                    WAApplication.appInstance.showLoading(FragNormalLocalPhoneMusicMain.this.getActivity(), false, null);
                }
                if (FragNormalLocalPhoneMusicMain.this.currentTab != 1) {
                    return;
                }
                List<AlbumInfo> artistList = FragNormalLocalPhoneMusicMain.this.artists;
                albumListAdapter.setMode(FragNormalLocalPhoneMusicMain.this.currentTab);
                albumListAdapter.setData(FragNormalLocalPhoneMusicMain.this.assignSortLetters(artistList));
                albumListAdapter.notifyDataSetChanged();
                albumListAdapter.setLoadingMore(false);
                if (FragNormalLocalPhoneMusicMain.this.refreshLayout != null) {
                    FragNormalLocalPhoneMusicMain.this.refreshLayout.loadmoreCompleted();
                }
                if (artistList != null && artistList.size() > 0) {
                    FragNormalLocalPhoneMusicMain.this.setEmptyVisible(false);
                } else {
                    FragNormalLocalPhoneMusicMain.this.setEmptyVisible(true);
                }
            }
        });
        // Resolves art for every artist entry, then redraws only if the artist tab is still
        // selected.
        new Thread(new Runnable(){

            @Override
            public void run() {
                for (int i = 0; i < FragNormalLocalPhoneMusicMain.this.artists.size(); ++i) {
                    FragNormalLocalPhoneMusicMain.this.artists.get(i).albumArtURI = AlbumArtHelper.getAlbumArtUri(FragNormalLocalPhoneMusicMain.this.artists.get(i));
                }
                FragNormalLocalPhoneMusicMain.this.handler.post(new Runnable(){

                    @Override
                    public void run() {
                        if (1 == FragNormalLocalPhoneMusicMain.this.currentTab) {
                            albumListAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Dialog first on the main thread, then loadArtists on a new thread.
     */
    private void startLoadArtists() {
        WAApplication.appInstance.showLoading(this.getActivity(), true, SkinResources.getString("mymusic_Please_wait"));
        new Thread(new Runnable(){

            @Override
            public void run() {
                FragNormalLocalPhoneMusicMain.this.loadArtists();
            }
        }).start();
    }

    /**
     * Each call replaces localItem with a new paging item, so the fetch starts over from its first
     * page; folders and loadedItems are not cleared, so dedupeByPath filters out files already
     * seen.
     */
    private void startLoadFolders() {
        WAApplication.appInstance.showLoading(this.getActivity(), true, SkinResources.getString("mymusic_Please_wait"));
        new Thread(new Runnable(){

            @Override
            public void run() {
                FragNormalLocalPhoneMusicMain.this.localItem = new LocalPhoneMusicMainItem(true, 0, 1);
                FragNormalLocalPhoneMusicMain.this.loadFolders();
            }
        }).start();
    }

    /**
     * Runs on the thread started by startLoadFolders. AppConfig.useCurrDirMode chooses grouping by
     * the first entry of currDirArr (handleAlbumResult) or by firDir with name suffixes
     * (handleFolderResult).
     */
    private void loadFolders() {
        Collection<AlbumInfo> collection = MediaServerClient.fetchPage(this.localItem);
        WAApplication.appInstance.showLoading(this.getActivity(), false, null);
        if (AppConfig.useCurrDirMode) {
            this.handleAlbumResult(collection);
            return;
        }
        this.handleFolderResult(collection);
    }

    /**
     * Dialog first, then loadSongs on a new thread; onActivityCreated and the song tab both start
     * here.
     */
    private void startLoadSongs() {
        WAApplication.appInstance.showLoading(this.getActivity(), true, SkinResources.getString("mymusic_Please_wait"));
        new Thread(new Runnable(){

            @Override
            public void run() {
                FragNormalLocalPhoneMusicMain.this.loadSongs();
            }
        }).start();
    }

    /**
     * Runs on a background thread. Unlike albums and artists, the fetched page is copied into a
     * new list that becomes songs on the first load and is appended to songs after that.
     */
    private void loadSongs() {
        final AlbumListAdapter albumListAdapter = this.getListAdapter();
        if (albumListAdapter == null) {
            return;
        }
        Collection<AlbumInfo> collection = MediaServerClient.fetchPage(this.songPageItem);
        if (collection != null) {
            List<AlbumInfo> arrayList = new ArrayList<AlbumInfo>();
            arrayList.addAll(collection);
            List<AlbumInfo> list = this.songs;
            if (list == null) {
                this.songs = arrayList;
            } else {
                list.addAll(arrayList);
            }
            // Keys are cached by title, matching classify 2 on songPageItem.
            this.cacheSortKeys(this.songPageItem, collection);
        }
        // When songs is still null because the first fetch returned nothing, Collections.sort
        // throws and this catch absorbs it.
        try {
            Comparator<AlbumInfo> comparator = this.songComparator();
            if (comparator != null) {
                Collections.sort(this.songs, comparator);
            }
        }
        catch (Exception exception) {
            // ignored
        }
        if (collection != null && collection.size() > 0) {
            this.songPageItem.page++;
        }
        // The wait dialog and load-more state are finished before the tab check, so they are
        // cleared even if the user has switched tabs.
        this.handler.post(new Runnable(){

            @Override
            public void run() {
                WAApplication.appInstance.showLoading(FragNormalLocalPhoneMusicMain.this.getActivity(), false, null);
                PullToRefreshLayout refreshLayout = FragNormalLocalPhoneMusicMain.this.refreshLayout;
                if (refreshLayout != null) {
                    refreshLayout.loadmoreCompleted();
                }
                if (FragNormalLocalPhoneMusicMain.this.currentTab != 0) {
                    return;
                }
                List<AlbumInfo> songList = FragNormalLocalPhoneMusicMain.this.songs;
                // The empty view is decided from songs before letters are assigned, since
                // assignSortLetters keeps the same size.
                if (songList != null && songList.size() > 0) {
                    FragNormalLocalPhoneMusicMain.this.setEmptyVisible(false);
                } else {
                    FragNormalLocalPhoneMusicMain.this.setEmptyVisible(true);
                }
                albumListAdapter.setMode(FragNormalLocalPhoneMusicMain.this.currentTab);
                // songs is replaced by the list assignSortLetters returns, which holds the same
                // objects in the same order with their letters set.
                List<AlbumInfo> sortedList = FragNormalLocalPhoneMusicMain.this.songs = FragNormalLocalPhoneMusicMain.this.assignSortLetters(songList);
                // The song tab gets a SideBarLetterListener bound to this adapter, while showList
                // installs its own inline listener for any tab it shows.
                FragNormalLocalPhoneMusicMain.this.sideBar.setOnTouchingLetterChangedListener(new SideBarLetterListener(FragNormalLocalPhoneMusicMain.this, albumListAdapter));
                albumListAdapter.setData(sortedList);
                albumListAdapter.setLoadingMore(false);
                albumListAdapter.notifyDataSetChanged();
            }
        });
        // Reads songs afresh on each pass and checks it for null, because the posted runnable
        // replaces songs on the main thread while this loop runs.
        new Thread(new Runnable(){

            @Override
            public void run() {
                for (int i = 0; FragNormalLocalPhoneMusicMain.this.songs != null && i < FragNormalLocalPhoneMusicMain.this.songs.size(); ++i) {
                    AlbumInfo albumInfo = FragNormalLocalPhoneMusicMain.this.songs.get(i);
                    if (albumInfo != null) {
                        albumInfo.albumArtURI = AlbumArtHelper.getAlbumArtUri(albumInfo);
                    }
                }
                FragNormalLocalPhoneMusicMain.this.handler.post(new Runnable(){

                    @Override
                    public void run() {
                        if (FragNormalLocalPhoneMusicMain.this.currentTab == 0) {
                            albumListAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Called from update when a fragment-hide message arrives. It rebinds songs only on the song
     * tab, leaves other tabs' adapter data as it is, and shows the empty view only when the
     * adapter has no data.
     */
    private void refreshOnHide() {
        Handler handler = this.handler;
        if (handler == null) return;
        handler.post(new Runnable(){

            @Override
            public void run() {
                AlbumListAdapter albumListAdapter = FragNormalLocalPhoneMusicMain.this.getListAdapter();
                if (albumListAdapter == null) return;
                if (albumListAdapter.getData() != null && albumListAdapter.getData().size() > 0) {
                    if (FragNormalLocalPhoneMusicMain.this.currentTab == 0) {
                        albumListAdapter.setLoadingMore(false);
                        albumListAdapter.setData(FragNormalLocalPhoneMusicMain.this.songs);
                        albumListAdapter.notifyDataSetChanged();
                    }
                    FragNormalLocalPhoneMusicMain.this.setEmptyVisible(false);
                    return;
                }
                FragNormalLocalPhoneMusicMain.this.setEmptyVisible(true);
            }
        });
    }

    /**
     * Called from initData, so it runs on every onCreateView. Each tab gets a color state list
     * that switches between the normal and checked text colors.
     */
    private void applySkinColors() {
        this.songTab.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
        this.artistTab.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
        this.albumTab.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
        this.folderTab.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
        View view = this.groupView;
        if (view != null) {
            view.setBackgroundColor(ThemeColors.contentBgColor);
        }
        View listLayoutView = this.listLayoutView;
        if (listLayoutView != null) {
            listLayoutView.setBackgroundColor(ThemeColors.contentBgColor);
        }
        // Tab 0 is highlighted here whatever currentTab holds; onTabChecked moves the highlight
        // later.
        this.updateTabBackground(0);
        this.sideBar.setSideTextColor(ThemeColors.secondaryTextColor);
        TextView textView = this.folderRootText;
        if (textView != null) {
            textView.setTextColor(ThemeColors.secondaryTextColor);
        }
    }

    /**
     * Builds the list adapter once, in onActivityCreated. A row click opens the option menu
     * through onItemClick; a row action acts on the tapped item according to currentTab.
     */
    private AlbumListAdapter createAdapter() {
        AlbumListAdapter albumListAdapter = new AlbumListAdapter(this.getActivity());
        albumListAdapter.setItemClickListener(new AlbumListAdapter.ItemClickListener(){

            @Override
            public void onItemClick(int position, List<AlbumInfo> list) {
                FragNormalLocalPhoneMusicMain.this.onItemClick(position, list);
            }
        });
        albumListAdapter.setItemActionListener(new AlbumListAdapter.ItemActionListener(){

            @Override
            public void onItemAction(int position, List<AlbumInfo> list) {
                // Song tab: a loading dialog is shown, then the whole list is played starting at
                // the tapped position.
                if (FragNormalLocalPhoneMusicMain.this.currentTab == 0) {
                    FragNormalLocalPhoneMusicMain.activeTab = 0;
                    new LoadingDialog4(FragNormalLocalPhoneMusicMain.this.getActivity()).show();
                    FragNormalLocalPhoneMusicMain.this.playItems(position, list);
                } else if (FragNormalLocalPhoneMusicMain.this.currentTab == 1) {
                    FragNormalLocalPhoneMusicMain.activeTab = 1;
                    // Artist tab: opens the artist detail page filtered by the tapped row's artist
                    // and hides this fragment instead of removing it, so its lists survive the
                    // round trip.
                    FragNormalLocalMusicArtistDetails artistDetails = new FragNormalLocalMusicArtistDetails();
                    artistDetails.setSearchKeyword(list.get(position).artist);
                    FragmentNavigator.addFragment(FragNormalLocalPhoneMusicMain.this.getActivity(), R.id.vfrag, artistDetails, true);
                    FragmentNavigator.hideFragment(FragNormalLocalPhoneMusicMain.this.getActivity(), FragNormalLocalPhoneMusicMain.this);
                } else if (FragNormalLocalPhoneMusicMain.this.currentTab == 2) {
                    FragNormalLocalPhoneMusicMain.activeTab = 2;
                    // Album tab: same pattern, keyed by the tapped row's album name.
                    FragNormalLocalMusicAlbumDetails albumDetails = new FragNormalLocalMusicAlbumDetails();
                    albumDetails.setSearchKey(list.get(position).album);
                    FragmentNavigator.addFragment(FragNormalLocalPhoneMusicMain.this.getActivity(), R.id.vfrag, albumDetails, true);
                    FragmentNavigator.hideFragment(FragNormalLocalPhoneMusicMain.this.getActivity(), FragNormalLocalPhoneMusicMain.this);
                } else if (FragNormalLocalPhoneMusicMain.this.currentTab == 3) {
                    FragNormalLocalPhoneMusicMain.activeTab = 3;
                    if (FragNormalLocalPhoneMusicMain.this.getActivity() == null) {
                        return;
                    }
                    // Folder rows are cast to LocalMusicAlbumInfo, so the folder tab must only
                    // ever hold that type.
                    AlbumInfo albumInfo = list.get(position);
                    FragLocalMusicFolderDetail folderDetail = new FragLocalMusicFolderDetail();
                    // The detail page gets the file ids of every loaded file that falls in the
                    // tapped folder, matched the same way the folder list was grouped: by
                    // currDirArr[0] in current-directory mode, by firDir otherwise.
                    if (AppConfig.useCurrDirMode) {
                        folderDetail.setDirLevel(1);
                        folderDetail.setFolder(albumInfo, FragNormalLocalPhoneMusicMain.this.getFileIdsByCurrDir(((LocalMusicAlbumInfo)albumInfo).currDirArr));
                    } else {
                        folderDetail.setFolder(albumInfo, FragNormalLocalPhoneMusicMain.this.getFileIdsByFirDir(((LocalMusicAlbumInfo)albumInfo).firDir));
                    }
                    FragmentNavigator.addFragment(FragNormalLocalPhoneMusicMain.this.getActivity(), R.id.vfrag, folderDetail, true);
                    FragmentNavigator.hideFragment(FragNormalLocalPhoneMusicMain.this.getActivity(), FragNormalLocalPhoneMusicMain.this);
                }
            }
        });
        return albumListAdapter;
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are added, so
     * the wrapped AlbumListAdapter is unwrapped here. Returns null once onDestroy has cleared
     * listView, which is why the loaders and posted runnables check for null.
     */
    private AlbumListAdapter getListAdapter() {
        if (this.listView == null) {
            return null;
        }
        if (this.listView.getAdapter() instanceof HeaderViewListAdapter) {
            return (AlbumListAdapter)((HeaderViewListAdapter)this.listView.getAdapter()).getWrappedAdapter();
        }
        return (AlbumListAdapter)this.listView.getAdapter();
    }

    @Override
    public void initViews() {
        this.resources = WAApplication.appInstance.getResources();
        // The header view is looked up but not kept.
        this.rootView.findViewById(R.id.vheader);
        this.backButton = (Button)this.rootView.findViewById(R.id.vback);
        this.titleText = (TextView)this.rootView.findViewById(R.id.vtitle);
        this.moreButton = (Button)this.rootView.findViewById(R.id.vmore);
        this.moreButton.setVisibility(View.VISIBLE);
        this.listLayoutView = this.rootView.findViewById(R.id.vlistview_layout);
        this.emptyText = (TextView)this.rootView.findViewById(R.id.emtpy_textview);
        this.groupView = this.rootView.findViewById(R.id.vgroupbox);
        this.tabLayout = (LinearLayout)this.rootView.findViewById(R.id.tabhost_layout);
        this.tabLayout.setVisibility(View.VISIBLE);
        this.radioGroup = (RadioGroup)this.rootView.findViewById(R.id.radiogroup);
        this.songTab = (RadioButton)this.rootView.findViewById(R.id.radio_one);
        this.artistTab = (RadioButton)this.rootView.findViewById(R.id.radio_two);
        this.albumTab = (RadioButton)this.rootView.findViewById(R.id.radio_three);
        this.folderTab = (RadioButton)this.rootView.findViewById(R.id.radio_four);
        this.songTab.setText(SkinResources.getString("search_Song"));
        this.artistTab.setText(SkinResources.getString("search_Artist"));
        this.albumTab.setText(SkinResources.getString("search_Album"));
        this.folderTab.setText(SkinResources.getString("search_Folder"));
        // folderModeEnabled is read only here, so changing it after the view exists has no effect
        // until the next onCreateView.
        if (this.folderModeEnabled) {
            this.folderTab.setVisibility(View.VISIBLE);
            if (AppConfig.useCurrDirMode) {
                this.folderRootText = (TextView)this.rootView.findViewById(R.id.tv_folder_root);
                if (this.folderRootText != null) {
                    // File.separator joined with the skin's "storage" string, e.g. a path-like
                    // label starting with "/".
                    this.folderRootText.setText(File.separator + SkinResources.getString("storage"));
                    if (this.currentTab == 3) {
                        this.folderRootText.setVisibility(View.VISIBLE);
                    } else {
                        this.folderRootText.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            this.folderTab.setVisibility(View.GONE);
        }
        // The pull-to-refresh layout, page view and empty view are set up by the base class; the
        // empty view starts hidden until a loader decides.
        this.initPullToRefresh(this.rootView);
        this.titleText.setText(SkinResources.getString("content_Phone"));
        this.initPageView(this.rootView);
        this.initEmptyView(this.rootView, "");
        this.setEmptyVisible(false);
        // The side bar shows a large letter in letterDialogText while the user drags over it.
        this.sideBarLayout = this.rootView.findViewById(R.id.rl_sidebar);
        this.sideBar = (SideBar) this.rootView.findViewById(R.id.sidrbar);
        this.letterDialogText = (TextView) this.rootView.findViewById(R.id.dialog);
        this.sideBarLayout.setVisibility(View.VISIBLE);
        this.sideBar.setSideTextColor(this.resources.getColor(R.color.white));
        this.sideBar.setTextView(this.letterDialogText);
        this.sideBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                FragmentNavigator.goBack(FragNormalLocalPhoneMusicMain.this.getActivity());
            }
        });
        this.moreButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                if (AppConfig.newSearchEnabled) {
                    FragNewNormalLocalPhoneMusicMainSearch fragNewNormalLocalPhoneMusicMainSearch = new FragNewNormalLocalPhoneMusicMainSearch();
                    fragNewNormalLocalPhoneMusicMainSearch.setTopLevelSearch(true);
                    FragmentNavigator.addFragment(FragNormalLocalPhoneMusicMain.this.getActivity(), R.id.vfrag, fragNewNormalLocalPhoneMusicMainSearch, true);
                    FragmentNavigator.hideFragment(FragNormalLocalPhoneMusicMain.this.getActivity(), FragNormalLocalPhoneMusicMain.this);
                } else {
                    FragNormalLocalPhoneMusicMainSearch fragNormalLocalPhoneMusicMainSearch = new FragNormalLocalPhoneMusicMainSearch();
                    fragNormalLocalPhoneMusicMainSearch.setBackToContent(false);
                    FragmentNavigator.addFragment(FragNormalLocalPhoneMusicMain.this.getActivity(), R.id.vfrag, fragNormalLocalPhoneMusicMainSearch, true);
                    FragmentNavigator.hideFragment(FragNormalLocalPhoneMusicMain.this.getActivity(), FragNormalLocalPhoneMusicMain.this);
                }
            }
        });
        // Both callbacks finish immediately, so a pull never loads anything; onActivityCreated
        // also turns pulling off in both directions.
        PullToRefreshLayout refreshLayout = this.refreshLayout;
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener(){

                @Override
                public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                    pullToRefreshLayout.loadmoreCompleted();
                }

                @Override
                public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                    pullToRefreshLayout.refreshCompleted();
                }
            });
        }
        // Every tab switch goes through onTabChecked, which shows a cached list or starts a load.
        this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                FragNormalLocalPhoneMusicMain.this.onTabChecked(checkedId);
            }
        });
    }

    @Override
    public void initData() {
        activeTab = 0;
        this.applySkinColors();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // The next casts require the layout's list to be a PullableListViewWithControl.
        super.onActivityCreated(bundle);
        ((PullableListViewWithControl)this.listView).setCanPullDown(false);
        ((PullableListViewWithControl)this.listView).setCanPullUp(false);
        // The adapter has to be in place before startLoadSongs, since loadSongs returns early when
        // getListAdapter is null.
        this.listView.setAdapter(this.createAdapter());
        // the last argument selects the classify type: 2 titles, 0 artists, 1 albums
        this.songPageItem = new MusicSplitPageItem(true, MediaServerClient.getPageSize(), 1, 2);
        // Artist and album pages are fetched 50 at a time, while song pages use the media server
        // client's configured size.
        this.artistPageItem = new MusicSplitPageItem(true, 50, 1, 0);
        this.albumPageItem = new MusicSplitPageItem(true, 50, 1, 1);
        // The first load is always the song tab, matching the initial highlight set by
        // applySkinColors.
        this.currentTab = 0;
        this.startLoadSongs();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        CharacterParser.getInstance();
        new SortKeyHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // The root view is kept across view recreation. A view can only have one parent, so it is
        // detached from the old one before being returned again. initViews, bindListeners and
        // initData run on every call to rebind the widgets.
        View view = this.rootView;
        // The root view is inflated only once per fragment instance; onDestroy clears it so the
        // next instance inflates again.
        if (view == null) {
            // Inflated without a parent; the fragment container attaches the returned view.
            this.rootView = inflater.inflate(R.layout.frag_normal_local_music_folder_detail, null);
        } else if (view.getParent() != null) {
            ((ViewGroup)this.rootView.getParent()).removeView(this.rootView);
        }
        this.initViews();
        this.bindListeners();
        this.initData();
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping these references makes getListAdapter return null, so loader results that
        // arrive after destruction stop at their adapter null checks.
        this.loadingView = null;
        this.listView = null;
        this.rootView = null;
        this.resources = null;
        this.backButton = null;
        this.moreButton = null;
        this.titleText = null;
        this.emptyText = null;
        this.refreshLayout = null;
        this.emptyView = null;
        this.refreshLayout = null;
        this.listView = null;
        this.footerView = null;
        this.loadingView = null;
    }

    @Override
    public void onStop() {
        // Reset before the superclass call so other code reading the static value sees the song
        // tab once this screen stops.
        activeTab = 0;
        super.onStop();
    }

    @Override
    public void update(Observable observable, Object message) {
        // Observer callback: a fragment-hide menu message rebinds the current list through
        // refreshOnHide, and a skin change is passed to onSkinChanged.
        if (message instanceof MessageMenuObject) {
            if (((MessageMenuObject)message).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                this.refreshOnHide();
            }
        } else if (message instanceof SkinChangeMessage) {
            this.onSkinChanged();
        }
    }

    /**
     * Orders albums by their cached pinyin keys. An album without a key sorts before any that has
     * one; when neither has a key the raw names go to PinyinComparator.
     */
    protected Comparator<AlbumInfo> albumComparator() {
        return new Comparator<AlbumInfo>(){

            @Override
            public int compare(AlbumInfo first, AlbumInfo second) {
                String firstKey = FragNormalLocalPhoneMusicMain.sortKeyCache.get(first.album);
                String secondKey = FragNormalLocalPhoneMusicMain.sortKeyCache.get(second.album);
                // Both keys missing: fall back to comparing the names themselves.
                if (firstKey == null && secondKey == null) {
                    return PinyinComparator.compare(first.album, second.album);
                }
                // Only the first key missing: it goes first (-1); the next branch is the mirror
                // case.
                if (firstKey == null && secondKey != null) {
                    return -1;
                }
                if (firstKey != null && secondKey == null) {
                    return 1;
                }
                // Case is ignored, so keys "Li" and "zhang" order as "Li" before "zhang".
                return firstKey.compareToIgnoreCase(secondKey);
            }
        };
    }

    /**
     * Same ordering as albumComparator, applied to artist names.
     */
    protected Comparator<AlbumInfo> artistComparator() {
        return new Comparator<AlbumInfo>(){

            @Override
            public int compare(AlbumInfo first, AlbumInfo second) {
                String firstKey = FragNormalLocalPhoneMusicMain.sortKeyCache.get(first.artist);
                String secondKey = FragNormalLocalPhoneMusicMain.sortKeyCache.get(second.artist);
                if (firstKey == null && secondKey == null) {
                    return PinyinComparator.compare(first.artist, second.artist);
                }
                if (firstKey == null && secondKey != null) {
                    return -1;
                }
                if (firstKey != null && secondKey == null) {
                    return 1;
                }
                return firstKey.compareToIgnoreCase(secondKey);
            }
        };
    }

    /**
     * Same ordering as albumComparator, applied to song titles.
     */
    protected Comparator<AlbumInfo> songComparator() {
        return new Comparator<AlbumInfo>(){

            @Override
            public int compare(AlbumInfo first, AlbumInfo second) {
                String firstKey = FragNormalLocalPhoneMusicMain.sortKeyCache.get(first.title);
                String secondKey = FragNormalLocalPhoneMusicMain.sortKeyCache.get(second.title);
                if (firstKey == null && secondKey == null) {
                    return PinyinComparator.compare(first.title, second.title);
                }
                if (firstKey == null && secondKey != null) {
                    return -1;
                }
                if (firstKey != null && secondKey == null) {
                    return 1;
                }
                return firstKey.compareToIgnoreCase(secondKey);
            }
        };
    }

    /**
     * Clears all four tab backgrounds, then gives the tinted selector to the tab numbered 0 to 3;
     * any other number leaves every tab without a background.
     */
    private void updateTabBackground(int tab) {
        if (this.tabDrawable == null) {
            // The drawable is loaded, wrapped and tinted with the accent color only once;
            // tabDrawable briefly holds the wrapped drawable before the tinted result replaces it.
            this.tabDrawable = SkinResources.tintDrawable(this.tabDrawable = SkinResources.wrapDrawable(WAApplication.appInstance.getResources()
                    .getDrawable(R.drawable.select_tabs_radiobtn_color)), ThemeColors.accentColor);
        }
        // One Drawable instance moves between tabs, so the others are cleared first to avoid two
        // tabs sharing it.
        this.songTab.setBackground(null);
        this.artistTab.setBackground(null);
        this.albumTab.setBackground(null);
        this.folderTab.setBackground(null);
        Drawable drawable = this.tabDrawable;
        if (drawable != null) {
            if (tab == 0) {
                this.songTab.setBackground(drawable);
            } else if (1 == tab) {
                this.artistTab.setBackground(drawable);
            } else if (2 == tab) {
                this.albumTab.setBackground(drawable);
            } else if (3 == tab) {
                this.folderTab.setBackground(drawable);
            }
        }
    }

    /**
     * Runs on the folder loader thread. A null merge means the fetch returned null: the empty view
     * and a cleared adapter are posted without checking which tab is showing.
     */
    private void handleFolderResult(Collection<AlbumInfo> collection) {
        List<AlbumInfo> list = this.mergeFolders(collection);
        if (list == null) {
            Handler handler = this.handler;
            if (handler == null) {
                return;
            }
            handler.post(new Runnable(){

                @Override
                public void run() {
                    if (FragNormalLocalPhoneMusicMain.this.folders != null && FragNormalLocalPhoneMusicMain.this.folders.size() > 0) {
                        FragNormalLocalPhoneMusicMain.this.setEmptyVisible(false);
                    } else {
                        FragNormalLocalPhoneMusicMain.this.setEmptyVisible(true);
                    }
                    AlbumListAdapter albumListAdapter = FragNormalLocalPhoneMusicMain.this.getListAdapter();
                    if (albumListAdapter == null) {
                        return;
                    }
                    albumListAdapter.setMode(FragNormalLocalPhoneMusicMain.this.currentTab);
                    albumListAdapter.setData((List)null);
                    albumListAdapter.notifyDataSetChanged();
                }
            });
            return;
        }
        // The merged list is stored even if the user has since left the folder tab.
        this.folders = list;
        // Counts the raw fetched items, including files dropped as already seen, so the page
        // advances whenever the server returned anything.
        if (collection.size() > 0) {
            ++this.localItem.currPage;
        }
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable(){

            @Override
            public void run() {
                AlbumListAdapter albumListAdapter = FragNormalLocalPhoneMusicMain.this.getListAdapter();
                if (albumListAdapter == null) {
                    return;
                }
                if (FragNormalLocalPhoneMusicMain.this.refreshLayout != null) {
                    FragNormalLocalPhoneMusicMain.this.refreshLayout.loadmoreCompleted();
                }
                albumListAdapter.setLoadingMore(false);
                // Load-more state is cleared for every tab, but the folder list is bound only
                // while tab 3 is showing.
                if (FragNormalLocalPhoneMusicMain.this.currentTab != 3) {
                    return;
                }
                albumListAdapter.setMode(FragNormalLocalPhoneMusicMain.this.currentTab);
                albumListAdapter.setData(FragNormalLocalPhoneMusicMain.this.folders);
                albumListAdapter.notifyDataSetChanged();
                if (FragNormalLocalPhoneMusicMain.this.folders != null && FragNormalLocalPhoneMusicMain.this.folders.size() > 0) {
                    FragNormalLocalPhoneMusicMain.this.setEmptyVisible(false);
                    return;
                }
                FragNormalLocalPhoneMusicMain.this.setEmptyVisible(true);
            }
        });
    }

    /**
     * Must be called before the view is created, because initViews reads the flag once.
     */
    public void setFolderModeEnabled(boolean enabled) {
        this.folderModeEnabled = enabled;
    }

    /**
     * Groups newly fetched files into folder entries by firDir and adds them to folders, changing
     * that list in place. A file whose firDir matches an entry adds one to that entry's songNum
     * and is not added. A file whose folderName clashes with an entry from another directory gets
     * a numeric suffix, and the scan starts over with the new name. Returns null only for a null
     * fetch.
     */
    private List<AlbumInfo> mergeFolders(Collection<AlbumInfo> collection) {
        List<AlbumInfo> newItems = this.dedupeByPath(collection);
        if (newItems == null) {
            return null;
        }
        List<AlbumInfo> arrayList = new ArrayList<AlbumInfo>();
        List<AlbumInfo> currentFolders = this.folders;
        // A non-empty folders list is reused, so new entries are appended to the list the adapter
        // may already hold.
        if (currentFolders != null && currentFolders.size() > 0) {
            arrayList = this.folders;
        }
        if (newItems != null && newItems.size() > 0) {
            for (int n = 0; n < newItems.size(); ++n) {
                AlbumInfo albumInfo = newItems.get(n);
                if (albumInfo == null) {
                    continue;
                }
                // Only LocalMusicAlbumInfo items can reach this method; the cast fails on anything
                // else.
                LocalMusicAlbumInfo localMusicAlbumInfo = (LocalMusicAlbumInfo)albumInfo;
                String folderName = localMusicAlbumInfo.folderName;
                // Example: entries "Music" (dir A) and "Music1" (dir B) exist and a "Music" from
                // dir C arrives. The first scan clashes with "Music" and becomes "Music1"; the
                // rescan clashes with "Music1" and becomes "Music2"; the third scan reaches the
                // end and appends it.
                boolean done = false;
                int suffix = 0;
                // a folder with the same name but another directory gets a numeric suffix, then the scan starts over
                while (!done) {
                    // Each pass scans the list from the start, so a renamed file is checked
                    // against every entry again.
                    int index = 0;
                    while (true) {
                        boolean renamed;
                        boolean countSong;
                        boolean merged;
                        if (index < arrayList.size()) {
                            AlbumInfo existing = arrayList.get(index);
                            if (existing == null) {
                                ++index;
                                continue;
                            }
                            String firDir = localMusicAlbumInfo.firDir;
                            LocalMusicAlbumInfo existingInfo = (LocalMusicAlbumInfo)existing;
                            // The directory check comes before the name check, so a file from an
                            // existing entry's directory is merged whatever its name is.
                            if (firDir.equals(existingInfo.firDir)) {
                                existingInfo.songNum++;
                                renamed = false;
                                countSong = false;
                                merged = true;
                            } else {
                                if (!folderName.equals(existingInfo.folderName)) {
                                    ++index;
                                    continue;
                                }
                                // The suffix grows across rescans and is always added to the
                                // file's original folderName, giving Music1, Music2 and so on, not
                                // Music12.
                                ++suffix;
                                folderName = localMusicAlbumInfo.folderName + suffix;
                                merged = false;
                                renamed = true;
                                countSong = true;
                            }
                        } else {
                            merged = false;
                            renamed = false;
                            countSong = true;
                        }
                        // merged means an entry absorbed this file; renamed means a rescan is
                        // needed; otherwise the end of the list was reached.
                        if (!merged) {
                            if (renamed) {
                                done = false;
                                break;
                            }
                            // A new entry counts the file it came from, so a fresh folder starts
                            // one above the file's own songNum.
                            if (countSong) {
                                localMusicAlbumInfo.songNum++;
                            }
                            localMusicAlbumInfo.folderName = folderName;
                            arrayList.add(albumInfo);
                        }
                        // Reached after a merge or an append; ends the rescan loop for this file.
                        done = true;
                        break;
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Always hides the folder root label first and shows it again only for the folder tab; the
     * side bar is visible only on the song tab. A tab whose list is null or empty is fetched again
     * on each visit; otherwise its cached list is shown.
     */
    private void onTabChecked(int checkedId) {
        TextView textView = this.folderRootText;
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
        if (checkedId == this.songTab.getId()) {
            this.sideBar.setVisibility(View.VISIBLE);
            this.currentTab = 0;
            activeTab = 0;
            List<AlbumInfo> list = this.songs;
            if (list != null && list.size() > 0) {
                this.showList(this.currentTab, this.songs);
            } else {
                this.startLoadSongs();
            }
        } else if (checkedId == this.artistTab.getId()) {
            this.sideBar.setVisibility(View.INVISIBLE);
            this.currentTab = 1;
            activeTab = 1;
            List<AlbumInfo> list = this.artists;
            if (list != null && list.size() > 0) {
                this.showList(this.currentTab, this.artists);
            } else {
                this.startLoadArtists();
            }
        } else if (checkedId == this.albumTab.getId()) {
            this.sideBar.setVisibility(View.INVISIBLE);
            this.currentTab = 2;
            activeTab = 2;
            List<AlbumInfo> list = this.albums;
            if (list != null && list.size() > 0) {
                this.showList(this.currentTab, this.albums);
            } else {
                this.startLoadAlbums();
            }
        } else if (checkedId == this.folderTab.getId()) {
            this.sideBar.setVisibility(View.INVISIBLE);
            textView = this.folderRootText;
            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
            }
            this.currentTab = 3;
            activeTab = 3;
            List<AlbumInfo> list = this.folders;
            if (list != null && list.size() > 0) {
                this.showList(this.currentTab, this.folders);
            } else {
                this.startLoadFolders();
            }
        }
        // activeTab has just been set to the chosen tab; an id that matches no tab leaves both
        // activeTab and the highlight as they were.
        this.updateTabBackground(activeTab);
    }

    /**
     * Groups new files by the first entry of currDirArr into folders, changing that list in place.
     * Files with no currDirArr are skipped here but stay in loadedItems. Example: on an empty
     * list, files under "A", "A" and "B" give two entries: "A" with its songNum raised twice and
     * "B" raised once.
     */
    private List<AlbumInfo> mergeAlbumsByDir(Collection<AlbumInfo> collection) {
        List<AlbumInfo> newItems = this.dedupeByPath(collection);
        List<AlbumInfo> arrayList = new ArrayList<AlbumInfo>();
        List<AlbumInfo> list = this.folders;
        if (list != null && list.size() > 0) {
            arrayList = this.folders;
        }
        if (newItems != null && newItems.size() > 0) {
            for (int n = 0; n < newItems.size(); ++n) {
                AlbumInfo albumInfo = newItems.get(n);
                if (albumInfo == null) {
                    continue;
                }
                LocalMusicAlbumInfo localMusicAlbumInfo = (LocalMusicAlbumInfo)albumInfo;
                String[] currDirArr = localMusicAlbumInfo.currDirArr;
                // Such files never reach the folder list, although dedupeByPath has already
                // recorded them.
                if (currDirArr == null || currDirArr.length <= 0) {
                    continue;
                }
                String dirName = currDirArr[0];
                boolean found = false;
                // TextUtils.equals treats two nulls as equal and never throws, so a null first
                // directory can match another null.
                for (int i = 0; i < arrayList.size(); ++i) {
                    AlbumInfo existing = arrayList.get(i);
                    if (existing == null) continue;
                    LocalMusicAlbumInfo existingInfo = (LocalMusicAlbumInfo)existing;
                    String[] existingDirArr = existingInfo.currDirArr;
                    if (existingDirArr != null && existingDirArr.length > 0
                            && TextUtils.equals(dirName, existingDirArr[0])) {
                        existingInfo.songNum++;
                        found = true;
                        break;
                    }
                }
                // A new directory entry counts its own file once before being appended.
                if (!found) {
                    localMusicAlbumInfo.songNum++;
                    arrayList.add(albumInfo);
                }
            }
        }
        return arrayList;
    }

    /**
     * Scans every file loaded so far, not just the folder entries, so the detail page gets every
     * file of that directory, across all fetched pages.
     */
    private List<String> getFileIdsByFirDir(String firDir) {
        List<String> arrayList = new ArrayList<String>();
        List<AlbumInfo> list = this.loadedItems;
        if (list != null && list.size() > 0) {
            for (int n = 0; n < this.loadedItems.size(); ++n) {
                LocalMusicAlbumInfo localMusicAlbumInfo = (LocalMusicAlbumInfo)this.loadedItems.get(n);
                if (localMusicAlbumInfo.firDir.equals(firDir)) {
                    // fileId is turned into a string by concatenation; the result is empty when no
                    // file matches.
                    arrayList.add("" + localMusicAlbumInfo.fileId);
                }
            }
        }
        return arrayList;
    }

    /**
     * Counterpart of handleFolderResult for current-directory mode, using mergeAlbumsByDir. Unlike
     * handleFolderResult it leaves localItem.currPage unchanged.
     */
    private void handleAlbumResult(Collection<AlbumInfo> collection) {
        List<AlbumInfo> list = this.mergeAlbumsByDir(collection);
        if (list == null) {
            Handler handler = this.handler;
            if (handler == null) {
                return;
            }
            handler.post(new Runnable(){

                @Override
                public void run() {
                    if (FragNormalLocalPhoneMusicMain.this.folders != null && FragNormalLocalPhoneMusicMain.this.folders.size() > 0) {
                        FragNormalLocalPhoneMusicMain.this.setEmptyVisible(false);
                    } else {
                        FragNormalLocalPhoneMusicMain.this.setEmptyVisible(true);
                    }
                    AlbumListAdapter albumListAdapter = FragNormalLocalPhoneMusicMain.this.getListAdapter();
                    if (albumListAdapter == null) {
                        return;
                    }
                    albumListAdapter.setMode(FragNormalLocalPhoneMusicMain.this.currentTab);
                    albumListAdapter.setData((List)null);
                    albumListAdapter.notifyDataSetChanged();
                }
            });
            return;
        }
        // The grouped list is stored regardless of the visible tab; the posted runnable binds it
        // only while tab 3 is showing.
        this.folders = list;
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable(){

            @Override
            public void run() {
                AlbumListAdapter albumListAdapter = FragNormalLocalPhoneMusicMain.this.getListAdapter();
                if (albumListAdapter == null) {
                    return;
                }
                if (FragNormalLocalPhoneMusicMain.this.refreshLayout != null) {
                    FragNormalLocalPhoneMusicMain.this.refreshLayout.loadmoreCompleted();
                }
                albumListAdapter.setLoadingMore(false);
                if (FragNormalLocalPhoneMusicMain.this.currentTab != 3) {
                    return;
                }
                albumListAdapter.setMode(FragNormalLocalPhoneMusicMain.this.currentTab);
                albumListAdapter.setData(FragNormalLocalPhoneMusicMain.this.folders);
                albumListAdapter.notifyDataSetChanged();
                if (FragNormalLocalPhoneMusicMain.this.folders != null && FragNormalLocalPhoneMusicMain.this.folders.size() > 0) {
                    FragNormalLocalPhoneMusicMain.this.setEmptyVisible(false);
                    return;
                }
                FragNormalLocalPhoneMusicMain.this.setEmptyVisible(true);
            }
        });
    }

    /**
     * Prepares the option menu for the tapped row and anchors it to the list. The artist and album
     * entries appear only for a real name: non-null, not blank after trimming and not "<UNKNOWN>"
     * in any case, so "<unknown>" and "  " both hide the entry.
     */
    public void onItemClick(int position, List<AlbumInfo> list) {
        this.setOptionTracks(list, position);
        this.setDeleteOptionVisible(false);
        this.prepareOptionMenu();
        AlbumInfo albumInfo = list.get(position);
        String artist = albumInfo.artist;
        // toUpperCase makes the "<UNKNOWN>" test case-insensitive; trim catches names made only of
        // spaces.
        if (artist != null && !artist.toUpperCase().equals("<UNKNOWN>") && albumInfo.artist.trim().length() != 0) {
            this.setArtistOptionVisible(true);
        } else {
            this.setArtistOptionVisible(false);
        }
        String album = albumInfo.album;
        if (album != null && !album.toUpperCase().equals("<UNKNOWN>") && albumInfo.album.trim().length() != 0) {
            this.setAlbumOptionVisible(true);
        } else {
            this.setAlbumOptionVisible(false);
        }
        this.showOptionMenu(this.listView);
    }

    /**
     * Plays the whole list from the tapped position as a non-radio source with an empty search
     * URL.
     */
    protected void playItems(int position, List<AlbumInfo> list) {
        SourceItemBase sourceItemBase = new SourceItemBase();
        // Source and Name get the same library constant.
        sourceItemBase.Source = sourceItemBase.Name = org.teleal.cling.c.a.a.z.a.b;
        sourceItemBase.SearchUrl = "";
        sourceItemBase.isRadio = false;
        // The host activity must be a MusicContentPagersActivity, since it is cast to one to show
        // the player view.
        PlayService.play(sourceItemBase, list, position, new Object[0]);
        ((MusicContentPagersActivity)this.getActivity()).showPlayView(true);
    }

    /**
     * Returns the file ids of loaded files whose first directory equals currDirArr[0]; an empty
     * list when nothing is loaded or currDirArr is null or empty.
     */
    private List<String> getFileIdsByCurrDir(String[] currDirArr) {
        List<String> arrayList = new ArrayList<String>();
        List<AlbumInfo> list = this.loadedItems;
        if (list != null && list.size() > 0 && currDirArr != null && currDirArr.length != 0) {
            for (int n = 0; n < this.loadedItems.size(); ++n) {
                LocalMusicAlbumInfo localMusicAlbumInfo = (LocalMusicAlbumInfo)this.loadedItems.get(n);
                String[] itemDirArr = localMusicAlbumInfo.currDirArr;
                // Files with no currDirArr are skipped instead of compared.
                if (itemDirArr != null && itemDirArr.length != 0 && itemDirArr[0].equals(currDirArr[0])) {
                    arrayList.add("" + localMusicAlbumInfo.fileId);
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns the fetched files whose filePath is not yet in loadedItems and appends them there,
     * so every caller sees each path only once across pages and tab visits. Returns null only for
     * a null collection.
     */
    private List<AlbumInfo> dedupeByPath(Collection<AlbumInfo> collection) {
        if (collection == null) {
            return null;
        }
        // A copy makes the collection indexable; its items are the same objects the fetch
        // returned.
        List<AlbumInfo> arrayList = new ArrayList<AlbumInfo>(collection);
        List<AlbumInfo> newItems = new ArrayList<AlbumInfo>();
        for (int n = 0; n < arrayList.size(); ++n) {
            AlbumInfo albumInfo = arrayList.get(n);
            // loadedItems grows only after the loop, so two files with the same path in one page
            // are both kept.
            int size = this.loadedItems.size();
            boolean found = false;
            for (int loadedIndex = 0; loadedIndex < size; ++loadedIndex) {
                AlbumInfo loaded = this.loadedItems.get(loadedIndex);
                if (loaded != null
                        && ((LocalMusicAlbumInfo)albumInfo).filePath.equals(((LocalMusicAlbumInfo)loaded).filePath)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                newItems.add(albumInfo);
            }
        }
        // loadedItems changes here, before the caller has merged anything, so the getFileIds
        // lookups see these files even if the merge skips them.
        this.loadedItems.addAll(newItems);
        return newItems;
    }

    /**
     * Stores a pinyin key per name in the static sortKeyCache for the field matching the page's
     * classify: 2 title, 0 artist, 1 album. Names already in the map are not recomputed, and
     * PinyinCache is checked before converting, so a name is converted at most once while it stays
     * cached.
     */
    private void cacheSortKeys(MusicSplitPageItem pageItem, Collection<AlbumInfo> collection) {
        for (AlbumInfo albumInfo : collection) {
            if (pageItem != null && albumInfo != null) {
                String name = null;
                int classify = pageItem.classify;
                // Any other classify value leaves name null, so nothing is cached for that item.
                if (classify == 2) {
                    name = albumInfo.title;
                } else if (classify == 0) {
                    name = albumInfo.artist;
                } else if (classify == 1) {
                    name = albumInfo.album;
                }
                // The map is keyed by the raw string, so a title and an artist spelled the same
                // share one entry, which holds the same key either way.
                if (name != null && !sortKeyCache.containsKey(name)) {
                    String sortKey = PinyinCache.get(name);
                    if (sortKey == null) {
                        // Converted with an empty separator and stored in both caches; a null
                        // result is stored in neither, so those comparators fall back to raw-name
                        // ordering.
                        sortKey = PinyinConverter.toPinyin(name, "");
                        if (sortKey != null) {
                            PinyinCache.put(name, sortKey);
                        }
                    }
                    if (sortKey != null) {
                        sortKeyCache.put(name, sortKey);
                    }
                }
            }
        }
    }

    /**
     * Binds a cached list to the adapter on the main thread when the user returns to a loaded tab.
     * It toggles emptyText directly instead of calling setEmptyVisible, and replaces the side bar
     * listener with one that jumps to the first row of the touched letter.
     */
    private void showList(final int tab, final List<AlbumInfo> list) {
        Handler handler = this.handler;
        if (handler == null) return;
        handler.post(new Runnable(){

            @Override
            public void run() {
                WAApplication.appInstance.showLoading(FragNormalLocalPhoneMusicMain.this.getActivity(), false, null);
                final AlbumListAdapter albumListAdapter = FragNormalLocalPhoneMusicMain.this.getListAdapter();
                if (albumListAdapter == null) return;
                if (list != null && list.size() > 0) {
                    FragNormalLocalPhoneMusicMain.this.emptyText.setVisibility(View.GONE);
                } else {
                    FragNormalLocalPhoneMusicMain.this.emptyText.setVisibility(View.VISIBLE);
                }
                // The mode is set before the data so the adapter renders the rows for the right
                // tab.
                albumListAdapter.setMode(tab);
                FragNormalLocalPhoneMusicMain.this.sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener(){

                    @Override
                    public void onTouchingLetterChanged(String letter) {
                        if (StringUtils.isEmpty(letter)) {
                            return;
                        }
                        // The adapter maps the letter's first character to the first row in that
                        // section; -1 means no row starts with it and the list stays put.
                        int position = albumListAdapter.getPositionForSection(letter.charAt(0));
                        // setSelection jumps straight to the row and smoothScrollToPosition then
                        // settles the scroll there.
                        if (position != -1) {
                            FragNormalLocalPhoneMusicMain.this.listView.setSelection(position);
                            FragNormalLocalPhoneMusicMain.this.listView.smoothScrollToPosition(position);
                        }
                    }
                });
                albumListAdapter.setData(FragNormalLocalPhoneMusicMain.this.assignSortLetters(list));
                albumListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets each item's display name and its index letter, the uppercase first pinyin letter of the
     * field for currentTab, and returns a new list of the same objects in the same order. Example:
     * pinyin "zhou" gives "Z"; "123" or an empty pinyin gives "#". Returns null for a null list.
     */
    private List<AlbumInfo> assignSortLetters(List<AlbumInfo> list) {
        if (list == null) {
            return null;
        }
        // A raw list, since it is filled with SortModel references and returned as
        // List<AlbumInfo>.
        List sortedList = new ArrayList();
        for (int i = 0; i < list.size(); ++i) {
            // Each AlbumInfo is itself the SortModel, so the letters are written into the caller's
            // objects, not copies.
            SortModel sortModel = list.get(i);
            // The name is always the title, even on the artist, album and folder tabs.
            sortModel.setName(list.get(i).getTitle());
            // Reads the field rather than a parameter, so the letters depend on which tab is
            // showing at call time.
            int tab = this.currentTab;
            String letter = "";
            String pinyin;
            if (tab == 0) {
                pinyin = PinyinConverter.toPinyin(list.get(i).getTitle());
            } else if (tab == 1) {
                pinyin = PinyinConverter.toPinyin(list.get(i).getArtist());
            } else if (tab == 2) {
                pinyin = PinyinConverter.toPinyin(list.get(i).getAlbum());
            } else if (tab == 3) {
                pinyin = PinyinConverter.toPinyin(((LocalMusicAlbumInfo)list.get(i)).folderName);
            } else {
                pinyin = "";
            }
            // Only the first character is used.
            if (!StringUtils.isEmpty(pinyin)) {
                letter = pinyin.substring(0, 1).toUpperCase();
            }
            // Anything outside A to Z, digits and symbols included, falls into the "#" section.
            if (letter.matches("[A-Z]")) {
                sortModel.setSortLatters(letter.toUpperCase());
            } else {
                sortModel.setSortLatters("#");
            }
            sortedList.add(sortModel);
        }
        return sortedList;
    }

    /**
     * Skin messages from update end here; the colors themselves are set only by applySkinColors
     * through initData.
     */
    @Override
    public void onSkinChanged() {
    }
}
