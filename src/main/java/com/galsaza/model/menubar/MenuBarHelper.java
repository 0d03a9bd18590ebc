package com.galsaza.model.menubar;

import com.galsaza.model.capability.DeviceCapability;

/** Reads a speaker's inputs from its plm_support bit field. */
public class MenuBarHelper {

    /** Whether the speaker's plm_support field has the input's bit set. */
    public static boolean isPlmSupported(DeviceCapability capability, int input) {
        return input >= 0 && input < 32 && ((capability.plmSupport >>> input) & 1) == 1;
    }
}
