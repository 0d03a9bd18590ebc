package com.galsaza.model;

/** What the speaker reports about itself (its status reply). */
public class DeviceProperty {

    public String uuid = "";
    public String DeviceName = "";
    public String ssid = "";
    public String essid = "";
    public String mac = "";
    public String project = "";
    public String hardware = "";
    public String firmware = "";
    public String release = "";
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
    public String dev_state = "";
    public String new_tunein_preset_and_alarm = "";
    public String silenceUpgradeTime = "";
    public String BleRemoteVersion = "";
    public String BleRemoteConnected = "";
    public int netstat;
    public int group;
    public int capability;
    public int cap1;
    public int streams;
    public int streamAll;
    public int external;
    public int plm_support;
    public int lbc_support;
    public int preset_key;
    public int max_volume = 100;
    public int volum_control;
    public int prompt_status;
    public int indicator_light;
    public int eq_sync;
    public int update_check_count;
    public boolean bHasgc4aVer;
    public boolean bChecked;
    public boolean isRemoteBatteryLow;

    /** Whether the speaker has Amazon Alexa built in. */
    public boolean isSupportAmazonAlexa() {
        return alexa_ver != null && alexa_ver.length() > 0;
    }
}
