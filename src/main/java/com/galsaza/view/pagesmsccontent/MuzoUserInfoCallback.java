/*
 * Reacts to a user-info lookup for one menu entry. Every outcome first hides the loading view. On
 * success or when no user is signed in, it posts a task to the menu's handler to open a page,
 * passing itself so the task can read the menu and position. Errors are only logged.
 */
package com.galsaza.view.pagesmsccontent;

import com.lpms.common.callback.LpmsCallback;
import com.galsaza.action.log.LogHelper;
import com.galsaza.model.MenuSlideItem;

class MuzoUserInfoCallback implements LpmsCallback {

    final FragMenuContentLT menu;
    final int position;
    final MenuSlideItem item;
    /** The sign-in page the lookup answered with, for the login task. */
    String loginUrl;

    MuzoUserInfoCallback(FragMenuContentLT menu, int position, MenuSlideItem item) {
        this.menu = menu;
        this.position = position;
        this.item = item;
    }
    @Override
    public void onLoginRequired(String response) {
        loginUrl = response;
        menu.dismissLoadingView();
        menu.getHandler().post(new OpenTidalLoginTask(this));
    }

    @Override
    public void onSuccess(String response) {
        menu.dismissLoadingView();
        menu.getHandler().post(new OpenTidalIndexTask(this));
    }

    @Override
    public void onFailed(Exception exception) {
        exception.printStackTrace();
        LogHelper.ActionLogger.e("MUZO-UI", "get user info error = " + exception.getMessage());
        menu.dismissLoadingView();
    }
}
