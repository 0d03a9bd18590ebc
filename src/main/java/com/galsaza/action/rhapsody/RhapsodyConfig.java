package com.galsaza.action.rhapsody;

/** Which catalogue the Napster requests ask for: "" for Napster, "&catalog=..." for the AldiLife variant (set by the source menu). */
public class RhapsodyConfig {
    public static String catalogSuffix = "";
}
