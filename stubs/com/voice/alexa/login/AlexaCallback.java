/*
 * Replacement for the vendor's Alexa login module (not served by any registry): the answer to
 * AlexaLoginManager's questions about a speaker's Alexa sign-in.
 */
package com.voice.alexa.login;

import com.galsaza.model.amazon.AlexaProfileInfo;

public interface AlexaCallback {
    /** the speaker is signed out and has its Alexa profile: the sign-in can start */
    void onProfileReceived(AlexaProfileInfo info);

    /** the speaker is signed out and gave no profile */
    void onNotLoggedIn();

    /** the speaker is signed in to Alexa (never the answer to a logout) */
    default void onLoggedIn() {
    }

    void onError(Exception e);

    /** after a logout's answer */
    default void onFinish() {
    }
}
