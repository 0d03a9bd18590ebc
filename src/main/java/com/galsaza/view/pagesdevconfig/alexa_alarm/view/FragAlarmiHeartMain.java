/*
 * Shows the speaker's iHeartRadio presets as a list and saves a tapped one as the alarms' preset.
 * The page's views are built once per rootView. onCreateView inflates the layout, then setupViews
 * builds the list, and then setupListeners hooks up the back button and item taps; setupListeners
 * needs the adapter that setupViews made. Presets load only when setLoggedIn(true) was called
 * before the view was built. Loaded presets are filtered by source and appended on the UI thread.
 * A successful save records the item in AlarmPresetStore.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlayService;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.custom_view.EmptyRecyclerView;
import com.galsaza.view.pagesdevconfig.alarm.adapter.SpotifyPresetAdapter;
import com.galsaza.view.pagesdevconfig.alarm.util.AlarmPresetStore;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zalsabex.SkinResources;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.c.a.a.x.b_2;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * iHeartRadio as the alarms' sound: with a user signed in on the speaker, its iHeartRadio presets,
 * a tapped one saved as the alarm preset; without one, the list stays empty.
 */
public class FragAlarmiHeartMain extends FragAlexaAlarmBase {
    /**
     * Read only in setupViews, so it must be set before the view is first created; changing it
     * later loads nothing.
     */
    private boolean loggedIn;
    private SpotifyPresetAdapter adapter;
    /**
     * The list handed to the adapter; it starts empty and is only appended to, in loadPresets.
     */
    private final List<SourceItemBase> presets = new ArrayList<>();

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A second onCreateView reuses the page built before, so setupViews and the preset load
        // run once per page.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarm_spotify, null);
            setupViews();
            setupListeners();
        }
        return rootView;
    }

    @Override
    public void setupViews() {
        ((TextView) rootView.findViewById(R.id.vtitle)).setText("IHEARTRADIO");
        initPageView(rootView);
        EmptyRecyclerView list = rootView.findViewById(R.id.recycle_view);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SpotifyPresetAdapter(getActivity());
        // Source type 2 is iHeartRadio, as AlarmSourceTypeItem numbers it.
        adapter.setSourceType(2);
        adapter.setItems(presets);
        list.setAdapter(adapter);
        list.setEmptyView(rootView.findViewById(R.id.tv_alarm_empty));
        // Without a sign-in no request is made, and the empty view shows.
        if (loggedIn) loadPresets();
    }

    @Override
    public void setupListeners() {
        rootView.findViewById(R.id.vback).setOnClickListener(v -> FragmentNavigator.goBack(getActivity()));
        adapter.setOnItemClickListener(position -> {
            // Position indexes presets, the same list the adapter was given.
            final SourceItemBase item = presets.get(position);
            // The store is updated only after the speaker accepts the preset; on failure it keeps
            // the earlier choice.
            DeviceService.setAlarmPreset(WAApplication.appInstance.currentDevice, "6", item, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    AlarmPresetStore.Name = item.Name;
                    AlarmPresetStore.presetSource = item;
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("Success"));
                }

                @Override
                public void onFailure(Exception e) {
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("Fail"));
                }
            });
        });
    }

    private void loadPresets() {
        PlayService.loadPresets(new PlayService.PresetServiceCallback() {
            @Override
            public void onSuccess(List<b_2> list) {
                final List<SourceItemBase> found = new ArrayList<>();
                for (b_2 p : list) {
                    // Keeps presets whose source contains iheartradio in any case: "iHeartRadio"
                    // is kept, "Spotify" is skipped.
                    if (!p.e_3.toLowerCase().contains("iheartradio")) continue;
                    SourceItemBase item = new SourceItemBase();
                    item.Name = p.a;
                    item.Source = p.e_3;
                    item.SearchUrl = p.b;
                    item.PicUrl = p.c;
                    item.isRadio = p.f;
                    found.add(item);
                }
                // The callback may run off the UI thread, so the list change and the notify run
                // together in one posted step on the view's thread.
                rootView.post(() -> {
                    presets.addAll(found);
                    adapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onFailure(Throwable e) {
            }
        });
    }
}
