package com.galsaza.view.pagesmsccontent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.R;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.action.GroupVolumeSync;
import com.galsaza.action.group.GroupOperationCallback;
import com.galsaza.action.group.LPMultiroomManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.MusicControlService;
import com.galsaza.utils.GroupVolumeUtils;
import com.galsaza.view.dialog.DlgOperateGroupDevice;
import com.galsaza.view.dlg.UpgradeDialog;
import com.galsaza.view.dlg.dlg_options.DlgDevSettingOptions_2;
import com.zalsabex.SkinResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * The main screen's device list page: the speakers DeviceManager has found, each master followed
 * by the slaves of its group. Tapping one makes it the current speaker and shows what it plays;
 * its group button joins it to the current speaker's group, or takes a slave out of its group;
 * the current speaker's settings button opens its device settings menu.
 * Both changes are confirmed by polling (JoinCheckTask, GroupCheckTask).
 */
public class FragMenuContentRT extends Fragment implements DeviceManager.Listener {

    static final String LOG_TAG = "FragMenuContentRT";

    /** State of the leave check that GroupCheckTask reads. */
    static boolean isGroupChecking = false;
    static boolean isOnlineFromUpnp = false;
    static boolean isRemoveFromSlaveList = false;
    static String slaveUuid = "";

    final Handler uiHandler = new Handler(Looper.getMainLooper());
    /** A poll request is outstanding. */
    boolean isRequesting = false;
    /** A join or leave is running; no other starts until it ends. */
    boolean isOperating = false;
    /** GroupCheckTask has posted its final step. */
    boolean isDelayScheduled = false;
    /** The firmware upgrade offer UpgradeDialogRunnable shows, while one is set. */
    UpgradeDialog upgradeDialog;

