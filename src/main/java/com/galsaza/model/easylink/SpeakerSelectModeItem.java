package com.galsaza.model.easylink;

/** The speaker model picked on the speaker-selection page of the setup flow. */
public class SpeakerSelectModeItem {

    /** The model's name as listed. */
    public String strContext;
    /** The index of the model in the list. */
    public int mode;
}
