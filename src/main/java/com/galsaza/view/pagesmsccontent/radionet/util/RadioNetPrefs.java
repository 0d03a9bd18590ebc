/*
 * Stores the radio.net sign-in status and username in the preferences file radionet, and sends the
 * login request. logIn posts to the web API on a new thread. It then switches back to the main
 * looper to save the result and call back, so callers may touch views in onResult.
 */
package com.galsaza.view.pagesmsccontent.radionet.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.view.pagesmsccontent.radionet.model.LoginStatus;

import java.util.HashMap;

/** The radio.net account as the app keeps it in preferences. */
public class RadioNetPrefs {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("radionet", Context.MODE_PRIVATE);
    }

    public static String getLoginStatus(Context context) {
        // With nothing stored, the account reads as LOGGED_OUT.
        return prefs(context).getString("login_status", LoginStatus.LOGGED_OUT);
    }

    public static HashMap<String, String> getUserInfo(Context context) {
        HashMap<String, String> map = new HashMap<>();
        // Only the username is kept; an account that never logged in gives an empty string.
        map.put("username", prefs(context).getString("username", ""));
        return map;
    }

    public interface LoginCallback {
        void onResult(boolean loggedIn);
    }

    public static void setLoginStatus(Context context, String status, String username) {
        // The status and username are always written together in one apply.
        prefs(context).edit().putString("login_status", status).putString("username", username).apply();
    }

    /** Checks the account at the web API; once it is accepted the account is kept as logged in. */
    public static void logIn(final Context context, final String email, final String password, final LoginCallback callback) {
        final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                java.net.HttpURLConnection c = null;
                try {
                    // The URL is RadioDataLoader.base() followed by the login path. The e-mail
                    // goes URL-encoded in the query string, and the password goes URL-encoded in
                    // the POST body as a form field.
                    c = (java.net.HttpURLConnection) new java.net.URL(
                            com.galsaza.view.pagesmsccontent.radionet.RadioDataLoader.base() + "login?email="
                                    + java.net.URLEncoder.encode(email, "UTF-8")).openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    try (java.io.OutputStream out = c.getOutputStream()) {
                        out.write(("password=" + java.net.URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
                    }
                    // Only HTTP 200 counts as accepted. Any other code, or any exception such as a
                    // network error, counts as a refusal.
                    ok = c.getResponseCode() == 200;
                    c.disconnect();
                } catch (Exception e) {
                    ok = false;
                } finally {
                    if (c != null) c.disconnect();
                }
                final boolean loggedIn = ok;
                // Posted to the main looper so the preference write and the callback run on the UI
                // thread.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The status is stored before the callback runs, so the caller already
                        // sees LOGGED_IN. A refusal leaves the stored status as it was.
                        if (loggedIn) setLoginStatus(context, LoginStatus.LOGGED_IN, email);
                        callback.onResult(loggedIn);
                    }
                });
            }
        }).start();
    }
}
