/*
 * Runs on the fragment's handler after a failed Alexa login check. It opens the Alexa ready page
 * as not logged in, shows a failure toast, and then dismisses the loading indicator that
 * checkAlexaLogin showed.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import com.zalsabex.SkinResources;
import com.galsaza.app.WAApplication;

class LoginFailedRunnable implements Runnable
{
    final AlexaLoginCallback callback;
    LoginFailedRunnable(AlexaLoginCallback callback)
    {
        this.callback = callback;
    }
    @Override
    public void run()
    {
        callback.fragment.showAlexaReadyPage(callback.deviceItem, false);
        WAApplication.appInstance.showToast(callback.fragment.getActivity(), true, SkinResources.getString("adddevice_Fail"));
        WAApplication.appInstance.showLoading(callback.fragment.getActivity(), false, null);
    }
}
