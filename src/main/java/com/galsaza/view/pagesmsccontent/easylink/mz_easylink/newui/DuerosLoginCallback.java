/*
 * Receives the result of the login started by requestAlexaLogin. Both outcomes first hide the wait
 * dialog that request showed; success hands the info to DuerosLoginResult on the main-thread
 * uiHandler, while failure only shows a toast and opens no ready screen.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.zalsabex.SkinResources;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.dueros.login.DuerosLoginManager;

class DuerosLoginCallback implements DuerosLoginManager.DuerosLoginCallback {
  final FragEasyLinkNewConnectNetwork network;
  final DeviceItem item;

  DuerosLoginCallback(FragEasyLinkNewConnectNetwork network, DeviceItem item) {
    this.network = network;
    this.item = item;
  }

  @Override
  public void onSuccess(DuerosLoginInfo info) {
    WAApplication.appInstance.showLoading(network.getActivity(), false, null);
    if (network.uiHandler == null) {
      // With no handler the result is dropped, after the dialog has already been hidden.
      return;
    }
    network.uiHandler.post(new DuerosLoginResult(this, info));
  }

  @Override
  public void onFailure(int errorCode, Exception error) {
    WAApplication.appInstance.showLoading(network.getActivity(), false, null);
    WAApplication.appInstance.showToast(network.getActivity(), true, SkinResources.getString("adddevice_Fail"));
  }
}
