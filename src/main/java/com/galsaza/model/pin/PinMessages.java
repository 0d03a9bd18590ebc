package com.galsaza.model.pin;

import com.zalsabex.SkinResources;

/** The texts about a speaker's access PIN. */
public class PinMessages {
    /** Shown when a speaker must be unlocked with its PIN first. */
    public static final String accessPinRequired = SkinResources.getString("Please enter the access PIN of this speaker first");
}
