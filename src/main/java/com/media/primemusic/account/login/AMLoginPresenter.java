/*
 * Builds the Amazon sign-in address from the setting amazon.auth.domain, with the client id and
 * redirect address taken from the view.
 */
package com.media.primemusic.account.login;

import android.app.Activity;

import com.zentalia.amazonmusic_library.view.account.contract.AMLoginView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** The address of Amazon's sign-in page for Amazon Music (setting amazon.auth.domain). */
public class AMLoginPresenter {
    private final AMLoginView view;

    public AMLoginPresenter(Activity activity, AMLoginView view) {
        this.view = view;
    }

    public String getLoginUrl() {
        try {
            // The setting must end in a slash, because "ap/oa" is appended directly. Each value is
            // form-encoded, so the space in the scope becomes '+'.
            return System.getProperty("amazon.auth.domain", "https://www.amazon.com/") + "ap/oa?client_id="
                    + URLEncoder.encode(view.getClientId(), "UTF-8") + "&scope=" + URLEncoder.encode("profile amazon_music:access", "UTF-8")
                    + "&response_type=code&redirect_uri=" + URLEncoder.encode(view.getRedirectUrl(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
    }
}
