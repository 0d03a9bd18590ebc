package com.galsaza.action.qobuz;

/** The app's id at the Qobuz API, from the setting qobuz.app.id. */
public class ApiConstants {
    public static final String APP_ID = System.getProperty("qobuz.app.id", "0");
}
