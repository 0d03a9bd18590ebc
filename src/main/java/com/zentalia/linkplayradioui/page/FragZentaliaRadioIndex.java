/*
 * Radio list page that works in two modes. With no list given it acts as the index and asks
 * RadioManager for all lists. After setMusicList it shows only that one list and uses its header
 * title. Loading always goes through the recycler view's refresh: the base class's delayed
 * refreshData starts it, the refresh listener calls loadMusicList, and showMusicList hands the
 * results to the adapter on the main thread and shows the empty message when nothing is left.
 * Queue, track-source and metadata notifications redraw the list.
 */
package com.zentalia.linkplayradioui.page;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.musicsdk.common.util.JsonConverter;
import com.musicsource.common.util.LogUtil;
import com.musicsource.config.GlobalConfig;
import com.musicsource.radio.RadioManager;
import com.musicsdk.tidal.callback.ListCallback;
import com.musicsource.radioui.Ids;
import com.musicsource.radioui.Layouts;
import com.musicsource.radioui.Strings;
import com.musicsource.radioui.adapter.RadioListAdapter;
import com.musicsource.radioui.data.RadioDataSource;
import com.zentalia.baseui.BaseFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.observer.LPDeviceMediaInfoObservable;
import com.zentalia.lpmdpkit.observer.LPNotification;
import com.zentalia.lpmdpkit.observer.LPNotificationType;
import com.zentalia.lpmsrecyclerview.LPRecyclerView;
import com.zentalia.lpmsrecyclerview.adapter.WrapperAdapter;
import com.zentalia.lpmsrecyclerview.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class FragZentaliaRadioIndex extends BaseFragment implements LPDeviceMediaInfoObservable {
    /**
     * Bound to the main looper. Every view update that can follow a fetch callback or a device
     * notification is posted through it, so it runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private LPRecyclerView recyclerView;
    private RadioListAdapter adapter;
    private WrapperAdapter wrapperAdapter;
    /**
     * Null in index mode. It is set only through setMusicList and read by initViews, the back
     * button and loadMusicList.
     */
    private LPPlayMusicList musicList;
    private TextView titleView;
    private View backButton;

    private void loadMusicList() {
        if (musicList != null) {
            // This local shadows the field, so the field is reached through
            // FragZentaliaRadioIndex.this.
            List<LPPlayMusicList> musicList = new ArrayList<>();
            musicList.add(FragZentaliaRadioIndex.this.musicList);
            showMusicList(musicList);
        } else
            RadioManager.getInstance().fetchMusicList(new ListCallback() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    // On failure the refresh still completes, and null is passed on to the
                    // adapter.
                    showMusicList(null);
                }

                @Override
                public void onSuccess(List<LPPlayMusicList> musicList) {
                    showMusicList(musicList);
                }
            });
    }

    @Override
    protected int getLayoutId() {
        return Layouts.frag_lpr_main;
    }

    @Override
    protected void refreshData() {
        // Starts the list's refresh, which reaches loadMusicList through the listener set in
        // setListeners.
        recyclerView.refresh();
    }

    @Override
    protected void setListeners() {
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The empty text is hidden while loading, and showMusicList decides whether to
                // show it again.
                showEmptyView(false, "");
                loadMusicList();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top-level index, with no list set, leaves through the page navigator when
                // one exists. A nested list, or an index with no navigator, steps back through
                // FragmentNavigator.
                if (musicList == null && GlobalConfig.pageNavigator != null) {
                    GlobalConfig.pageNavigator.goBack(hostFragment);
                } else
                    FragmentNavigator.goBack(hostFragment);
            }
        });
    }

    @Override
    protected void initViews() {
        recyclerView = (LPRecyclerView) rootView.findViewById(Ids.frag_lpr_main_rv);
        titleView = rootView.findViewById(Ids.lpr_header_title);
        backButton = rootView.findViewById(Ids.lpr_header_back);
        TextView emptyDec = (TextView) rootView.findViewById(Ids.empty_dec);
        this.setEmptyView(emptyDec);
        // The label given to the adapter depends on the mode and is fixed at this point, so
        // setMusicList must run before initViews for a nested list to get its label and title.
        adapter = new RadioListAdapter(new RadioDataSource(hostFragment),
                musicList == null ? "Reveal" : "Intact");
        wrapperAdapter = new WrapperAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.setLoadMoreEnabled(false);
        // In index mode the title stays as the layout sets it.
        if (musicList != null && musicList.getHeader() != null)
            titleView.setText(musicList.getHeader().getHeadTitle());
    }

    @Override
    public void updateMediaInfo(LPNotification data) {
        if (data.getType() == LPNotificationType.CURRENT_QUEUE_CHANGED) {
            // Queue changes redraw the list only while Zentalia Radio is the current source.
            // Track-source and metadata changes always redraw it.
            if ("Zentalia Radio".equalsIgnoreCase(GlobalConfig.currentSource))
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        wrapperAdapter.notifyDataSetChanged();
                    }
                });
        } else if (data.getType() == LPNotificationType.TRACK_SOURCE_CHANGED || data.getType() == LPNotificationType.META_DATA_CHANGED) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    wrapperAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void setMusicList(LPPlayMusicList musicList) {
        // The list is written to JSON for the log and then parsed back, so the field holds a
        // separate object built from that text rather than the caller's reference. A null argument
        // leaves the field as it was.
        String str = JsonConverter.toJson(musicList);
        LogUtil.debug("RadioUI", "music list = " + str);
        if (musicList != null) {
            this.musicList = JsonConverter.fromJson(str, LPPlayMusicList.class);
        }
    }

    private void showMusicList(List<LPPlayMusicList> musicList) {
        LogUtil.debug("FragZentaliaRadioIndex", "music list = " + JsonConverter.toJson(musicList));
        handler.post(new Runnable() {
            @Override
            public void run() {
                // refreshComplete gets the number of items the adapter holds before the new data
                // is set.
                recyclerView.refreshComplete(adapter.getItemCount());
                adapter.setData(musicList);
                // This is checked after setData, so the message shows when the new data leaves the
                // adapter empty.
                showEmptyView(adapter.getItemCount() == 0, GlobalConfig.getString(Strings.lp_radio_NO_Result));
            }
        });
    }
}
