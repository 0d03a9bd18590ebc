/*
 * Opens the Dueros ready screen on the main thread: msg "login" marks it logged in, while "not
 * login" or any other msg leaves bLogin false, so the screen opens in every case.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;

class DuerosLoginResult implements Runnable {
  final DuerosLoginCallback callback;
  final DuerosLoginInfo info;

  DuerosLoginResult(DuerosLoginCallback callback, DuerosLoginInfo info) {
    this.callback = callback;
    this.info = info;
  }

  @Override
  public void run() {
    boolean bLogin = false;
    if (info.msg.equals("login")) {
      bLogin = true;
    } else if (info.msg.equals("not login")) {
      bLogin = false;
    }
    callback.network.startDuerosLogin(callback.item, bLogin);
  }
}
