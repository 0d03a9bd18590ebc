package com.galsaza.view.pagesmsccontent;

import com.galsaza.app.WAApplication;
import com.kit.source.callback.LoginStateCallback;
import com.zalsabex.SkinResources;
import com.zentalia.tuneIn.utils.ItemNavigator;
import com.zentalia.tuneIn.view.page.FragTuneInIndex;

/**
 * The speaker's TuneIn account for the speaker-layout menu: signed in or not, TuneIn's home page
 * opens in R.id.vfrag (it offers the sign-in itself); with no one signed in on the speaker, the
 * account the phone kept for it (by the speaker's uuid) is dropped first. A failure shows a toast.
 */
class TuneInLoginCallback implements LoginStateCallback {
    final FragMenuContentAudioproLT owner;
    final String uuid;

    TuneInLoginCallback(FragMenuContentAudioproLT owner, String uuid) {
        this.owner = owner;
        this.uuid = uuid;
    }

    @Override
    public void onError(Exception error) {
        WAApplication.appInstance.showLoading(owner.getActivity(), false, null);
        WAApplication.appInstance.showToast(owner.getActivity(), true, SkinResources.getString("newtuneIn_Fail"));
    }

    @Override
    public void onLoginRequired(String url) {
        WAApplication.appInstance.showLoading(owner.getActivity(), false, null);
        owner.handler.post(() -> {
            ItemNavigator.saveAccount(owner.getActivity(), uuid, null);
            openIndex();
        });
    }

    @Override
    public void onSuccess(String method) {
        WAApplication.appInstance.showLoading(owner.getActivity(), false, null);
        owner.handler.post(this::openIndex);
    }

    private void openIndex() {
        if (owner.getFragmentActivity() == null) return;
        owner.handler.postDelayed(owner.hideLoadingTask, 0);
        FragmentNavigator.reset();
        FragmentNavigator.popAll(owner.getActivity());
        FragmentNavigator.clearAll(owner.getActivity());
        owner.hideLoading();
        FragTuneInIndex.show(owner);
        owner.setLoadingVisible(true);
    }
}
