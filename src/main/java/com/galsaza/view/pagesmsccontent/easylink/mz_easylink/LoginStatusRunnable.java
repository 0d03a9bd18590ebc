/*
 * Runs on the fragment's handler after a successful login check and opens the Alexa ready page,
 * with the logged-in flag taken from the returned status.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import com.galsaza.model.amazon.AlexaAuthCode;

class LoginStatusRunnable implements Runnable
{
    final AlexaAuthCode authCode;
    final AlexaLoginCallback callback;
    LoginStatusRunnable(AlexaLoginCallback callback, AlexaAuthCode authCode)
    {
        this.callback = callback;
        this.authCode = authCode;
    }

    @Override
    public void run()
    {
        // A status other than "login" or "not login" opens no page.
        if (authCode.status.equals("login"))
        {
            callback.fragment.showAlexaReadyPage(callback.deviceItem, true);
        }
        else if (authCode.status.equals("not login"))
        {
            callback.fragment.showAlexaReadyPage(callback.deviceItem, false);
        }
    }
}
