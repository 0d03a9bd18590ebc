package com.galsaza.model.easylink;

/** The speaker model picked on the speaker-selection page of the setup flow. */
public class SpeakerSelectModeItem {

    /** The model's name as listed. */
    public String strContext;
    /** The index of the model in the list. */
    public int mode;
    /** Whether it is the one picked. */
    public boolean isChecked;
    /** Its picture, a drawable id. */
    public int id_icon;
    /** The name of the hotspot a speaker of this model opens for setup. */
    public String ssid;
}
