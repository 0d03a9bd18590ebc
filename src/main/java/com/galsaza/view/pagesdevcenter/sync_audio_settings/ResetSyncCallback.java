package com.galsaza.view.pagesdevcenter.sync_audio_settings;

import androidx.fragment.app.Fragment;

import com.galsaza.app.WAApplication;
import com.galsaza.utils.callback.ResultCallback;
import com.zalsabex.SkinResources;

/** The answer to resetting the sync delay to 0 from the sync page: a failure is shown as a toast. */
class ResetSyncCallback extends ResultCallback {
    private final Fragment fragment;

    ResetSyncCallback(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
        WAApplication.appInstance.showToast(fragment.getActivity(), true, SkinResources.getString("adddevice_Setup_failed"));
    }
}
