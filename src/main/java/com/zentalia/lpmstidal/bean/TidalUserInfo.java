/*
 * Holds an access token and its type, plus a nested UserBean carrying the account's numeric id,
 * username and country code; every field has a getter only.
 */
package com.zentalia.lpmstidal.bean;

/** The signed-in Tidal account as the service's token answer gives it. */
public class TidalUserInfo {
    private String access_token;
    private String token_type;
    private UserBean user;

    public String getAccess_token() { return access_token; }
    public String getToken_type() { return token_type; }
    public UserBean getUser() { return user; }

    /**
     * The account itself; userId is a long and reads 0 when it was never set.
     */
    public static class UserBean {
        private long userId;
        private String username;
        private String countryCode;

        public long getUserId() { return userId; }
        public String getUsername() { return username; }
        public String getCountryCode() { return countryCode; }
    }
}
