/*
 * Runs on the main thread after a thumbs-down or neutral rating is accepted. It stores the new
 * state on the fragment, sets both button icons and saves the rating under the fragment's
 * ratingUri. A thumbs down also shows a toast and skips to the next track through the play
 * controller.
 */
package com.galsaza.view.pagesmsccenter;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceService;

class ThumbsDownApplyTask implements Runnable {
    final ThumbsDownRatingCallback ratingCallback;

    ThumbsDownApplyTask(ThumbsDownRatingCallback ratingCallback) {
        this.ratingCallback = ratingCallback;
    }

    @Override
    public void run() {
        // The state is stored first, so the next tap on either button compares against the
        // accepted value. This path stores only "thumbs_down" or "neutral".
        ratingCallback.listener.fragment.ratingState = ratingCallback.newState;
        // Any other value, here only "neutral", goes to the else branch, which clears both
        // buttons.
        if (ratingCallback.newState.equals("thumbs_down")) {
            WAApplication.appInstance.showToast(ratingCallback.listener.fragment.getActivity(), true, SkinResources.getString("primemusic_We_won__t_play_that_song_again_on_this_station"));
            // Each button may be null, so each is checked on its own. A thumbs down excludes a
            // thumbs up, so the up button gets its normal icon.
            if (ratingCallback.listener.fragment.primeThumbUp != null) {
                ratingCallback.listener.fragment.setButtonIcon(R.drawable.icon_thumb_up_normal_muzo2_new, ratingCallback.listener.fragment.primeThumbUp);
            }

            if (ratingCallback.listener.fragment.primeThumbDown != null) {
                ratingCallback.listener.fragment.setButtonIcon(R.drawable.icon_thumb_down_pressed_muzo2_new, ratingCallback.listener.fragment.primeThumbDown);
            }
            // A disliked track is skipped right away
            DeviceService pl = WAApplication.appInstance.getPlayController();
            if (pl != null) {
                pl.next();
            }

        } else {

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
