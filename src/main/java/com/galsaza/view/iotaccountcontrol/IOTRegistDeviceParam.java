package com.galsaza.view.iotaccountcontrol;

import android.app.Activity;

import com.galsaza.model.DeviceItem;

/** What binding a speaker to the cloud account needs: the speaker, its name before a rename, and where to show progress. */
public class IOTRegistDeviceParam {
    public DeviceItem deviceItem;
    public String oldDeviceName;
    public Activity cxt;
    public boolean bShowDlg;
}
