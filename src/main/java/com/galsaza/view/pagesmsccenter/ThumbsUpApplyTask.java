/*
 * Runs on the main thread after a thumbs-up or neutral rating is accepted. It records the state on
 * the fragment, sets both button icons and saves the rating under ratingUri. A thumbs up shows a
 * toast, but unlike the thumbs-down path it does not skip the track.
 */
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
        // The state is stored before the icons change, so a later tap toggles against the accepted
        // value.
        ratingCallback.listener.fragment.ratingState = ratingCallback.newState;
        if (ratingCallback.newState.equals("thumbs_up")) {
            WAApplication.appInstance.showToast(ratingCallback.listener.fragment.getActivity(), true, SkinResources.getString("primemusic_We__ll_play_more_songs_like_this"));
            // A thumbs up lights only the up button and puts the down button back to normal. Each
            // button is null-checked on its own.
            if (ratingCallback.listener.fragment.primeThumbUp != null) {
                ratingCallback.listener.fragment.setButtonIcon(R.drawable.icon_thumb_up_pressed_muzo2_new, ratingCallback.listener.fragment.primeThumbUp);
            }

            if (ratingCallback.listener.fragment.primeThumbDown != null) {
                ratingCallback.listener.fragment.setButtonIcon(R.drawable.icon_thumb_down_normal_muzo2_new, ratingCallback.listener.fragment.primeThumbDown);
            }
        } else {

            // Neutral: both buttons go back to their normal icons.
            if (ratingCallback.listener.fragment.primeThumbUp != null) {
                ratingCallback.listener.fragment.setButtonIcon(R.drawable.icon_thumb_up_normal_muzo2_new, ratingCallback.listener.fragment.primeThumbUp);
            }

            if (ratingCallback.listener.fragment.primeThumbDown != null) {
                ratingCallback.listener.fragment.setButtonIcon(R.drawable.icon_thumb_down_normal_muzo2_new, ratingCallback.listener.fragment.primeThumbDown);
            }

        }
        // The save runs in both branches, after the icons are set.
        ratingCallback.listener.fragment.savePrimeRating(ratingCallback.listener.fragment.ratingUri, ratingCallback.newState);
    }

}
