/*
 * Receives the result of a thumbs-down submission and, only on success, hands ThumbsDownApplyTask
 * to the main thread. Errors, results and status codes are ignored, so a failed request leaves the
 * buttons and ratingState unchanged.
 */
package com.galsaza.view.pagesmsccenter;

import com.galsaza.action.primerating.PrimeRatingApi;
import com.kit.utils.ThreadUtils;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

class ThumbsDownRatingCallback implements PrimeRatingApi.PrimeRatingCallback {
    final ThumbsDownClickListener listener;
    final String newState;

    ThumbsDownRatingCallback(ThumbsDownClickListener listener, String newState) {
        this.listener = listener;
        this.newState = newState;
    }

    @Override
    public void onSuccess() {
        ThreadUtils.runOnMainThread(new ThumbsDownApplyTask(this));
    }

    @Override
    public void onError(Exception e) {
    }

    public void onResult(String s) {

    }

    public void onStatus(int i) {

    }
}
