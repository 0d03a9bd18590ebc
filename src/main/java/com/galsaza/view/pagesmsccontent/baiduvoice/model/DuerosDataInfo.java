package com.galsaza.view.pagesmsccontent.baiduvoice.model;

import com.galsaza.model.DeviceItem;

/** What the DuerOS pages work on: the speaker, the frame they go into, and where they were opened from (0 main screen, 1 setup). */
public class DuerosDataInfo {
    public DeviceItem deviceItem;
    public int frameId;
    public int fromAddr;

    public DuerosDataInfo(int fromAddr) {
        this.fromAddr = fromAddr;
    }
}
