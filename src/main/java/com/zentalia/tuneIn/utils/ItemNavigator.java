package com.zentalia.tuneIn.utils;

/** Opens what a TuneIn item leads to, and keeps the signed-in account. */
public class ItemNavigator {

    /** Metadata from the speaker comes XML-escaped; gives the plain text or URL back. */
    public static String normalize(String text) {
        if (text == null) return null;
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
