package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.helper;

/**
 * The BLE setup pages' shared helper slot (FragBLELink3Base.linkHelper; the help pages' host sets it to the current speaker when nothing has); the members
 * its readers ask for (FragBLELink3SearchBLE, FragCannotControlstep1) come with those pages.
 */
public class ContentQueueHelper {
    /** The model of the speaker being set up. */
    public String deviceModel;
}
