package com.galsaza.view.pagesmsccontent.amazon;

import com.galsaza.model.DeviceItem;

/** What a voice-service page works on: the speaker, the frame its pages go into, and a page type. */
public class DataInfo {
    public DeviceItem deviceItem;
    public int frameId;
    public int type;
}
