/*
 * Receives the result of the Alexa login-status check that FragEasyConnSuccess starts, and moves
 * it onto that fragment's handler. On success it first dismisses the loading indicator, then posts
 * a LoginStatusRunnable; on failure it posts a LoginFailedRunnable.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import com.galsaza.action.alexa.AlexaAccountService;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaAuthCode;

class AlexaLoginCallback implements AlexaAccountService.AlexaAccountCallback
{
    final DeviceItem deviceItem;
    final FragEasyConnSuccess fragment;
    AlexaLoginCallback(FragEasyConnSuccess fragment, DeviceItem deviceItem)
    {
        this.fragment = fragment;
        this.deviceItem = deviceItem;
    }

    @Override
    public void onSuccess(AlexaAuthCode authCode)
    {
        WAApplication.appInstance.showLoading(fragment.getActivity(), false, null);
        if (fragment.handler == null) return;
        fragment.handler.post(new LoginStatusRunnable(this, authCode));
    }

    @Override
    public void onFailed(int errorCode, Exception e)
    {
        // On failure the loading indicator stays up here; LoginFailedRunnable dismisses it once it
        // has shown the ready page.
        fragment.handler.post(new LoginFailedRunnable(this));
    }
}
