/*
 * After a failed user-info request, this runs on the fragment's handler. It syncs favorites with
 * both flags false and then refreshes the user info.
 */
package com.galsaza.view.pagesmsccenter;

class UserInfoErrorTask implements Runnable {

    final IHeartRadioUserInfoCallback callback;

    UserInfoErrorTask(IHeartRadioUserInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.syncFavorites(false, false);
        callback.fragment.refreshUserInfo(callback.refresh);
    }

}
