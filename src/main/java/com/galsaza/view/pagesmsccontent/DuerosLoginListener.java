/*
 * Receives the DuerOS login check for one menu entry, and both outcomes hide the loading
 * indicator. On success, DuerosLoginRunnable is posted to the menu fragment's handler with the
 * login info. On failure the dueros_Fail toast is shown, and the code and exception are not used.
 */
package com.galsaza.view.pagesmsccontent;

import com.zalsabex.SkinResources;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.dueros.login.DuerosLoginManager;

class DuerosLoginListener implements DuerosLoginManager.DuerosLoginCallback {
    final FragMenuContentLT fragment;
    final int position;

    DuerosLoginListener(FragMenuContentLT fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override // com.galsaza.view.pagesmsccontent.dueros.login.DuerosLoginManager.DuerosLoginCallback
    public void onSuccess(DuerosLoginInfo loginInfo) {
        WAApplication.appInstance.showLoading(this.fragment.getActivity(), false, null);
        // Posting queues the page swap on the fragment's handler instead of running it inside this
        // callback.
        this.fragment.getHandler().post(new DuerosLoginRunnable(this, loginInfo));
    }

    @Override // com.galsaza.view.pagesmsccontent.dueros.login.DuerosLoginManager.DuerosLoginCallback
    public void onFailure(int code, Exception error) {
        WAApplication.appInstance.showLoading(this.fragment.getActivity(), false, null);
        WAApplication.appInstance.showToast(this.fragment.getActivity(), true, SkinResources.getString("dueros_Fail"));
    }
}
