package com.galsaza.view.pagesmsccenter;

import com.kit.media.callback.PlayListCallback;
import com.kit.utils.ThreadUtils;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

class ThumbsDownRatingCallback implements PlayListCallback {
    final ThumbsDownClickListener listener;
    final String newState;

    ThumbsDownRatingCallback(ThumbsDownClickListener listener, String newState) {
        this.listener = listener;
        this.newState = newState;
    }

    @Override
    public void onSuccess(LPPlayMusicList response) {
        ThreadUtils.runOnMainThread(new ThumbsDownApplyTask(this));
    }

    @Override
    public void onFailure(Exception e) {
    }

    @Override
    public void onResult(String s) {

    }

    @Override
    public void onStatus(int i) {

    }
}
