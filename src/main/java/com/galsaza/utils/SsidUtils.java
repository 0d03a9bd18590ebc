package com.galsaza.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** SSIDs as the phone and the speaker give them. */
public class SsidUtils {

    /**
     * The network name: the speaker reports SSIDs as the hex of their UTF-8 bytes, Android in
     * quotes; either comes back as plain text.
     */
    public static String decode(String ssid) {
        String s = normalize(ssid);
        if (ssid != null && ssid.trim().startsWith("\"")) return s;
        if (s.length() < 2 || s.length() % 2 != 0 || !s.matches("[0-9A-Fa-f]+")) return s;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i += 2) out.write(Integer.parseInt(s.substring(i, i + 2), 16));
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The text without surrounding blanks and quotes; "" for null. */
    public static String normalize(String s) {
        if (s == null) return "";
        s = s.trim();
        if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) s = s.substring(1, s.length() - 1);
        return s;
    }

    /** Whether the id is a number. */
    public static boolean isValid(String id) {
        return StringUtils.isNumeric(id);
    }
}
