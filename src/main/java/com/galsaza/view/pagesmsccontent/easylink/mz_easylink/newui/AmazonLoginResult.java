/*
 * Turns the checked Alexa status into the ready screen on the main thread: "login" opens it logged
 * in, "not login" opens it logged out, and any other status opens nothing.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.model.amazon.AlexaAuthCode;

class AmazonLoginResult implements Runnable {
  final AmazonLoginCallback callback;
  final AlexaAuthCode authCode;

  AmazonLoginResult(AmazonLoginCallback callback, AlexaAuthCode authCode) {
    this.callback = callback;
    this.authCode = authCode;
  }

  @Override
  public void run() {
    if (authCode.status
        .equals("login")) {
      callback.network.showAlexaReadyInfo(callback.item, true);
    } else if (authCode.status
        .equals("not login")) {
      callback.network.showAlexaReadyInfo(callback.item, false);
    }
  }
}
