package com.galsaza.model.capability;

/** What a speaker says it can do and play: its capability, cap1, plm_support and streams bit fields. */
public class DeviceCapability {
    public final int capability;
    public final int plmSupport;
    public final int streams;
    public final int cap1;

    public DeviceCapability(int capability, int plmSupport, int streams) {
        this.capability = capability;
        this.plmSupport = plmSupport;
        this.streams = streams;
        this.cap1 = 0;
    }

    /** capability and cap1 alone: for the feature checks */
    public DeviceCapability(int capability, int cap1) {
        this.capability = capability;
        this.cap1 = cap1;
        this.plmSupport = 0;
        this.streams = 0;
    }
}
