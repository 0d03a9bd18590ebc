package com.zentalia.tuneIn.util;

/**
 * The newer TuneIn service's addresses. The base address comes from the setting
 * "tunein.api.base" (a system property), read at each call.
 */
public class UrlConfig {
    public static String BUY_URL = base() + "premium";

    public static String base() {
        return System.getProperty("tunein.api.base", "http://127.0.0.1:18301/");
    }

    /** The sign-in page; it redirects to a URL with "code=" once the user signs in. */
    public static String getLoginUrl(String loginType, String param) {
        return base() + "login?type=" + loginType + (param == null ? "" : "&" + param);
    }
}
