package com.galsaza.adapter.rhapsody;

/** Whether the Napster rows show Napster's own look (true) or the AldiLife variant's (set by the source menu). */
public class AdapterModeHelper {
    private static boolean rhapsodyMode = true;

    public static void setRhapsodyMode(boolean mode) {
        rhapsodyMode = mode;
    }

    public static boolean isRhapsodyMode() {
        return rhapsodyMode;
    }
}
