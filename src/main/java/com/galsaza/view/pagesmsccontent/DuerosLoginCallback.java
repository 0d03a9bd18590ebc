/*
 * Receives the result of a login-status query for one menu entry. A failure hides the loading view
 * and shows a skinned failure toast. Returned login info is handed, together with the position, to
 * a task posted on the menu's handler.
 */
package com.galsaza.view.pagesmsccontent;

import com.zalsabex.SkinResources;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.dueros.login.DuerosLoginManager;

class DuerosLoginCallback implements DuerosLoginManager.DuerosLoginCallback {

    final FragMenuContentLT menu;
    final int position;

    DuerosLoginCallback(FragMenuContentLT menu, int position) {
        this.menu = menu;
        this.position = position;
    }


    @Override
    public void onFailure(int i, Exception exception) {
        menu.dismissLoadingView();
        WAApplication.appInstance.showToast(menu.getFragmentActivity(), true, SkinResources.getString("dueros_Fail"));
    }

    @Override
    public void onSuccess(DuerosLoginInfo loginInfo) {
        menu.dismissLoadingView();
        menu.getHandler().post(new DuerosReadyTask(this, loginInfo));
    }
}
