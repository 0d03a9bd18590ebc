/*
 * Shows the Spotify presets stored on the current device and sets the tapped preset as the alarm
 * source. setupViews requests the preset list from the device service, and the parsed
 * PresetItemSpotify entries are collected into presetItems. Handler message 1 then checks the
 * preset whose name matches the stored alarm name and fills the adapter. A tap records
 * pendingIndex and sends the preset to the device. On success, the callback records the preset in
 * AlarmPresetStore and posts message 2, and handling that message moves the checkmark from
 * checkedIndex to pendingIndex. setSourceTypeItem must be called before the view is created,
 * because setupViews reads the item's name and type.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.StringUtils;
import com.galsaza.action.log.AppLogger;
import com.zalsabex.SkinResources;
import com.galsaza.view.custom_view.EmptyRecyclerView;
import com.galsaza.view.dialog.QueueHelper;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmSourceTypeItem;
import com.galsaza.view.pagesdevconfig.alarm.adapter.SpotifyPresetAdapter;
import com.galsaza.view.pagesdevconfig.alarm.util.AlarmPresetStore;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.spotify.PresetItemSpotify;

public class FragAlarmSpotify extends FragAlexaAlarmBase {
    EmptyRecyclerView recyclerView;
    TextView title;
    Button backButton;

    TextView emptyText;

    SpotifyPresetAdapter adapter;

    DeviceItem device;
    AlarmSourceTypeItem sourceType;
    List<SourceItemBase> presetItems = new ArrayList<>();

    /**
     * Both indices are -1 when no preset is checked. checkedIndex is the row that currently shows
     * the checkmark. pendingIndex is the row last tapped, or the row found by markCheckedPreset.
     */
    private int checkedIndex = -1;
    private int pendingIndex = -1;

    /**
     * Message 1 fills the list after the presets load, and message 2 moves the checkmark after a
     * successful save. Both are cleared in onPause.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshPresets();
                    break;
                case 2:
                    updateCheckedView();
                    break;
            }
        }
    };

    @Override
    public void setupViews() {
        recyclerView = rootView.findViewById(R.id.recycle_view);
        title = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vback);
        Button menuButton = rootView.findViewById(R.id.vmore);
        emptyText = rootView.findViewById(R.id.tv_alarm_empty);

        // The title comes from the source item, so a missing setSourceTypeItem call fails here.
        title.setText(sourceType.getName().toUpperCase());
        initPageView(rootView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);

        adapter = new SpotifyPresetAdapter(getActivity());
        adapter.setSourceType(sourceType.getSourceType());
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyText);
        recyclerView.setEmptyViewVisible(false);

        // With no current device, the list stays empty and no request is made.
        device = WAApplication.appInstance.currentDevice;
        if (device == null) return;
        deviceUuid = device.uuid;
        fetchPresets();
    }

    @Override
    public void setupListeners() {
        backButton.setOnClickListener(v -> {
            if (getActivity() == null) return;
            FragmentNavigator.goBack(getActivity());
        });

        // Each tap sets tone id 6 and copies PresetName into Name before sending, because the
        // success callback stores Name in AlarmPresetStore. Checked rows are not changed until the
        // device confirms.
        adapter.setOnItemClickListener(position -> {
            pendingIndex = position;
            PresetItemSpotify item = (PresetItemSpotify) adapter.getItems().get(position);
            item.toneid = 6;
            item.Name = item.PresetName;
            saveAlarmPreset(item);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs once per inflated view, so the presets are fetched only once and presetItems
        // is not filled twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarm_spotify, null);
            setupViews();
            setupListeners();
            finishSetup();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping queued messages here means a list refresh or checkmark move still waiting at
        // pause time is never applied.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void fetchPresets() {
        if (device == null) return;
        // Requires a DeviceService registered for this device's uuid; without one, the list is
        // never loaded.
        DeviceService service = DeviceServiceManager.getInstance().getService(device.uuid);
        if (service == null) return;

        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("content_Please_wait"));
        service.browseSpotifyList(new ServiceCallback() {
            @Override
            public void onFailure(Throwable error) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                AppLogger.log("MUZO-UI", "Browse Spotify List exception : " + error.getMessage());
            }

            @Override
            public void onSuccess(Map result) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                // The device's reply is parsed only when it contains a "Result" key. The list is
                // refreshed on the main thread through message 1.
                if (result == null) return;
                AppLogger.log("MUZO-UI", result.toString());
                if (result.containsKey("Result")) {
                    org.teleal.cling.support.playqueue.callback.spotify.b_2 presets =
                        org.teleal.cling.support.playqueue.callback.spotify.a.a(result.get("Result").toString());
                    loadPresetItems(presets);
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Checks the first preset whose non-empty name is contained in the extracted stored alarm
     * name, then sets both indices to that row. An empty list resets both indices to -1. If no
     * preset matches, neither index changes.
     */
    private void markCheckedPreset() {
        if (presetItems == null || presetItems.size() <= 0) {
            pendingIndex = -1;
            checkedIndex = -1;
            return;
        }

        for (int i = 0; i < presetItems.size(); i++) {
            SourceItemBase item = presetItems.get(i);
            if (item instanceof PresetItemSpotify) {
                PresetItemSpotify spotifyItem = (PresetItemSpotify) item;
                if (!StringUtils.isEmpty(spotifyItem.PresetName)
                    && QueueHelper.extractName(AlarmPresetStore.Name)
                    .contains(spotifyItem.PresetName)) {
                    spotifyItem.isChecked = true;
                    pendingIndex = i;
                    checkedIndex = i;
                    return;
                }
            }
        }
    }

    /**
     * Marks the checked preset before handing the list to the adapter, so the first bind already
     * shows the checkmark.
     */
    private void refreshPresets() {
        markCheckedPreset();
        adapter.setItems(presetItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Example: with checkedIndex 2 and pendingIndex 5, row 2's check view is hidden and its flag
     * cleared, then checkedIndex becomes 5 and row 5 is flagged and shown.
     */
    private void updateCheckedView() {
        if (pendingIndex < 0) return;

        // When no row was checked before, the pending row is flagged and rebound, with nothing to
        // clear.
        if (checkedIndex < 0) {
            checkedIndex = pendingIndex;
            ((PresetItemSpotify) presetItems.get(checkedIndex)).isChecked = true;
            adapter.notifyItemChanged(checkedIndex);
            return;
        }

        SpotifyPresetAdapter.PresetViewHolder holder =
            (SpotifyPresetAdapter.PresetViewHolder) recyclerView.findViewHolderForLayoutPosition(checkedIndex);
        // A visible row is updated directly. An off-screen row is rebound instead, so it picks up
        // the cleared flag when it scrolls back.
        if (holder != null) {
            holder.checkView.setVisibility(View.GONE);
        } else {
            adapter.notifyItemChanged(checkedIndex);
        }
        ((PresetItemSpotify) presetItems.get(checkedIndex)).isChecked = false;

        checkedIndex = pendingIndex;
        ((PresetItemSpotify) presetItems.get(checkedIndex)).isChecked = true;

        SpotifyPresetAdapter.PresetViewHolder newHolder =
            (SpotifyPresetAdapter.PresetViewHolder) recyclerView.findViewHolderForLayoutPosition(checkedIndex);
        // the row may have scrolled off screen; rebind it instead
        if (newHolder != null) {
            newHolder.checkView.setVisibility(View.VISIBLE);
        } else {
            adapter.notifyItemChanged(checkedIndex);
        }
    }

    public void setSourceTypeItem(AlarmSourceTypeItem item) {
        sourceType = item;
    }

    @Override
    public void finishSetup() {
    }

    private void saveAlarmPreset(final PresetItemSpotify item) {
        // The "6" sent here matches the tone id set on the preset in the click listener.
        DeviceService.setAlarmPreset(WAApplication.appInstance.currentDevice, "6", item, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // Recording the preset in AlarmPresetStore is what lets markCheckedPreset find it
                // again the next time this screen loads.
                AlarmPresetStore.Name = item.Name;
                AlarmPresetStore.presetSource = item;
                Message msg = Message.obtain();
                msg.what = 2;
                handler.sendMessage(msg);

                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("Success"));
                AppLogger.log("MUZO-UI", "set spotify alarm success");
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("Fail"));
                AppLogger.log("MUZO-UI", "set spotify alarm failure " + e.getMessage());
            }
        });
    }

    /**
     * Only PresetItemSpotify entries are kept, which makes the casts in updateCheckedView hold.
     * Name and PresetName are both set to the extracted name, so later name comparisons use the
     * same form. New items are appended without clearing the list first.
     */
    private void loadPresetItems(org.teleal.cling.support.playqueue.callback.spotify.b_2 presets) {
        if (presets != null && presets.a != null && presets.a.size() > 0) {
            for (SourceItemBase item : presets.a) {
                if (item instanceof PresetItemSpotify) {
                    PresetItemSpotify presetItem = (PresetItemSpotify) item;
                    presetItem.Name = QueueHelper.extractName(presetItem.PresetName);
                    presetItem.PresetName = presetItem.Name;
                    presetItems.add(item);
                }
            }
        }
    }
}
