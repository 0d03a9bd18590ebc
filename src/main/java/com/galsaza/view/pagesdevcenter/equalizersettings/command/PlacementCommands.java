package com.galsaza.view.pagesdevcenter.equalizersettings.command;

/** MCU pass-through commands for the speaker placement (its EQ mode): set a mode, ask for it. */
public class PlacementCommands {
    private static final String MODE = "MCU+PAS+EQ:mode:";

    public static String setModeCommand(int mode) {
        return MODE + mode + "&";
    }

    public static String queryModeCommand() {
        return MODE + "G&";
    }
}
