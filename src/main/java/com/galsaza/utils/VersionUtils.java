package com.galsaza.utils;

/** Firmware release checks: releases are dates written yyyyMMdd (with or without a suffix). */
public class VersionUtils {

    /** Whether the release is the given one or newer; an unreadable release is not. */
    public static boolean checkRelease(String release, String minimum) {
        if (release == null) return false;
        String digits = release.replaceAll("\\D.*$", "");
        if (digits.length() < minimum.length()) return false;
        return digits.substring(0, minimum.length()).compareTo(minimum) >= 0;
    }
}
