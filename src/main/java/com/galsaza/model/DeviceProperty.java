package com.galsaza.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** What the speaker reports about itself (its status reply), field names as in the reply. */
public class DeviceProperty implements Serializable {

    public String uuid = "";
    public String DeviceName = "";
    public String ssid = "";
    public String essid = "";
    public String mac = "";
    public String project = "";
    public String hardware = "";
    public String firmware = "";
    public String release = "";
    /** The firmware version the speaker can upgrade to, empty or "0" when there is none. */
    public String NewVer = "";
    public String mcu_ver = "";
    public String mcu_ver_new = "";
    public String alexa_ver = "";
    public String dueros_ver = "";
    public String tvs_ver = "";
    public String wmrm_version = "";
    public String upnp_version = "";
    /** The uuid the speaker answers UPnP search with ("uuid:..."). */
    public String upnp_uuid = "";
    public String master_uuid = "";
    public String security = "";
    public String securemode = "";
    public String psk = "";
    public String WifiChannel = "";
    public String apcli0 = "";
    public String eth2 = "";
    public String usb = "";
    public String mqtt_support = "";
    /** "ota" while the speaker is upgrading. */
    public String dev_state = "";
    /** "backup" while the speaker runs its backup firmware. */
    public String build = "";
    public String new_tunein_preset_and_alarm = "";
    public String new_iheart_podcast = "";
    public String silenceUpgradeTime = "";
    public String BleRemoteVersion = "";
    public String BleRemoteConnected = "";
    public String date = "";
    public String time = "";
    public int netstat;
    public int internet;
    /** 0 while the speaker is in no group. */
    public int group;
    public int capability;
    public int cap1;
    public int streams;
    @SerializedName("streams_all")
    public int streamAll;
    public int external;
    public int plm_support;
    public int lbc_support;
    /** The streaming services the speaker has, with their versions; null when it reports none. */
    public DeviceStreamServices stream_services;
    public int preset_key;
    public int max_volume = 100;
    public int volum_control;
    public int prompt_status;
    public int indicator_light;
    public int eq_sync;
    public int update_check_count;
    /** Wi-Fi signal strength in dBm (the speaker's status names it RSSI). */
    @SerializedName(value = "RSSI", alternate = "rssi")
    public int rssi;
    public boolean bHasgc4aVer;
    public boolean bChecked;
    public boolean isRemoteBatteryLow;
    /** Set when the user declined the upgrade offer. */
    public boolean cancelClick;

    /** Whether the speaker has Amazon Alexa built in. */
    public boolean isSupportAmazonAlexa() {
        return alexa_ver != null && alexa_ver.length() > 0;
    }

    public boolean hasNewVersion() {
        return NewVer != null && NewVer.length() > 0 && !"0".equals(NewVer) && !NewVer.equals(firmware);
    }

    /** The firmware version as digits and dots only. */
    public String getNumFirmware() {
        return firmware == null ? "" : firmware.replaceAll("[^0-9.]", "");
    }

    public int getInternet() {
        return internet;
    }

    public void setInternet(int internet) {
        this.internet = internet;
    }

    public boolean isInternetAccessed() {
        return internet == 1;
    }

    public boolean isBuildBackup() {
        return "backup".equals(build);
    }

    public boolean isA98() {
        return "A98".equals(hardware);
    }

    public void setCancelClick(boolean cancelClick) {
        this.cancelClick = cancelClick;
    }

    /** The status reply read into a DeviceProperty; null when it is not one. */
    public static DeviceProperty withJsonConvert(String json) {
        try {
            return new Gson().fromJson(json, DeviceProperty.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    // The product families, by the project names and product ids in DeviceImageUtil's table.

    public static boolean isMuzoProProject(String project) {
        return "WiiM_Pro_with_gc4a".equals(project) || "WiiM_Pro_Plus".equals(project);
    }

    public static boolean isMuzoProWithShortPid(String pid) {
        return "143".equals(pid) || "208".equals(pid);
    }

    public static boolean isMuzoMiniProject(String project) {
        return "Muzo_Mini".equals(project);
    }

    public static boolean isWiiMAMP(String project) {
        return "WiiM_AMP".equals(project);
    }

    public static boolean isWiiMAMPWithShortPid(String pid) {
        return "216".equals(pid);
    }

    public static boolean isWiiMCIAMP(String project) {
        return "WiiM_CI_AMP".equals(project);
    }

    public static boolean isWiiMCIAMPWithShortPid(String pid) {
        return "89".equals(pid);
    }

    public static class ProjectType {
        /** A light, with no speaker in it. */
        public static boolean isLightOnly(String project) {
            return "WiiM_Light".equals(project);
        }
    }

    public static class DeviceCapability {
        /** A speaker built into a mirror. */
        public static boolean isMirror(String project) {
            return project != null && project.toLowerCase().contains("mirror");
        }

        /** Whether a speaker model shows its setup state on a light (the light-and-fan products). */
        public static boolean hasCapability(String model) {
            return config.AppConfig.lightFanDevice && model != null && !model.isEmpty();
        }
    }
}
