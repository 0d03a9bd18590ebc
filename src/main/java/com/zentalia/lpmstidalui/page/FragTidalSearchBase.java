/*
 * Shows a Tidal track list with a local search box, pull-to-refresh, paged loading and a sort
 * menu, and leaves the list source, menu and play rules to subclasses. The full list is kept in
 * playList. Typing trims the text into keyword, and refreshList then shows either playList itself
 * or TidalUtils.filterList of it. initViews must run before setListeners, because the listeners
 * are attached to views it looks up. UI updates from text edits, device notifications and item
 * callbacks are posted to mainHandler, and playCallback routes item actions to the item menu,
 * playback or messages.
 */
package com.zentalia.lpmstidalui.page;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.baseui.ContentQueueHelper;
import com.galsaza.R;
import com.musicsdk.config.MusicConfig;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.musicsdk.tidalui.adapter.TidalListAdapter;
import com.musicsdk.tidalui.listener.TidalItemCallback;
import com.musicsdk.tidalui.binder.TidalItemBinder;
import com.musicsdk.tidalui.data.MoreMenuOptions;
import com.musicsdk.tidalui.data.TidalUtils;
import com.musicsdk.widget.SearchCancelHelper;
import com.zentalia.baseui.BaseFragment;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.observer.LPDeviceMediaInfoObservable;
import com.zentalia.lpmdpkit.observer.LPNotification;
import com.zentalia.lpmdpkit.observer.LPNotificationType;
import com.zentalia.lpmsrecyclerview.LPRecyclerView;
import com.zentalia.lpmsrecyclerview.adapter.HeaderWrapperAdapter;
import com.zentalia.lpmsrecyclerview.listener.LoadMoreListener;
import com.zentalia.lpmsrecyclerview.listener.OnRefreshListener;
import com.zentalia.lpmstidal.bean.TidalHeader;
import com.zentalia.lpmstidal.bean.TidalPlayItem;
import com.zentalia.lpmstidalui.view.TidalItemMenu;
import com.zentalia.lpmstidalui.view.TidalMoreMenu;

import java.util.ArrayList;
import java.util.List;

public abstract class FragTidalSearchBase extends BaseFragment implements LPDeviceMediaInfoObservable {

    private LPRecyclerView recyclerView;
    private EditText searchEdit;
    private View clearButton;
    private ImageView sortIcon;

    TidalListAdapter dataAdapter;
    HeaderWrapperAdapter wrapperAdapter;

    /**
     * onLoadMore sets this true and clears it once no more tracks remain; a pull refresh also
     * clears it.
     */
    boolean loadingMore;
    boolean sortHidden;
    /**
     * Trimmed search text; null or empty means no filter, so the whole playList is shown.
     */
    private String keyword;

    /**
     * Track count reported by the list header, used to decide whether more pages remain; it keeps
     * its last value when the header count cannot be parsed.
     */
    private int totalTracks;
    /**
     * Full unfiltered list: filtering and index lookups read it, and its size decides whether
     * sorting is enabled.
     */
    LPPlayMusicList playList;

