package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.helper;

/**
 * The BLE setup pages' shared helper slot (FragBLELink3Base.linkHelper, nothing sets it yet); the members
 * its readers ask for (FragBLELink3SearchBLE, FragCannotControlstep1) come with those pages.
 */
public class ContentQueueHelper {
    /** The model of the speaker being set up. */
    public String deviceModel;
}
