package com.galsaza.action.tune.model;

/**
 * Addresses of the TuneIn directory service. The base address comes from the setting
 * "tunein.api.base" (a system property); the partner ID from "tunein.partner.id".
 */
public class TuneInConstants {
    public static final String BASE_URL = System.getProperty("tunein.api.base", "http://127.0.0.1:18301/");
    public static final String PARTNER_ID = System.getProperty("tunein.partner.id", "galsaza");
    public static final String rootUrl = BASE_URL + "Browse.ashx?render=json&partnerId=" + PARTNER_ID;
    public static final String SEARCH_URL = BASE_URL + "Search.ashx?render=json&query=";
}
