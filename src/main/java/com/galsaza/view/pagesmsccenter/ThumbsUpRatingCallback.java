/*
 * Receives the result of a thumbs-up submission and, only on success, posts ThumbsUpApplyTask to
 * the main thread. Errors, results and status codes are ignored, so a failed request leaves the
 * buttons and ratingState unchanged.
 */
package com.galsaza.view.pagesmsccenter;

import com.galsaza.action.primerating.PrimeRatingApi;
import com.kit.utils.ThreadUtils;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

class ThumbsUpRatingCallback implements PrimeRatingApi.PrimeRatingCallback {
    final ThumbsUpClickListener listener;
    final String newState;

    ThumbsUpRatingCallback(ThumbsUpClickListener listener, String newState) {
        this.listener = listener;
        this.newState = newState;
    }

    @Override
    public void onSuccess() {
        ThreadUtils.runOnMainThread(new ThumbsUpApplyTask(this));
    }

    @Override
    public void onError(Exception e) {
    }

    public void onResult(String s) {

    }

    public void onStatus(int i) {

    }
}