    private final List<DeviceItem> devices = new ArrayList<>();
    private DeviceAdapter adapter;
    private View loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_menu_content_rt, container, false);
        ListView listView = root.findViewById(R.id.vlist);
        loadingView = root.findViewById(R.id.vloading);
        adapter = new DeviceAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> selectDevice(devices.get(position)));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        DeviceManager.getInstance().addListener(this);
        refreshView();
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceManager.getInstance().removeListener(this);
    }

    /** A speaker came, went or changed group (the room checks call notifyChanged). */
    @Override
    public void onDevicesChanged() {
        refreshView();
    }

    /** Lists the masters DeviceManager holds, each followed by its slaves (on the UI thread). */
    void refreshView() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            uiHandler.post(this::refreshView);
            return;
        }
        devices.clear();
        for (DeviceItem master : DeviceManager.getInstance().getDevices()) {
            // a slave stays in DeviceManager under its UPnP uuid; it is listed under its master
            if ("slave".equals(master.pendSlave) || DeviceGroupManager.getInstance().getDeviceByUuid(master.uuid) != null) {
                continue;
            }
            devices.add(master);
            devices.addAll(DeviceGroupManager.getInstance().getGroupMembers(master.uuid));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Hides the spinner; the room checks call it from their reply threads. */
    void dismissLoading() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            uiHandler.post(this::dismissLoading);
            return;
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("devicelist_Please_wait"));
    }

    void selectDevice(DeviceItem item) {
        WAApplication.appInstance.currentDevice = item;
        refreshView();
        // the source menu: its highlight is cleared and its rows built for this speaker
        MenuSlideManager.getInstance().reset();
        MenuSlideManager.getInstance().refresh();
        if (getActivity() != null && !MusicControlService.stopRequested) {
            // the media notification shows what the chosen speaker plays (until its hide button)
            getActivity().startService(new Intent(getActivity(), MusicControlService.class));
        }
        if (getActivity() != null) {
            getActivity().sendBroadcast(new Intent("expand slide and navigate middle"));
            getActivity().sendBroadcast(new Intent("ct header alias"));
            getActivity().sendBroadcast(new Intent("all status   update"));
        }
    }

    /** Joins slave to host's group: the host's network first, then MultiRoomJoinListener. */
    void joinGroup(DeviceItem host, DeviceItem slave) {
        if (isOperating) {
            return;
        }
        isOperating = true;
        WAApplication.appInstance.groupActionDone = false;
        showLoading();
        GroupVolumeSync.fetchNetworkItems(host, new MultiRoomJoinListener(this, slave, host));
    }

    /** The join request is out: poll host's members each second until slave shows. */
    static void handleJoinSuccess(FragMenuContentRT fragment, DeviceItem host, DeviceItem slave) {
        Timer timer = new Timer();
        timer.schedule(new JoinCheckTask(fragment, System.currentTimeMillis(), timer, host, slave), 1000, 1000);
    }

    static void handleJoinComplete(FragMenuContentRT fragment, DeviceItem host) {
        fragment.refreshView();
    }

    /** Gives a new slave its master's volume. */
    void syncSlaveVolume(DeviceItem host, DeviceItem slave) {
        GroupVolumeSync.syncVolume(host, slave, host.devInfoExt.getDlnaCurrentVolume());
    }

    /** Takes slave out of its group, then waits until it is listed as a master of its own. */
    void leaveGroup(DeviceItem slave) {
        if (isOperating) {
            return;
        }
        isOperating = true;
        WAApplication.appInstance.groupActionDone = false;
        isGroupChecking = true;
        isDelayScheduled = false;
        slaveUuid = slave.uuid;
        showLoading();
        List<DeviceItem> members = new ArrayList<>();
        members.add(slave);
        DeviceItem master = DeviceGroupManager.getInstance().getMasterDevice(slave.uuid);
        LPMultiroomManager.getInstance().deviceMultiroomWithSlaveDeviceList(members, null, new GroupOperationCallback() {
            @Override
            public void onSuccess(String result) {
                uiHandler.post(FragMenuContentRT.this::refreshView);
            }

            @Override
            public void onFailure(Exception e) {
                uiHandler.post(FragMenuContentRT.this::refreshView);
            }
        });
        Timer timer = new Timer();
        timer.schedule(new GroupCheckTask(this, System.currentTimeMillis(), timer, true, members, master), 1000, 1000);
    }

    private class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rt_device, parent, false);
            }
            final DeviceItem item = devices.get(position);
            final DeviceItem current = WAApplication.appInstance.currentDevice;
            boolean slave = "slave".equals(item.pendSlave);
            TextView name = view.findViewById(R.id.device_name);
            name.setText(slave ? "    " + item.Name : item.Name);
            name.setSelected(current != null && current.uuid.equals(item.uuid));
            TextView volume = view.findViewById(R.id.device_volume);
            if (!slave && !DeviceGroupManager.getInstance().getGroupMembers(item.uuid).isEmpty()) {
                // a group's master: its members' volumes and channels in the group volume dialog
                volume.setVisibility(View.VISIBLE);
                volume.setText(SkinResources.getString("NewDeviceList_Group_volume"));
                volume.setOnClickListener(v -> {
                    DlgOperateGroupDevice.GroupState state = new DlgOperateGroupDevice.GroupState();
                    state.type = DlgOperateGroupDevice.GROUP_TYPE.DEVICE_LIST_VOLUME_GROUP;
                    GroupVolumeUtils.showGroupVolumeDialog(getActivity(), item, state);
                });
            } else {
                volume.setVisibility(View.GONE);
            }
            TextView group = view.findViewById(R.id.device_group);
            if (slave) {
                group.setVisibility(View.VISIBLE);
                group.setText(SkinResources.getString("devicelist_Leave_group"));
                group.setOnClickListener(v -> leaveGroup(item));
            } else if (current != null && !current.uuid.equals(item.uuid) && !"slave".equals(current.pendSlave)) {
                group.setVisibility(View.VISIBLE);
                group.setText(SkinResources.getString("devicelist_Join_group"));
                group.setOnClickListener(v -> joinGroup(current, item));
            } else {
                group.setVisibility(View.GONE);
            }
            TextView setting = view.findViewById(R.id.device_setting);
            if (current != null && current.uuid.equals(item.uuid)) {
                setting.setVisibility(View.VISIBLE);
                setting.setText(SkinResources.getString("devicelist_Setting"));
                setting.setOnClickListener(v -> {
                    DlgDevSettingOptions_2 options = new DlgDevSettingOptions_2(getActivity(), item);
                    // the menu's rules hide the alarm row until its owner enables it
                    options.setAlarmClock(true, true);
                    options.show(v);
                });
            } else {
                setting.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
