package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model;

import java.util.Locale;

/** The light colour as an MCU pass-through command: MCU+PAS+LC&lt;RRGGBB&gt;&amp;. */
public class ColorCommand {
    public static String build(int color) {
        return String.format(Locale.US, "MCU+PAS+LC%06X&", color & 0xFFFFFF);
    }
}
