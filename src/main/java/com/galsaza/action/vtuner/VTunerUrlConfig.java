package com.galsaza.action.vtuner;

/**
 * The vTuner service's addresses. The base address comes from the setting "vtuner.api.base"
 * (a system property). The genre and country directories are served whole; every other
 * directory is asked for with an item range.
 */
public class VTunerUrlConfig {

    public static String getServerUrl() {
        return System.getProperty("vtuner.api.base", "http://127.0.0.1:18311/");
    }

    /** Sign-on: answers the session key. */
    public static String getLoginUrl() {
        return getServerUrl() + "setupapp/asp/browsexml/loginXML.asp?token=0";
    }

    /** The top directory. */
    public static String getRootUrl() {
        return getServerUrl() + "setupapp/asp/browsexml/navXML.asp?gofile=";
    }

    /** The countries directory (served whole). */
    public static String getUnpagedListUrl() {
        return getServerUrl() + "setupapp/asp/browsexml/navXML.asp?gofile=location";
    }

    /** The genres directory (served whole). */
    public static String getUnpagedDirUrl() {
        return getServerUrl() + "setupapp/asp/browsexml/navXML.asp?gofile=genre";
    }

    public static String getSearchUrl() {
        return getServerUrl() + "setupapp/asp/browsexml/Search.asp?sSearchtype=2";
    }

    /** The session's favourite stations; with cmd=add / cmd=del and id it adds or removes one. */
    public static String getFavoritesUrl() {
        return getServerUrl() + "setupapp/asp/browsexml/FavXML.asp?empty=";
    }
}
