/*
 * Wraps the text commands a group's master speaker accepts, each sent through DataService for that
 * master, with the slave named by its IP inside the command. fetchGroupMembers turns the master's
 * "slave_list" answer into DeviceItem objects tagged with the master's uuid and name, so they can
 * be shown as members of its group. fetchNetworkItems reads the master's status through
 * DeviceStatusFetcher and keeps only its network key and security mode. The volume and channel
 * setters pass no callback, so their answers are not seen.
 */
package com.galsaza.action;

import com.galsaza.action.device.status.DeviceStatusFetcher;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.GetNetWorkItems;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's master speaker speaks for its slaves: it lists them, and sets their volume and
 * channel (multiroom:* commands sent to the master).
 */
public class GroupVolumeSync {

    /**
     * Receives every parsed slave, or the error from the request or from reading the answer.
     */
    public interface MembersCallback {
        void onSuccess(List<DeviceItem> list);

        void onFailure(Throwable error);
    }

    /**
     * Receives the master's network key and security mode, or the status fetcher's error.
     */
    public interface NetworkCallback {
        void onNetworkItems(GetNetWorkItems items);

        void onFailure(Throwable error);
    }

    /**
     * Every command goes to the given speaker's DataService instance, and the caller's callback is
     * handed on unchanged, null included.
     */
    private static void send(DeviceItem master, String command, ResultCallback callback) {
        DataService.getInstance(master).command(command, callback);
    }

    /** Renames a speaker (a master, or any speaker asked directly): it answers "OK", or "operation not allowed". */
    public static void setMasterName(DeviceItem device, String name, ResultCallback callback) {
        send(device, "setDeviceName:" + name, callback);
    }

    /** Renames a slave through its group's master. */
    public static void setSlaveName(DeviceItem master, DeviceItem slave, String name, ResultCallback callback) {
        // The command has the form "multiroom:SlaveDeviceName:<slave IP>:<name>", with the name
        // added as given.
        send(master, "multiroom:SlaveDeviceName:" + slave.IP + ":" + name, callback);
    }

    /** Lists the master's slaves, each tagged with the master as its Router. */
    public static void fetchGroupMembers(final DeviceItem master, final MembersCallback callback) {
        send(master, "multiroom:getSlaveList", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // The answer is taken as a ResponseData whose body is a JSON object; a missing
                    // "slave_list" gives null, while a body that is not JSON throws and ends in
                    // onFailure.
                    JSONArray slaves = new JSONObject(((ResponseData) result).body).optJSONArray("slave_list");
                    List<DeviceItem> list = new ArrayList<>();
                    // The null check sits in the loop condition, so an answer without a list still
                    // reports success with an empty list.
                    for (int i = 0; slaves != null && i < slaves.length(); i++) {
                        JSONObject s = slaves.getJSONObject(i);
                        DeviceItem item = new DeviceItem();
                        // optString gives "" for a missing field, and optInt below gives 0, so an
                        // incomplete entry still yields an item.
                        item.uuid = s.optString("uuid");
                        item.Name = s.optString("name");
                        item.ssidName = item.Name;
                        item.IP = s.optString("ip");
                        // Each item is marked as a slave whose Router is the master's uuid,
                        // linking it back to the group it came from.
                        item.pendSlave = "slave";
                        item.Router = master.uuid;
                        item.RouterAlias = master.Name;
                        item.devStatus.uuid = item.uuid;
                        item.devStatus.ssid = item.Name;
                        item.devStatus.group = 1;
                        item.devStatus.master_uuid = master.uuid;
                        // Volume and channel come from the slave's own entry in the master's list.
                        item.devInfoExt.setDlnaCurrentVolume(s.optInt("volume"));
                        item.devInfoExt.setDlnaChannel(s.optInt("channel"));
                        list.add(item);
                    }
                    // Reached once per answer, even when no slave was found.
                    callback.onSuccess(list);
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** The password and security mode of the network the master is on. */
    public static void fetchNetworkItems(DeviceItem master, final NetworkCallback callback) {
        // Only the key (psk) and security mode of the fetched status are copied into the result.
        DeviceStatusFetcher.getInstance().fetchStatus(master, new DeviceStatusFetcher.StatusCallback() {
            @Override
            public void onStatus(DeviceProperty status) {
                GetNetWorkItems items = new GetNetWorkItems();
                items.pwd = status.psk;
                items.secureMode = status.securemode;
                callback.onNetworkItems(items);
            }

            @Override
            public void onError(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * The volume is sent as given, with no range check here, and the result is ignored.
     */
    public static void syncVolume(DeviceItem master, DeviceItem slave, int volume) {
        send(master, "multiroom:SlaveVolume:" + slave.IP + ":" + volume, null);
    }

    /**
     * Like syncVolume: the channel number is sent as given and no answer is awaited.
     */
    public static void setSlaveChannel(DeviceItem master, DeviceItem slave, int channel) {
        send(master, "multiroom:SlaveChannel:" + slave.IP + ":" + channel, null);
    }
}
