/*
 * Runs on the main thread after a failed Alexa status check: it still opens the Alexa ready
 * screen, marked not logged in, then shows the failure toast.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.zalsabex.SkinResources;
import com.galsaza.app.WAApplication;

class AmazonLoginFailed implements Runnable {
  final AmazonLoginCallback callback;

  AmazonLoginFailed(AmazonLoginCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.network.showAlexaReadyInfo(callback.item, false);
    WAApplication.appInstance.showToast(callback.network.getActivity(), true, SkinResources.getString("adddevice_Fail"));
  }
}
