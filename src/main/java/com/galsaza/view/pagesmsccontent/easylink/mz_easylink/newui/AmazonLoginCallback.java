/*
 * Receives the Alexa login-status check started by startAmazonLogin and moves both outcomes onto
 * the fragment's main-thread uiHandler, wrapping them in AmazonLoginResult or AmazonLoginFailed,
 * which read network and item back from this callback.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.action.alexa.AlexaAccountService;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaAuthCode;

class AmazonLoginCallback implements AlexaAccountService.AlexaAccountCallback {
  final FragEasyLinkNewConnectNetwork network;
  final DeviceItem item;
  AmazonLoginCallback(FragEasyLinkNewConnectNetwork network, DeviceItem device) {
    this.network = network;
    this.item = device;
  }

  @Override
  public void onSuccess(AlexaAuthCode authCode) {
    if (network.uiHandler == null) {
      return;
    }
    network.uiHandler.post(new AmazonLoginResult(this, authCode));
  }

  @Override
  public void onFailed(int errorCode, Exception error) {
    network.uiHandler.post(new AmazonLoginFailed(this));
  }
}
