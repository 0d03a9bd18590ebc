package com.galsaza.view.pagesmsccontent.radionet.model;

/** The radio.net sign-in states kept in RadioNetPrefs. */
public class LoginStatus {
    public static final String LOGGED_IN = "logged_in";
    public static final String LOGGED_OUT = "logged_out";
    /** used without an account */
    public static final String ANONYMOUS = "anonymous";
    /** the sign-in page was skipped */
    public static final String SKIPPED = "skipped";
}
