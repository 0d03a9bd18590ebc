package com.galsaza.view.pagesdevcenter.equalizersettings.command;

/**
 * MCU pass-through commands for the speaker's sound settings. A setting is sent as
 * MCU+PAS+&lt;key&gt;&lt;value&gt;&amp; and read back with G in place of the value; the speaker answers
 * in the set form.
 */
public class EqualizerCommand {
    private static final String HDMI = "MCU+PAS+HDM+";

    /** Turns HDMI mode on (1) or off (0). */
    public static String buildSetHdmiCommand(int value) {
        return HDMI + value + "&";
    }

    public static String buildGetHdmiCommand() {
        return HDMI + "G&";
    }

    /** Asks for the EQ switch state. */
    public static String getEqStatusCommand() {
        return "MCU+EQS+G&";
    }

    /** Asks for the EQ mode. */
    public static String getEqModeCommand() {
        return "MCU+PAS+EQ:mode:G&";
    }
}
