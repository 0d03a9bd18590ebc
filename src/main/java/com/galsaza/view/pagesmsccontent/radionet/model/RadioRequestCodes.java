package com.galsaza.view.pagesmsccontent.radionet.model;

/** Request codes of the radio.net pages' permission requests. */
public class RadioRequestCodes {
    public static final int LOCATION_PERMISSION = 1001;
}
