package com.galsaza.utils;

import android.os.Build;
import android.util.Patterns;

import com.galsaza.app.WAApplication;

import java.text.Normalizer;

/** Small text checks and conversions. */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** True for null and for text of white space only. */
    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    public static boolean isNumeric(String s) {
        if (s == null || s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) return false;
        }
        return true;
    }

    public static boolean isValidEmail(String s) {
        return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    public static String orDefault(String s, String def) {
        return s == null ? def : s;
    }

    /** The text without accents and surrounding blanks, for sorting and matching. */
    public static String normalize(String s) {
        if (s == null) return "";
        return Normalizer.normalize(s.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** A version as shown to the user; "" when there is none. */
    public static String formatVersion(String version) {
        return version == null ? "" : version.trim();
    }

    /** The phone's model name. */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    /** The app's string resource with that id. */
    public static String getString(int resId) {
        return WAApplication.appInstance.getString(resId);
    }
}
