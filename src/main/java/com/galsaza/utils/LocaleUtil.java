package com.galsaza.utils;

import java.util.Locale;

/** What the phone's language asks of the screens. */
public class LocaleUtil {

    /** Chinese: the play views show the TuneIn label in place of a TuneIn station's artist. */
    public static boolean isChineseLocale() {
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    /** Whether the phone's language puts a space between sentences (Chinese, Japanese, Korean don't). */
    public static boolean needsSpace() {
        String lang = Locale.getDefault().getLanguage();
        return !lang.equals("zh") && !lang.equals("ja") && !lang.equals("ko");
    }
}
