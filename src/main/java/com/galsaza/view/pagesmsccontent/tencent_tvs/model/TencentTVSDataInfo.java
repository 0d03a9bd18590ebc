package com.galsaza.view.pagesmsccontent.tencent_tvs.model;

import com.galsaza.model.DeviceItem;

/** What the TVS (Tencent voice service) pages work on: the speaker, the frame their pages go into, and where they were opened from (1: a speaker's setup). */
public class TencentTVSDataInfo {
    private int fromAddr;
    private DeviceItem deviceItem;
    private int frameId;

    public void setFromAddr(int fromAddr) {
        this.fromAddr = fromAddr;
    }

    public DeviceItem getDeviceItem() {
        return deviceItem;
    }

    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
    }

    public void setFrameId(int frameId) {
        this.frameId = frameId;
    }
}
