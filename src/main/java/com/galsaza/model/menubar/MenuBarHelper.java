package com.galsaza.model.menubar;

import com.galsaza.model.capability.DeviceCapability;

/** Reads a speaker's inputs from its plm_support bit field. */
public class MenuBarHelper {

    /** Whether the speaker's plm_support field has the input's bit set. */
    public static boolean isPlmSupported(DeviceCapability capability, int input) {
        return input >= 0 && input < 32 && ((capability.plmSupport >>> input) & 1) == 1;
    }

    /**
     * The input a play medium (DeviceInfoExt's) stands for, as its bit in plm_support (the menu's
     * numbering of the inputs); 0 when the speaker plays no input.
     */
    public static int getMediumType(String playMedium) {
        if (playMedium == null) return 0;
        switch (playMedium.toLowerCase(java.util.Locale.ROOT)) {
            case "line-in": return 1;
            case "bluetooth":
            case "extern_bluetooth": return 2;
            case "songlist-local": return 3;
            case "optical": return 4;
            case "songlist-local_tf": return 5;
            case "co_axial": return 6;
            case "secord_linein": return 7;
            case "rca": return 8;
            default: return 0;
        }
    }
}
