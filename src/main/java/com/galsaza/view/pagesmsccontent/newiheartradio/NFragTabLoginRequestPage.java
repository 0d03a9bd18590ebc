/*
 * Shows the iHeartRadio log-in form, checks the e-mail and password on the phone, then signs the
 * current speaker in with them. The form is built once and reused; submit is the step a subclass
 * overrides, while logIn stays the shared sign-in path. A reply whose msg is "Auto_Define" counts
 * as signed in. On that reply the account is saved against the speaker's uuid and the signed-in
 * page replaces this one in the same container. Any other reply shows a wrong-credentials toast. A
 * failed request shows a failure toast.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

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
import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.action.iheartradio.IHeartRadioActionManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;

/**
 * iHeartRadio log-in page: e-mail and password. The speaker signs in with them (it keeps the
 * account); once it reports the account, the signed-in page replaces this one. A malformed
 * e-mail or an empty password is refused before anything is sent.
 */
public class NFragTabLoginRequestPage extends IHeartRadioBase {

    protected Button backButton;
    protected TextView titleView;
    protected EditText emailInput;
    protected EditText passwordInput;
    protected Button submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once, so returning to the page keeps the typed text and the
        // listeners are not bound twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_niheartradio_account_form, null);
            initViews();
            bindListeners();
            initPageView(rootView);
        }
        return rootView;
    }

    @Override
    public void initViews() {
        // These fields are protected so the sign-up subclass can relabel the title and button
        // after calling this method.
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        rootView.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        emailInput = (EditText) rootView.findViewById(R.id.edit_email);
        passwordInput = (EditText) rootView.findViewById(R.id.edit_password);
        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
        emailInput.setHint(SkinResources.getString("iheartradio_Email"));
        passwordInput.setHint(SkinResources.getString("iheartradio_Password"));
        titleView.setText(SkinResources.getString("iheartradio_Log_In"));
        submitButton.setText(SkinResources.getString("iheartradio_Log_In"));
    }

    @Override
    public void bindListeners() {
        bindBackButton(backButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailInput.getText().toString().trim();
                String password = passwordInput.getText().toString();
                // Both checks run before any request, so a bad form never shows the loading
                // indicator.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches() || password.length() == 0) {
                    WAApplication.appInstance.showToast(getActivity(), true,
                            SkinResources.getString("iheartradio_Please_enter_a_valid_email_and_password"));
                    return;
                }
                submit(email, password);
            }
        });
    }

    /**
     * Subclasses override this step to do work first, such as creating the account, and then call
     * logIn.
     */
    protected void submit(String email, String password) {
        logIn(email, password);
    }

    /** Signs the current speaker in with the account. */
    protected void logIn(String email, String password) {
        // The speaker is captured before the request, so the account is saved under this speaker's
        // uuid even if the current device changes during the wait.
        final DeviceItem device = WAApplication.appInstance.currentDevice;
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("iheartradio_Loading____"));
        IHeartRadioActionManager.getInstance().login(device, email, password, new IHeartRadioActionManager.IHeartRadioUserInfoCallback() {
            @Override
            public void onSuccess(NIHeartRadioGetUserInfoItem item) {
                // The loading indicator is hidden first on both outcomes.
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                // Any msg other than "Auto_Define" is treated as refused credentials, and nothing
                // is saved.
                if (!"Auto_Define".equals(item.msg)) {
                    WAApplication.appInstance.showToast(getActivity(), true,
                            SkinResources.getString("iheartradio_Wrong_email_or_password"));
                    return;
                }
                IHeartRadioAccountManager.getInstance().saveUserInfo(item, device.uuid);
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("iheartradio_Login_successful"));
                // The page swap is posted to the handler instead of being done inside the
                // callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NFragPrivateMainContent signedIn = new NFragPrivateMainContent();
                        // The signed-in page gets the same item info, so it opens its own pages in
                        // the same container.
                        signedIn.setItemInfo(itemInfo);
                        FragmentNavigator.replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), signedIn, false);
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("iheartradio_Fail"));
            }
        });
    }
}
