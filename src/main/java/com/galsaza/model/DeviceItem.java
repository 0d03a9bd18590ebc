package com.galsaza.model;

import android.text.TextUtils;

import com.galsaza.utils.cloudRequest.model.CloudDeviceStates;

import java.io.Serializable;

/** A speaker found on the network. */
public class DeviceItem implements Serializable {

    public String uuid = "";
    public String Name = "";
    public String IP = "";
    /** The name of the speaker's own access point. */
    public String ssidName = "";
    public String project = "";
    /** "master", "slave" or "group volume": the speaker's part in a group. */
    public String pendSlave = "master";
    /** "mask" or "unmask": the speaker's part in a room change under way. */
    public String pendMask = "";
    /** uuid and name of the master this speaker plays under. */
    public String Router = "";
    public String RouterAlias = "";

    public DeviceProperty devStatus = new DeviceProperty();
    public transient DeviceInfoExt devInfoExt = new DeviceInfoExt();
    /** The streaming services the speaker has, with their versions. */
    public DeviceStreamServices servicesCapability;
    /** The speaker as the account cloud last saw it (null when it is not bound to the account). */
    public CloudDeviceStates cloudDeviceStates;
    /** The firmware upgrade of this speaker as the force-upgrade page shows it. */
    public UpdateInfo updateInfo = new UpdateInfo();

    /** The sources the speaker's USB and TF-card inputs are in, and the last result of switching them. */
    public boolean usbMode;
    public boolean tfMode;
    public String tfResult = "";
    public String usbResult = "";
    /** Set once the access PIN has been entered for this speaker. */
    public boolean checkAccessPin;
    /** Whether the speaker is signed in to Alexa. */
    public boolean bAlexaLogin;

    /** the voice remote paired with the speaker over Bluetooth, as its pairing pages last read it */
    public com.galsaza.view.pagesmsccontent.remote.RemoteBleHIDStatus remoteBleHIDStatus;

    /** The name to show: the speaker's name, else its access point's. */
    public String getSpeakerName() {
        return TextUtils.isEmpty(Name) ? ssidName : Name;
    }

    public DeviceStreamServices getServicesCapability() {
        return servicesCapability;
    }

    public static class UpdateInfo implements Serializable {
        public int progress;
        /** 2 while upgrading, 3 failed, 4 done. */
        public int state;
    }
}