    /**
     * Views and adapters are only touched from runnables posted here, so they run on the main
     * thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected int getLayoutId() {
        return R.layout.frag_new_tidal_my_music;
    }

    @Override
    protected void refreshData() {
        recyclerView.refresh();
    }

    @Override
    protected void setListeners() {
        // A pull refresh starts a fresh load: paging is reset, the empty message is hidden and
        // sorting is blocked until showResults sets it again.
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadingMore = false;
                showEmptyView(false, "");
                disableSort();
            }
        });
        recyclerView.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.i("LPMSTidalUI", "onLoadMore...");
                loadingMore = true;
                // Example: with 50 items shown and totalTracks 50 the end is reached, so the load
                // completes with the current count and paging is switched off; with 50 of 120,
                // sorting is blocked while the next page loads.
                if (dataAdapter.getItemCount() >= totalTracks) {
                    loadingMore = false;
                    recyclerView.refreshComplete(dataAdapter.getItemCount());
                    recyclerView.setLoadMoreEnabled(false);
                } else {
                    disableSort();
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is hidden only while the box is empty.
                setClearVisible(s.length() == 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including the one made by the clear button, filters the list again.
                onKeywordChanged(s.toString());
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                SearchCancelHelper.hideKeyboard(getActivity());
            }
        });
        rootView.findViewById(R.id.tidal_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchCancelHelper.hideKeyboard(getActivity());
                // The player's own back handling is used only when navigation is enabled and a
                // player is set; otherwise the fragment navigator pops the host fragment.
                if (isNavigationEnabled() && MusicConfig.player != null) {
                    MusicConfig.player.goBack(hostFragment);
                } else {
                    FragmentNavigator.goBack(hostFragment);
                }
            }
        });
        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Waits 500 ms when hideKeyboard reports true and 20 ms otherwise, then shows the
                // sort menu.
                long delay = SearchCancelHelper.hideKeyboard(getActivity()) ? 500 : 20;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TidalMoreMenu.show(rootView, getRequestId(), getMoreMenu(), playCallback);
                    }
                }, delay);
            }
        });
    }

    @Override
    protected void initViews() {
        // search
        searchEdit = (EditText) rootView.findViewById(R.id.tidal_search_ed);
        clearButton = rootView.findViewById(R.id.tidal_search_del);
        // sort
        sortIcon = (ImageView) rootView.findViewById(R.id.tidal_header_end_icon);
        sortIcon.setImageResource(R.drawable.select_tidal_sort_bg);
        // sortHidden must be set before initViews runs; refreshList also checks it before showing
        // the icon again.
        if (sortHidden) {
            sortIcon.setVisibility(View.GONE);
        }
        // content views
        recyclerView = (LPRecyclerView) rootView.findViewById(R.id.frag_tidal_my_music_rv);
        setEmptyView((TextView) rootView.findViewById(R.id.empty_dec));
        // The item binder and the sort menu share playCallback, so list taps and menu actions
        // reach the same callbacks.
        dataAdapter = new TidalListAdapter(new TidalItemBinder(hostFragment, playCallback), true);
        // The wrapper is the adapter attached to the list, so every data change below is followed
        // by a notify on wrapperAdapter.
        wrapperAdapter = new HeaderWrapperAdapter(dataAdapter);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(wrapperAdapter);
    }

    /**
     * Passing true hides the button; the text watcher passes true for an empty box.
     */
    private void setClearVisible(boolean hidden) {
        clearButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    private void onKeywordChanged(String s) {
        // Null or empty text is kept as is; otherwise outer spaces are trimmed, so "  abc "
        // becomes "abc" and all-space text counts as empty.
        keyword = TextUtils.isEmpty(s) ? s : s.trim();
        refreshList();
    }

    /**
     * Subclasses may call this to block sorting while data changes; showResults enables it again
     * when the list allows it.
     */
    protected void disableSort() {
        sortIcon.setEnabled(false);
    }

    void refreshList() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any pending refresh is marked complete with a count of 0 before the list is
                // redrawn.
                recyclerView.refreshComplete(0);
                // No keyword: the full list is shown, with refresh, paging and the sort icon
                // available.
                if (TextUtils.isEmpty(keyword)) {
                    if (!sortHidden) {
                        sortIcon.setVisibility(View.VISIBLE);
                    }
                    recyclerView.setPullRefreshEnabled(true);
                    try {
                        // If the header is missing or its count is not a number, the exception is
                        // printed and totalTracks keeps its old value.
                        totalTracks = Integer.parseInt(playList.getHeader().getTotalTracks());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (playList != null && playList.getList() != null) {
                        // Paging stays on only while fewer tracks are held than the header
                        // reports, for example 50 of 120.
                        recyclerView.setLoadMoreEnabled(totalTracks > playList.getList().size());
                    }
                    showResults(playList);
                } else {
                    // With a keyword only the local filter result is shown, so refresh, paging and
                    // the sort icon are turned off.
                    sortIcon.setVisibility(View.GONE);
                    recyclerView.setPullRefreshEnabled(false);
                    recyclerView.setLoadMoreEnabled(false);
                    showResults(TidalUtils.filterList(keyword, playList));
                }
            }
        });
    }

    @Override
    public void updateMediaInfo(final LPNotification lpNotification) {
        // Queue changes redraw the list only when the media source is Tidal, in any letter case;
        // track source and metadata changes always redraw it.
        if (lpNotification.getType() == LPNotificationType.CURRENT_QUEUE_CHANGED) {
            if ("Tidal".equalsIgnoreCase(MusicConfig.mediaSource)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        wrapperAdapter.notifyDataSetChanged();
                    }
                });
            }
        } else if (lpNotification.getType() == LPNotificationType.TRACK_SOURCE_CHANGED
                || lpNotification.getType() == LPNotificationType.META_DATA_CHANGED) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    wrapperAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Shared by the item binder and the sort menu; refreshList and openPlayer post their view work
     * to mainHandler.
     */
    TidalItemCallback playCallback = new TidalItemCallback() {
        @Override
        public void refreshList() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The shown data is cleared first, then a refresh is started on the list.
                    dataAdapter.setData(null);
                    wrapperAdapter.notifyDataSetChanged();
                    recyclerView.refresh();
                }
            });
        }

        @Override
        public String getCurrentUuid() {
            // The list name is what this callback returns as the current id.
            return FragTidalSearchBase.this.getPlaylistName();
        }

        @Override
        public void openPlayer(final TidalHeader header, final TidalPlayItem item, final int index) {
            // Uses the same keyboard delay as the sort icon: 500 ms when hideKeyboard reports
            // true, 20 ms otherwise.
            long delay = SearchCancelHelper.hideKeyboard(getActivity()) ? 500 : 20;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A clone of the item is passed to the menu, and when a filter is active its
                    // index is mapped back to the full list.
                    TidalItemMenu.show(hostFragment, header, item.clone(), findItemIndex(index, item), playCallback);
                }
            }, delay);
        }

        @Override
        public void playList(LPPlayMusicList playList, TidalPlayItem item) {
            if (MusicConfig.player != null) {
                // Playback starts at the tapped item's position.
                playList.setIndex(item.position);
                // When a subclass supplies a header item, the list is replaced by that single item
                // and the header gets the subclass's item type; the header must be a TidalHeader
                // or the cast throws.
                if (getHeaderItem() != null && playList.getList() != null) {
                    playList.getList().clear();
                    playList.getList().add(getHeaderItem());
                    TidalHeader tidalHeader = (TidalHeader) playList.getHeader();
                    tidalHeader.setItemType(getItemType());
                }
                // Remote mode sends the whole list to the remote player; local play also passes
                // the tapped track's id. Nothing plays when no player is set.
                if (MusicConfig.isRemoteMode) {
                    MusicConfig.player.playOnRemote(hostFragment, playList);
                } else {
                    MusicConfig.player.play(hostFragment.getActivity(), playList, item.getTrackId());
                }
            }
        }

        @Override
        public void onNone(String title, String message) {
            TidalUtils.showMessage(hostFragment, title, message, isNavigationEnabled());
        }
    };

    private int findItemIndex(int position, TidalPlayItem item) {
        // Without a filter the adapter position already matches playList. With one, the item's
        // index in the full list is used, so the 2nd match may be entry 17; indexOf gives -1 if
        // the item is not in playList.
        if (TextUtils.isEmpty(keyword) || playList == null || playList.getList() == null || playList.getList().isEmpty()) {
            return position;
        }
        return playList.getList().indexOf(item);
    }

    private void showResults(LPPlayMusicList list) {
        // The adapter takes a list of play lists, so the single list is wrapped in a one-element
        // list.
        List<LPPlayMusicList> items = new ArrayList<>();
        items.add(list);
        dataAdapter.setData(items);
        wrapperAdapter.notifyDataSetChanged();
        // The no-result message appears only when the adapter holds no items after the update.
        showEmptyView(dataAdapter.getItemCount() == 0, ContentQueueHelper.getString(R.string.new_tidal_NO_Result));
        // Sorting depends on the full list, not the filtered one: it is enabled only when playList
        // holds more than one track.
        sortIcon.setEnabled(playList != null && playList.getList() != null && playList.getList().size() > 1);
    }

    /**
     * @return the layout manager for the list
     */
    protected abstract RecyclerView.LayoutManager createLayoutManager();

    /**
     * Request id passed to the sort menu when it opens.
     */
    protected abstract String getRequestId();

    /**
     * @return the item type set on the list header before playing
     */
    protected abstract int getItemType();

    /**
     * @return the item that replaces the list contents before playing, or null to keep them
     */
    protected abstract TidalPlayItem getHeaderItem();

    /**
     * @return the name of the list
     */
    protected abstract String getPlaylistName();

    /**
     * @return the menu for sort icon
     */
    protected abstract MoreMenuOptions getMoreMenu();
}
