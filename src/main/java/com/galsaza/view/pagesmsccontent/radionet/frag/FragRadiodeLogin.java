/*
 * Login screen for radio.net. The view is inflated and wired only once and then kept in rootView;
 * a later onCreateView returns that same tree with its listeners still bound. Skip stores
 * LoginStatus.SKIPPED and leaves at once. Log in first checks the input on the device, and only
 * then passes the e-mail and password to RadioNetPrefs.logIn, whose callback runs on the main
 * thread. An accepted account goes back; a refused one stays here with a toast so the user can try
 * again.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.util.RadioNetPrefs;

/**
 * radio.net's sign-in gate: log in with e-mail and password (the web API checks them; a
 * malformed e-mail or empty password is refused first), or skip. Either leaves the gate with the
 * state kept in RadioNetPrefs, so the main page doesn't show it again.
 */
public class FragRadiodeLogin extends FragTabRadioNetBase {

    /**
     * These are fields because the login listener reads their text when it is tapped, not when the
     * view is built.
     */
    public EditText emailInput;
    public EditText passwordInput;
    public Button loginButton;
    public Button skipButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a null rootView is inflated and wired; when rootView is already set, the existing
        // tree and its listeners are returned unchanged.
        if (rootView == null) {
            // Inflated with no parent, so the layout root's layout parameters are not resolved
            // against container.
            rootView = inflater.inflate(R.layout.frag_radionet_login, null);
            ((TextView) rootView.findViewById(R.id.vtitle)).setText(SkinResources.getString("radionet_Log_in"));
            emailInput = (EditText) rootView.findViewById(R.id.edit_email);
            passwordInput = (EditText) rootView.findViewById(R.id.edit_password);
            loginButton = (Button) rootView.findViewById(R.id.btn_submit);
            skipButton = (Button) rootView.findViewById(R.id.btn_skip);
            // Hints and button labels come from SkinResources keys, so the text follows the skin's
            // strings.
            emailInput.setHint(SkinResources.getString("radionet_Email"));
            passwordInput.setHint(SkinResources.getString("radionet_Password"));
            loginButton.setText(SkinResources.getString("radionet_Log_in"));
            skipButton.setText(SkinResources.getString("radionet_Skip"));
            rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentNavigator.goBack(getActivity());
                }
            });
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setLoginStatus writes the username along with the status, so skipping also
                    // replaces any stored username.
                    RadioNetPrefs.setLoginStatus(getActivity(), com.galsaza.view.pagesmsccontent.radionet.model.LoginStatus.SKIPPED, "");
                    FragmentNavigator.goBack(getActivity());
                }
            });
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The e-mail is trimmed so stray spaces don't fail the pattern; the password
                    // is taken as typed, so any spaces in it count.
                    String email = emailInput.getText().toString().trim();
                    String password = passwordInput.getText().toString();
                    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches() || password.length() == 0) {
                        WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("radionet_Please_enter_a_valid_email_and_password"));
                        return;
                    }
                    logIn(email, password);
                }
            });
        }
        return rootView;
    }

    /**
     * The check runs off the main thread inside RadioNetPrefs.logIn. On success, that call has
     * already stored LOGGED_IN, with the e-mail as username, before this callback runs.
     */
    private void logIn(final String email, String password) {
        RadioNetPrefs.logIn(getActivity(), email, password, new RadioNetPrefs.LoginCallback() {
            @Override
            public void onResult(boolean loggedIn) {
                if (!loggedIn) {
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("radionet_Wrong_email_or_password"));
                    return;
                }
                // The screen is left only on success; a wrong account keeps the fields filled for
                // another try.
                FragmentNavigator.goBack(getActivity());
            }
        });
    }
}
