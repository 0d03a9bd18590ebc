package com.galsaza.view.pagesdevconfig.alarm.util;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/** The preset the voice-assistant alarms ring with, as last chosen in this session. */
public class AlarmPresetStore {
    /** The chosen preset's name, as saved to the speaker. */
    public static String Name = "";
    /** The source of the chosen preset; null until one is known. */
    public static SourceItemBase presetSource;
}
