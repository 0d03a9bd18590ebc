package com.galsaza.model.capability;

/** What a speaker says it can play: its capability, plm_support and streams bit fields. */
public class DeviceCapability {
    public final int capability;
    public final int plmSupport;
    public final int streams;

    public DeviceCapability(int capability, int plmSupport, int streams) {
        this.capability = capability;
        this.plmSupport = plmSupport;
        this.streams = streams;
    }
}
