package com.galsaza.action.pandora;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/**
 * The Pandora account of this session (Name, Pwd and proxy once a sign-in succeeded) and the
 * last account signed in with, kept on the phone to fill the form next time.
 */
public class PandoraLoginSessions {

    public static String Name = "";
    public static String Pwd = "";
    private static String proxy = "";

    public static boolean isLoginOK() {
        return Name != null && Name.length() > 0;
    }

    /** Takes the account as this session's and keeps it for the next sign-in. */
    public static void saveLoginInfo(String name, String password, String httpProxy) {
        Name = name == null ? "" : name;
        Pwd = password == null ? "" : password;
        proxy = httpProxy == null ? "" : httpProxy;
        prefs().edit().putString("login", Name + "\n" + Pwd + "\n" + proxy).apply();
    }

    /** Ends this session's account (the speaker has none signed in); the kept one stays for the form. */
    public static void logout() {
        Name = "";
        Pwd = "";
        proxy = "";
    }

    /** The kept account: e-mail, password and proxy ("host:port", may be ""); empty when none. */
    public static String[] getLoginInfo() {
        String saved = prefs().getString("login", "");
        return saved.length() == 0 ? new String[0] : saved.split("\n", -1);
    }

    /** This session's proxy as host and port (both empty without one: the login page reads both). */
    public static String[] getLoginProxyInfo() {
        String[] hostPort = getLoginProxyInfo(proxy);
        return hostPort.length == 2 ? hostPort : new String[]{"", ""};
    }

    /** A "host:port" proxy as host and port; empty when it has no port. */
    public static String[] getLoginProxyInfo(String hostPort) {
        int i = hostPort == null ? -1 : hostPort.lastIndexOf(':');
        if (i < 0) return new String[0];
        return new String[]{hostPort.substring(0, i), hostPort.substring(i + 1)};
    }

    private static SharedPreferences prefs() {
        return WAApplication.appInstance.getSharedPreferences("pandora_login", Context.MODE_PRIVATE);
    }
}
