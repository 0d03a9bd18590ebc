/*
 * After a failed request, this calls syncFavorites with both flags false, then refreshUserInfo
 * with the original refresh flag.
 */
package com.galsaza.view.pagesmsccenter;

class UserInfoFailureTask implements Runnable {
    final UserInfoCallback callback;

    UserInfoFailureTask(UserInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.syncFavorites(false, false);
        callback.fragment.refreshUserInfo(callback.refresh);
    }

}
