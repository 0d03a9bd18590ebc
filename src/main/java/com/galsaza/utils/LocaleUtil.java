package com.galsaza.utils;

import java.util.Locale;

/** What the phone's language asks of the screens. */
public class LocaleUtil {

    /** Chinese: the play views show the TuneIn label in place of a TuneIn station's artist. */
    public static boolean isChineseLocale() {
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    /** The phone's language, as web pages take it ("en"). */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /** The phone's language and region ("en_US"). */
    public static String getLocaleCode() {
        return Locale.getDefault().toString();
    }

    public static boolean isKorean() {
        return Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage());
    }

    /** The language the vendor's main web site is written in. */
    public static boolean isBaseSiteLanguage() {
        return Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());
    }

    /** A region the vendor's main web site serves. */
    public static boolean isBaseSiteRegion() {
        return Locale.US.getCountry().equals(Locale.getDefault().getCountry());
    }

    /** Whether the phone's language puts a space between sentences (Chinese, Japanese, Korean don't). */
    public static boolean needsSpace() {
        String lang = Locale.getDefault().getLanguage();
        return !lang.equals("zh") && !lang.equals("ja") && !lang.equals("ko");
    }
}
