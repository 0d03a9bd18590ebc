package com.galsaza.view.pagesmsccontent.newiheartradio;

import com.zalsabex.SkinResources;
import com.galsaza.action.iheartradio.api.IHeartRadioApi;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.callback.ResultCallback;

/**
 * iHeartRadio sign-up page: the same form as log-in. The account is made at the web API (an
 * e-mail already taken is refused), then the speaker signs in with it.
 */
public class NFragTabSignUp extends NFragTabLoginRequestPage {

    @Override
    public void initViews() {
        super.initViews();
        titleView.setText(SkinResources.getString("iheartradio_Sign_Up"));
        submitButton.setText(SkinResources.getString("iheartradio_Sign_Up"));
    }

    @Override
    protected void submit(final String email, final String password) {
        IHeartRadioApi.createAccount(email, password, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                logIn(email, password);
            }

            @Override
            public void onFailure(Exception e) {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("iheartradio_Sign_up_failed"));
            }
        });
    }
}
