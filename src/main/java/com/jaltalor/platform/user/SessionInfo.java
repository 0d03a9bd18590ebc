/*
 * Holds, for the process, the signed-in AccountInfo and a map of cookie values behind one shared
 * instance. getToken reads the token through that instance and gives null when no user is set; the
 * cookie map keeps insertion order, so getCookieString joins pairs in the order they were first
 * put.
 */
package com.jaltalor.platform.user;

import java.util.LinkedHashMap;
import java.util.Map;

/** The signed-in user of this process and the cookies of the sign-in. */
public class SessionInfo {
    private static final SessionInfo INSTANCE = new SessionInfo();
    /**
     * Null until setUser is called; setUser(null) makes getToken return null again.
     */
    private AccountInfo user;
    private final Cookies cookies = new Cookies();

    public static SessionInfo getInstance() {
        return INSTANCE;
    }

    public AccountInfo getUser() {
        return user;
    }

    public void setUser(AccountInfo user) {
        this.user = user;
    }

    public Cookies getCookies() {
        return cookies;
    }

    public static String getToken() {
        return INSTANCE.user == null ? null : INSTANCE.user.token;
    }

    public static class Cookies {
        private final Map<String, String> values = new LinkedHashMap<>();

        public void put(String name, String value) {
            values.put(name, value);
        }

        /**
         * Pairs are joined by "&" in put order: a=1 then b=2 gives a=1&b=2; putting a name again
         * replaces its value in its old place; no entries gives an empty string.
         */
        public String getCookieString() {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (sb.length() > 0) sb.append("&");
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
            return sb.toString();
        }
    }
}
