/*
 * A plain holder for a source's sign-in: the source, the user's id and name, and the token. Fields
 * are set and read one by one, with no checks, and each stays null until it is set.
 */
package com.zentalia.lpmdpkit.bean;

/** The account a music source is signed in with. */
public class LPAccount {
    private String source;
    private String userId;
    private String userName;
    private String token;

    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
