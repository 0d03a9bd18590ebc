package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model;

/** What an IoT light reports: on or off, and its colour. */
public class LightStatus {
    public boolean on;
    public int color;
}
