package com.galsaza.action;

import com.galsaza.action.device.status.DeviceStatusFetcher;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A speaker's settings and maintenance, each one web command: its status, the networks it
 * sees, input source, sleep timer, reboot and reset, prompts, volume limit, line-out level,
 * sync delay, EQ, presets and group. Answers come in the background.
 */
public class DeviceActions {

    public interface DevicePropertyCallback {
        /** The speaker's status; address is where it answered. */
        void onSuccess(String address, DeviceProperty property);

        void onFailure(Throwable error);
    }

    public interface ApListCallback {
        /** The networks the speaker sees (SSIDs hex-encoded, as it sends them); command is the one that asked. */
        void onSuccess(String command, List<ApInfo> list);

        void onFailure(Throwable error);
    }

    public interface TimerCallback {
        void onSuccess(String result);

        void onFailure(Throwable error);
    }

    // ---- status and networks ----

    public static void getDeviceProperty(final DeviceItem device, final DevicePropertyCallback callback) {
        DeviceStatusFetcher.getInstance().fetchStatus(device, new DeviceStatusFetcher.StatusCallback() {
            @Override
            public void onStatus(DeviceProperty status) {
                callback.onSuccess(device.IP, status);
            }

            @Override
            public void onError(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    /** The status of the speaker at an address (not yet listed, e.g. while it is set up). */
    public static void getDeviceProperty(String ip, String security, DevicePropertyCallback callback) {
        DeviceItem device = new DeviceItem();
        device.IP = ip;
        device.devStatus.security = security == null ? "" : security;
        getDeviceProperty(device, callback);
    }

    public static void getStatusEx(String ip, boolean secure, DevicePropertyCallback callback) {
        getDeviceProperty(ip, secure ? "https/2.0" : "", callback);
    }

    /** Reads the speaker's status again into its item; the status goes to onSuccess. */
    public static void checkStatus(final DeviceItem device, final ResultCallback callback) {
        DeviceStatusFetcher.getInstance().fetchStatus(device, new DeviceStatusFetcher.StatusCallback() {
            @Override
            public void onStatus(DeviceProperty status) {
                device.devStatus = status;
                callback.onSuccess(status);
            }

            @Override
            public void onError(Throwable error) {
                callback.onFailure(new Exception(error));
            }
        });
    }

    public static void getApList(DeviceItem device, final ApListCallback callback) {
        final String command = "wlanGetApListEx";
        send(device, command, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                List<ApInfo> list = new ArrayList<>();
                try {
                    JSONArray aps = new JSONObject(((ResponseData) result).body).optJSONArray("aplist");
                    for (int i = 0; aps != null && i < aps.length(); i++) {
                        JSONObject o = aps.getJSONObject(i);
                        ApInfo ap = new ApInfo();
                        ap.ssid = o.optString("ssid");
                        ap.bssid = o.optString("bssid");
                        ap.rssi = o.optInt("rssi");
                        ap.channel = o.optInt("channel");
                        ap.auth = o.optString("auth");
                        ap.encry = o.optString("encry");
                        list.add(ap);
                    }
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(command, list);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** Asks the speaker at ip for its connection state; the join itself is sent with wlanConnectApEx. */
    public static void saveWifi(String ip, ResultCallback callback) {
        DeviceItem device = new DeviceItem();
        device.IP = ip;
        send(device, "wlanGetConnectState", callback);
    }

    // ---- play source and presets ----

    /** Switches the speaker's input: "wifi", "line-in", "optical", "udisk", "TFcard", "HDMI"... */
    public static void setPlmSource(DeviceItem device, String mode) {
        send(device, "setPlayerCmd:switchmode:" + mode, null);
    }

    /** Plays the stream at url. */
    public static void playUrl(DeviceItem device, String url, ResultCallback callback) {
        send(device, "setPlayerCmd:play:" + url, callback);
    }

    /** Plays preset number index (1-based). */
    public static void playPreset(DeviceItem device, int index) {
        send(device, "MCUKeyShortClick:" + index, null);
    }

    // ---- timer, reboot, reset ----

    /** Seconds until the speaker turns itself off; 0 when no timer is set. */
    public static void getShutdownTimer(DeviceItem device, final TimerCallback callback) {
        timer(device, "getShutdown", callback);
    }

    /** Turns the speaker off in the given seconds; 0 cancels. */
    public static void makeDeviceShutdownAt(DeviceItem device, int seconds, TimerCallback callback) {
        timer(device, "setShutdown:" + seconds, callback);
    }

    public static void rebootDevice(DeviceItem device, ResultCallback callback) {
        send(device, "reboot", callback);
    }

    public static void resetToFactory(DeviceItem device, ResultCallback callback) {
        send(device, "restoreToDefault", callback);
    }

    // ---- settings ----

    /** Voice prompts on or off. */
    public static void setPromptStatus(boolean enable, DeviceItem device, ResultCallback callback) {
        send(device, enable ? "PromptEnable" : "PromptDisable", callback);
    }

    public static void setMaxVolume(DeviceItem device, int volume, ResultCallback callback) {
        send(device, "setMaxVolume:" + volume, callback);
    }

    public static void setLineOutLevel(DeviceItem device, int level, ResultCallback callback) {
        send(device, "setLineOutLevel:" + level, callback);
    }

    public static void getSyncDelay(DeviceItem device, ResultCallback callback) {
        send(device, "getSyncDelay", callback);
    }

    public static void setSyncDelay(DeviceItem device, int delay, ResultCallback callback) {
        send(device, "setSyncDelay:" + delay, callback);
    }

    public static void setAccessPin(DeviceItem device, String pin, ResultCallback callback) {
        send(device, "setAccessPin:" + pin, callback);
    }

    public static void setAudioOutputHardwareMode(DeviceItem device, String mode, ResultCallback callback) {
        send(device, "setAudioOutputHardwareMode:" + mode, callback);
    }

    public static void getAudioOutputHardwareMode(DeviceItem device, ResultCallback callback) {
        send(device, "getNewAudioOutputHardwareMode", callback);
    }

    public static void getAuxOutLevel(DeviceItem device, ResultCallback callback) {
        send(device, "getAuxOutLevel", callback);
    }

    public static void setAuxOutLevel(DeviceItem device, int level, ResultCallback callback) {
        send(device, "setAuxOutLevel:" + level, callback);
    }

    /** A fixed address for the speaker on its network: address, mask length, gateway. */
    public static void setWlanStaticIP(DeviceItem device, String address, int subnetBits, String gateway, ResultCallback callback) {
        send(device, "setWlanStaticIp:ip=" + address + ":mask=" + subnetBits + ":gw=" + gateway, callback);
    }

    /** The Bluetooth remotes paired with the speaker at ip (JSON). */
    public static void getBleHidStatus(String ip, ResultCallback callback) {
        send(at(ip), "getBleHidStatus", callback);
    }

    /** Unpairs every Bluetooth remote of the speaker at ip. */
    public static void bleHIDRemoveAll(String ip, ResultCallback callback) {
        send(at(ip), "bleHIDRemoveAll", callback);
    }

    // ---- parametric EQ (JSON with pluginURI, Name, newName, EQBand) ----

    /** Switches the speaker to the EQ plugin (e.g. the four-band one) and turns EQ on. */
    public static void changeEqFx(DeviceItem device, String pluginUri, ResultCallback callback) {
        send(device, "EQChangeFX:" + pluginUri, callback);
    }

    /** The plugin's state: EQStat, the current preset's Name and its EQBand list. */
    public static void getPeqBandList(DeviceItem device, String pluginUri, ResultCallback callback) {
        send(device, "EQv2GetBand:" + pluginUri, callback);
    }

    /** Sets the plugin's bands: {"pluginURI":...,"EQBand":[...]}. */
    public static void setPeqBand(DeviceItem device, String info, ResultCallback callback) {
        send(device, "EQv2SetBand:" + info, callback);
    }

    /** The names of the plugin's saved presets. */
    public static void getCustomEqList(DeviceItem device, String pluginUri, ResultCallback callback) {
        send(device, "EQv2GetList:" + pluginUri, callback);
    }

    /** Saves the current bands as a preset of that name. */
    public static void saveCustomEq(DeviceItem device, String name, ResultCallback callback) {
        send(device, "EQv2Save:" + name, callback);
    }

    /** Renames a preset: {"pluginURI":...,"Name":old,"newName":new}. */
    public static void renameCustomEq(DeviceItem device, String info, ResultCallback callback) {
        send(device, "EQv2Rename:" + info, callback);
    }

    /** Deletes a preset: {"pluginURI":...,"Name":name}. */
    public static void deleteCustomEq(DeviceItem device, String info, ResultCallback callback) {
        send(device, "EQv2Delete:" + info, callback);
    }

    /** Whether the speaker has EQ ({"EQStat":"On"} or "Off"). */
    public static void queryEqSetting(DeviceItem device, ResultCallback callback) {
        send(device, "EQGetStat", callback);
    }

    public static void setEqOff(DeviceItem device, ResultCallback callback) {
        send(device, "EQOff", callback);
    }

    public static void loadEq(DeviceItem device, String name, ResultCallback callback) {
        send(device, "EQLoad:" + name, callback);
    }

    /** Whether the speaker allows changes now: its reply is "OK", or says why not. */
    public static void queryOperationStatus(DeviceItem device, ResultCallback callback) {
        send(device, "getOperationStatus", callback);
    }

    /** The speaker's firmware download: its status and progress (JSON). */
    public static void queryOtaState(DeviceItem device, ResultCallback callback) {
        send(device, device.devStatus.bHasgc4aVer ? "getMvRomDownloadV2Status" : "getMvRomDownloadStatus", callback);
    }

    /** The speaker's alarms (JSON: "alarms", each with the arguments it was set with). */
    public static void getAlarmList(DeviceItem device, ResultCallback callback) {
        send(device, "getAlarmList", callback);
    }

    // ---- group ----

    /** Ends the speaker's group. */
    public static void setUnGroup(DeviceItem device, ResultCallback callback) {
        send(device, "multiroom:Ungroup", callback);
    }

    // ---- helpers ----

    private static DeviceItem at(String ip) {
        DeviceItem device = new DeviceItem();
        device.IP = ip;
        return device;
    }

    private static void timer(DeviceItem device, String command, final TimerCallback callback) {
        send(device, command, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(((ResponseData) result).body.trim());
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** Sends the web command; the reply (a ResponseData) goes to the callback when there is one. */
    static void send(DeviceItem device, String command, ResultCallback callback) {
        DataService.getInstance(device).command(command, callback != null ? callback : new ResultCallback() {
        });
    }
}
