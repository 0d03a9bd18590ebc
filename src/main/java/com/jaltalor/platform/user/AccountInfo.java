package com.jaltalor.platform.user;

/** The signed-in account as the paid calls need it. */
public class AccountInfo {
    public String uid;
    public String token;
    public String nickname;

    public AccountInfo(String uid, String token, String nickname) {
        this.uid = uid;
        this.token = token;
        this.nickname = nickname;
    }
}
