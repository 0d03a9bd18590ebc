package com.galsaza.view.iotaccountcontrol.autoenable;

/** The answer to enabling a skill for the account: errId 0 on success, and the account's id. */
public interface EnableSkillCallback {
    void onResult(int errId, String accountId);
}
