package com.galsaza.view.pagesmsccenter;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;

class ThumbsUpApplyTask implements Runnable {
    final ThumbsUpRatingCallback ratingCallback;

    ThumbsUpApplyTask(ThumbsUpRatingCallback ratingCallback) {
        this.ratingCallback = ratingCallback;
    }

    @Override
    public void run() {
        ratingCallback.listener.fragment.ratingState = ratingCallback.newState;
        if (ratingCallback.newState.equals("thumbs_up")) {
            WAApplication.appInstance.showToast(ratingCallback.listener.fragment.getHostActivity(), true, SkinResources.getString("primemusic_We__ll_play_more_songs_like_this"));
            if (ratingCallback.listener.fragment.thumbUpView != null) {
                ratingCallback.listener.fragment.setThumbIcon(R.drawable.icon_thumb_up_pressed_muzo2_new, ratingCallback.listener.fragment.thumbUpView);
            }

            if (ratingCallback.listener.fragment.thumbDownView != null) {
                ratingCallback.listener.fragment.setThumbIcon(R.drawable.icon_thumb_down_normal_muzo2_new, ratingCallback.listener.fragment.thumbDownView);
            }
        } else {

            if (ratingCallback.listener.fragment.thumbUpView != null) {
                ratingCallback.listener.fragment.setThumbIcon(R.drawable.icon_thumb_up_normal_muzo2_new, ratingCallback.listener.fragment.thumbUpView);
            }

            if (ratingCallback.listener.fragment.thumbDownView != null) {
                ratingCallback.listener.fragment.setThumbIcon(R.drawable.icon_thumb_down_normal_muzo2_new, ratingCallback.listener.fragment.thumbDownView);
            }

        }
        ratingCallback.listener.fragment.updateRating(ratingCallback.listener.fragment.currentTrack, ratingCallback.newState);
    }

}
