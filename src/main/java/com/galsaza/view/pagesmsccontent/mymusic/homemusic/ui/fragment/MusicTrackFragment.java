/*
 * Shows one browsed media-server container as a detail page: cover, title, bookmark, add-to-queue
 * and sort buttons above a track list. startWith sets the source, container and tracks on the new
 * instance before it is pushed, and initView and every handler rely on them. initView builds the
 * adapter and toolbar, then applies the stored sort mode, which flows through sortTracks and
 * showTracks into the adapter. Clicks on items of type 5 start playback or return the selection to
 * the alarm picker, and other items open a nested container. A long click stores the item in
 * pendingItem, which the queue and play-next callbacks later read.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmsrecyclerview.LPRecyclerView;
import com.zentalia.lpmsrecyclerview.adapter.WrapperAdapter;
import com.zentalia.wiedgt.CustomDetailView;
import com.zentalia.wiimu.common.CommonUtils;
import com.zalsabex.SkinResources;
import com.jaltalor.platform.common.utils.StatusBarUtils;
import com.kit.app.AppUtils;
import config.ThemeColors;
import com.galsaza.R;
import com.galsaza.action.media.PlayLastHelper;
import com.galsaza.action.playqueue.PlaybackManager;
import com.galsaza.action.playqueue.support.FeatureSupport;
import com.galsaza.action.recent.RecentPlayedStore;
import com.galsaza.action.skin.SkinChangeMessage;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.AlarmSourceData;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayService;
import com.galsaza.utils.ViewUtils2;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.upnp.common.bookmark.BookmarkRepository;
import com.galsaza.view.pagesmsccontent.mymusic.upnp.common.device.DeviceContext;
import com.galsaza.view.pagesmsccontent.mymusic.sorting.data.SortPreferences;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.adapter.TrackAdapter;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.view.SongOptionsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.stream.Collectors;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class MusicTrackFragment extends FragTabLocBase implements SongOptionsHelper.Callback {

    /**
     * These three are set only by startWith, directly on the instance; nothing here restores them
     * from savedInstanceState.
     */
    DeviceContext source;
    ContainerItem container;
    /**
     * Kept in the order received; sortTracks never changes this field, so each re-sort starts from
     * the original order.
     */
    List<NasPlayItem> tracks;
    private TrackAdapter adapter;
    /**
     * Wraps adapter and is what the recycler view holds, so refreshes go through it.
     */
    private WrapperAdapter headerAdapter;
    private LPRecyclerView recyclerView;
    private CustomDetailView detailView;
    /**
     * Made in onCreate; showSongOptions appends it after the base class's four options and sets its
     * visibility again each time the dialog opens.
     */
    private SongOptionItem playLastOption = new SongOptionItem();
    /** Made in onCreate; showSongOptions appends it after play-last, at index 5. */
    private SongOptionItem nextPlayOption = new SongOptionItem();
    /**
     * Item from the most recent long click; optionAddToQueue and optionNextPlay read it, and
     * nothing clears it afterwards.
     */
    private LPPlayItem pendingItem;
    /**
     * Shared fallback so findCoverUrl always has a non-null item to read an image from.
     */
    private static final LPPlayItem emptyItem = new LPPlayItem();

    /**
     * tagPos 1 sorts ascending by track number, and 2 sorts by the getTrackName2Pinyin string; any
     * other value returns the same list unchanged. Example: track numbers 3,1,2 with tagPos 1 give
     * a new list 1,2,3, and the stable stream sort keeps equal numbers in their received order.
     */
    private List<NasPlayItem> sortTracks(List<NasPlayItem> tracks,int tagPos) {
        Comparator<NasPlayItem> comparator = null;
        switch (tagPos) {
            case 1:
                comparator = Comparator.comparingInt(NasPlayItem::getTrackNumber);
                break;
            case 2:
                comparator = Comparator.comparing(NasPlayItem::getTrackName2Pinyin);
                break;
        }
        if (comparator != null) {
            tracks = tracks.stream().sorted(comparator).collect(Collectors.toList());
        }
        return tracks;
    }
    /**
     * Returns the image of the first item with non-empty image text, or an empty string for an
     * empty list; if no item has one, it returns whatever emptyItem reports.
     */
    private String findCoverUrl(List<LPPlayItem> items) {
        if (CommonUtils.isEmpty(items)) return "";
        LPPlayItem playItem = items.stream()
                .filter(it -> CommonUtils.hasText(it.getTrackImage()))
                .findFirst()
                .orElse(emptyItem);
        return playItem.getTrackImage();
    }

    /**
     * Keeps only items of type 5, in order, for the cover lookup and the add-to-queue visibility;
     * null or empty input gives an immutable empty list.
     */
    private List<LPPlayItem> filterSongs(List<NasPlayItem> items) {
        if (CommonUtils.isEmpty(items)) return Collections.emptyList();
        return items.stream()
                .filter(it -> it.getItemType() == 5)
                .collect(Collectors.toList());
    }

    /**
     * No arguments Bundle is used, so these values exist only on this instance; the push is posted
     * to the UI thread after they are set.
     */
    public static void startWith(Fragment container, DeviceContext source, ContainerItem item, List<NasPlayItem> tracks) {
        MusicTrackFragment fragment = new MusicTrackFragment();
        fragment.source = source;
        fragment.container = item;
        fragment.tracks = tracks;
        CommonUtils.runOnUiThread(() -> FragmentNavigator.push(container, fragment));
    }

    /**
     * Button one is always shown, and its image reflects whether the server id and container id
     * pair is in BookmarkRepository; it is called at init and after every toggle.
     */
    private void updateBookmarkButton() {
        detailView.setMenuOneVisible(true);
        if (BookmarkRepository.contains(source.getUuid(), container.getId())) {
            detailView.setMenuOneImage(R.drawable.ic_item_bookmark_s);
        } else {
            detailView.setMenuOneImage(R.drawable.ic_item_bookmark_u);
        }
    }

    /**
     * Any exception from dismissing the options dialog is printed and swallowed, so it does not
     * escape the task posted to the main thread.
     */
    private void dismissAfterAddToQueue() {
        try {
            optionsDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissAfterNextPlay() {
        try {
            optionsDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached through update on a fragment-hide message; it does nothing until initView has
     * created headerAdapter.
     */
    private void refreshAdapter() {
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by initView with the stored mode; a null or empty track list skips sorting and goes
     * straight to showTracks, which refreshes the empty view.
     */
    @Override
    public void applySort(int tagPos) {
        if (CommonUtils.isEmpty(tracks)) {
            showTracks(tracks);
            return;
        }
        showTracks(sortTracks(tracks, tagPos));
    }

    /**
     * Wraps only pendingItem in the container's play list, so the queued entry carries the
     * container's source details; without a prior long click nothing happens.
     */
    public void optionAddToQueue() {
        if (pendingItem != null) {
            LPPlayMusicList list = container.toPlayMusicList(source);
            list.setList(Collections.singletonList(pendingItem));
            PlayLastHelper.getInstance().playLast(getActivity(), list);
            CommonUtils.runOnUiThread(this::dismissAfterAddToQueue);
        }
    }

    /**
     * When PlaybackManager reports that the default path applies, the base class handles it;
     * otherwise pendingItem alone goes to playNext the same way optionAddToQueue queues it.
     */
    @Override
    public void playNext() {
        if (!PlaybackManager.getInstance().useDefaultNextPlay()) {
            if (pendingItem != null) {
                LPPlayMusicList list = container.toPlayMusicList(source);
                list.setList(Collections.singletonList(pendingItem));
                PlaybackManager.getInstance().playNext(getActivity(), list);
                CommonUtils.runOnUiThread(this::dismissAfterNextPlay);
            }
        } else {
            super.playNext();
        }
    }

    /**
     * The play-last option is added only when the base class offers a more-dialog and has an
     * option list; it starts hidden. Because it is appended, its index depends on how many options
     * the base class already created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (optionsDialog != null && optionItems != null) {
            playLastOption.strTitle = AppUtils.getString(R.string.lpms_play_last);
            SongOptionItem item = playLastOption;
            item.bVisible = false;
            item.bEnable = true;
            item.option_Type = 10;
            item.icon_ID = R.drawable.icon_option9;
            optionItems.add(item);
            nextPlayOption.strTitle = AppUtils.getString(R.string.lpms_play_next);
            nextPlayOption.bVisible = true;
            nextPlayOption.option_Type = 5;
            nextPlayOption.icon_ID = R.drawable.icon_option3;
        }
    }

    /** Play-last and next-play are this page's own; the base class handles the others. */
    @Override
    protected void onMenuClick(int index) {
        if (index == 10) optionAddToQueue();
        else if (index == 5) playNext();
        else super.onMenuClick(index);
    }

    @Override
    public void bindListeners() {
        // Dereferences adapter and detailView, so initView must already have created them.
        adapter.setOnItemActionListener(new TrackAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(LPPlayItem item, int position) {
                // The play list holds only track-type items, so startIndex is the clicked item's
                // index among them, not its adapter position. Example: data [folder, songA, songB]
                // with songB clicked at position 2 gives songs [A, B] and startIndex 1. The match
                // is by identity, so if no item matches, the raw position is kept.
                if (item.getItemType() == 5) {
                    List list = adapter.getData();
                    if (list == null) {
                        return;
                    }
                    List<AlbumInfo> songs = new ArrayList<>();
                    int startIndex = position;
                    for (LPPlayItem track : (List<LPPlayItem>) list) {
                        if (track.getItemType() == 5) {
                            if (item == track) {
                                startIndex = songs.size();
                            }
                            songs.add(AlbumInfo.convertFromItem(track));
                        }
                    }
                    String name = source.getName();
                    // Describes the media server as the playback source; the fixed field values
                    // below are the same ones onPlayAllClick sets.
                    SourceItemBase sourceItemBase = new SourceItemBase();
                    sourceItemBase.Name = name;

                    // If reading the model name fails, modelName stays unset and playback still
                    // goes ahead.
                    try {
                        sourceItemBase.modelName = source.getDevice().getModelName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    sourceItemBase.Source = "UPnPServer";
                    sourceItemBase.SearchUrl = "";
                    sourceItemBase.isRadio = false;
                    sourceItemBase.isLogin = 0;
                    sourceItemBase.sourceVersion = "1.0";
                    sourceItemBase.userID = "";
                    // Inside the alarm picker, the selection is handed back instead of being
                    // played or saved as recently played.
                    if (getActivity() instanceof AlarmMusicSelectActivity) {
                        returnToAlarmSelect(songs, name, sourceItemBase, startIndex);
                        return;
                    }
                    // Records the whole container, not just the clicked track, before playback
                    // starts.
                    RecentPlayedStore.getInstance().save("Recently played", "favorite",
                            container.toPlayMusicList(source));
                    PlayService.play(sourceItemBase, songs, startIndex);
                    withWaiting3sShowing();
                } else {
                    // A non-song item is opened as a child container derived from the current one.
                    FragmentNavigator.openContainer(MusicTrackFragment.this, source, ContainerItem.from(container, item));
                }
            }

            @Override
            public void onItemLongClick(LPPlayItem item, int position) {
                List list = adapter.getData();
                if (list == null) return;
                pendingItem = item;
                List<AlbumInfo> songs = new ArrayList<>();
                // Every item is converted, not just songs, so the position given to the dialog
                // indexes the same list as the adapter.
                for (LPPlayItem track : (List<LPPlayItem>) list) {
                    songs.add(AlbumInfo.convertFromItem(track));
                }
                showSongOptions(position, songs);
            }

            @Override
            public void onItemCheck(LPPlayItem item) {

            }
        });
        detailView.setOnMenuItemClickListener(new CustomDetailView.OnMenuItemClickListener() {
            @Override
            public void onMoreClick() {
            }

            @Override
            public void onShuffleClick() {
            }

            @Override
            public void onMenuOneClick() {
                // Toggles membership keyed by server id and container id; the icon is then redrawn
                // from the repository state, not from the branch taken.
                if (BookmarkRepository.contains(source.getUuid(), container.getId())) {
                    BookmarkRepository.removeBookmark(source.getUuid(), container.getId());
                } else {
                    BookmarkRepository.addBookmark(container.toBookModelForAdd(source));
                }
                updateBookmarkButton();
            }

            @Override
            public void onMenuThreeClick() {
                // Registers this fragment as both host and Callback, so the helper can call back
                // into applySort and the option methods.
                SongOptionsHelper.register(MusicTrackFragment.this, MusicTrackFragment.this);
            }

            @Override
            public void onMenuTwoClick() {
                // Queues every non-null type-5 item in the order shown; if there are none, the
                // list sent is empty.
                List list = adapter.getData();
                if (list == null) return;
                List<LPPlayItem> items = new ArrayList<>();
                for (LPPlayItem item : (List<LPPlayItem>) list) {
                    if (item != null && item.getItemType() == 5) {
                        items.add(item);
                    }
                }
                LPPlayMusicList playList = container.toPlayMusicList(source);
                playList.setList(items);
                PlayLastHelper.getInstance().playLast(getActivity(), playList);
            }

            @Override
            public void onPlayAllClick() {
                // Plays every non-null type-5 item from index 0 in the order shown.
                List list = adapter.getData();
                if (list == null) return;
                List<AlbumInfo> songs = new ArrayList<>();
                for (LPPlayItem songItem : (List<LPPlayItem>) list) {
                    if (songItem != null && songItem.getItemType() == 5) {
                        songs.add(AlbumInfo.convertFromItem(songItem));
                    }
                }
                String name = source.getName();
                SourceItemBase sourceItemBase = new SourceItemBase();
                sourceItemBase.Name = name;

                try {
                    sourceItemBase.modelName = source.getDevice().getModelName();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                sourceItemBase.Source = "UPnPServer";
                sourceItemBase.SearchUrl = "";
                sourceItemBase.isRadio = false;
                sourceItemBase.isLogin = 0;
                sourceItemBase.sourceVersion = "1.0";
                sourceItemBase.userID = "";
                if (getActivity() instanceof AlarmMusicSelectActivity) {
                    // returnToAlarmSelect adds one to the index it receives, so the preset index
                    // sent here is 1.
                    returnToAlarmSelect(songs, name, sourceItemBase, 0);
                    return;
                }
                RecentPlayedStore.getInstance().save("Recently played", "favorite",
                        container.toPlayMusicList(source));
                PlayService.play(sourceItemBase, songs, 0);
                withWaiting3sShowing();
            }
        });
    }

    @Override
    public void initViews() {
        // Order matters: updateBookmarkButton needs detailView, and applySort at the end needs the
        // adapter, which is what first fills the list.
        FragmentNavigator.log("page="+ this.getClass().getSimpleName() + "; title = " + container.getTitle());
        detailView = contentView.findViewById(R.id.nas_detail);
        recyclerView = detailView.getRecyclerView();
        updateBookmarkButton();
        detailView.setMenuTwoImage(R.drawable.select_lpms_detail_header_add_to_queue); /*Add to queue*/
        detailView.setMenuThreeImage(R.drawable.select_lpms_detail_header_sort);/*Sort*/
        detailView.setMenuThreeVisible(true);
        adapter = new TrackAdapter(getContext(), source);
        headerAdapter = new WrapperAdapter(adapter);
        recyclerView.setAdapter(headerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            appCompatActivity.setSupportActionBar(detailView.getToolbar());
            setHasOptionsMenu(true);
            // On phones the toolbar is moved down by the status bar height, but only when its
            // layout params support margins.
            if (!AppUtils.isTablet) {
                ViewGroup.LayoutParams toolbarParams = detailView.getToolbar().getLayoutParams();
                if (toolbarParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams)toolbarParams).setMargins(0, StatusBarUtils.getStatusBarHeight(activity), 0, 0);
                    detailView.getToolbar().requestLayout();
                }
            }
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(R.drawable.select_lpms_header_back);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        ViewUtils2.applyFont((ViewGroup) contentView);
        detailView.setTitle(container.getTitle());
        // The content view is shown and the progress view hidden at once, because the tracks were
        // passed in and nothing is loaded here.
        if (pageLayout != null) {
            pageLayout.setBackgroundColor(ThemeColors.contentBgColor);
            pageLayout.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setBackgroundColor(ThemeColors.contentBgColor);
            loadingView.setVisibility(View.GONE);
        }
        applySort(SortPreferences.getSortMode());
    }

    /**
     * Empty input only refreshes the empty-state view from the adapter's existing data and does
     * not clear it. Otherwise the button and cover use only type-5 items, while the adapter gets
     * the full list including containers.
     */
    public void showTracks(List<NasPlayItem> items) {
        if (CommonUtils.isEmpty(items)) {
            updateEmptyView();/*show nodata*/
            return;
        }
        List<LPPlayItem> songs = filterSongs(items);
        detailView.setMenuTwoVisible(isQueueAllowed(CommonUtils.isNotEmpty(songs)));
        detailView.setCover(findCoverUrl(songs));
        adapter.updateData(items, true);
    }

    private void updateEmptyView() {
        // Checks the adapter's current data, not the list given to showTracks.
        if (CommonUtils.isEmpty(adapter.getData())) {
            detailView.getEmptyView().setText(SkinResources.getString("mymusic_NO_Songs"));
            detailView.getEmptyView().setVisibility(View.VISIBLE);
        } else {
            detailView.getEmptyView().setVisibility(View.GONE);
        }
    }

    /**
     * Prepares the shared base dialog for one song: delete, singer and album options off,
     * favourite on. Play-last shows only with version 1.2 support and UPnPServer source support,
     * the same test used by isQueueAllowed.
     */
    public void showSongOptions(int pos, List<AlbumInfo> infos) {
        setOptionTracks(infos, pos);
        setDeleteOptionVisible(false);
        prepareOptionMenu();
        optionItems.add(playLastOption);
        optionItems.add(nextPlayOption);
        setNextPlayOptionStatus();
        setArtistOptionVisible(false);
        setAlbumOptionVisible(false);
        boolean visible = FeatureSupport.supportsVersion("1.2") && PlayLastHelper.getInstance().isSupported("UPnPServer");
        playLastOption.bVisible = visible;
        showOptionMenu(contentView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_nas_detail;
    }

    @Override
    public void initUtils() {

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!AppUtils.isTablet) {
            view.setPadding(0, 0 ,0, 0);
        }
        view.requestLayout();
        view.setOnTouchListener((v, event) -> true);
    }

    private boolean isQueueAllowed(boolean hasMusic) {
        // Add-to-queue needs at least one song plus the version and source support that play-last
        // also checks.
        return hasMusic && FeatureSupport.supportsVersion("1.2") && PlayLastHelper.getInstance().isSupported("UPnPServer");
    }

    /**
     * The preset index is one-based, so startIndex 0 becomes 1. The cast is valid only because
     * both callers check the host type first.
     */
    private void returnToAlarmSelect(List<AlbumInfo> songs, String name, SourceItemBase sourceItemBase, int startIndex) {
        AlarmSourceData context = new AlarmSourceData(sourceItemBase, songs);
        AlarmContextItem alarmContextItem = new AlarmContextItem("UPnPServer",context);
        alarmContextItem.setName(name);
        alarmContextItem.setPresetIndex(startIndex+1);
        AlarmMusicSelectActivity activity = (AlarmMusicSelectActivity) getActivity();
        activity.selectAlarmItem(alarmContextItem);
    }

    /**
     * Every menu item is reported as handled, but only the home button navigates back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            FragmentNavigator.back(this);
        }
        return true;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof SkinChangeMessage) {
            return;
        }
        if (!(data instanceof MessageMenuObject)) {
            return;
        }
        MessageMenuObject message = (MessageMenuObject) data;
        if (!message.getType().equals(MessageMenuType.TYPE_FRAGMENT_HIDE)) {
            return;
        }
        if (uiHandler != null) uiHandler.post(this::refreshAdapter);
    }

    public void setNextPlayOptionStatus() {
        optionItems.get(5).bEnable = PlayLastHelper.getInstance().isSupported("UPnPServer");
    }
}
