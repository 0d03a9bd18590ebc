/*
 * Handles taps on the thumbs-up button. With a current device, it submits thumbs_up, or neutral if
 * thumbs_up is already the state, along with the playback position. The screen changes only when
 * ThumbsUpRatingCallback reports success.
 */
package com.galsaza.view.pagesmsccenter;

import android.view.View;

import com.galsaza.action.primerating.PrimeRatingApi;
import com.galsaza.model.DeviceInfoExt;

class ThumbsUpClickListener implements android.view.View.OnClickListener {
    final NewPlayControlFragment fragment;

    ThumbsUpClickListener(NewPlayControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        DeviceInfoExt deviceExt = fragment.getCurrentDeviceInfo();
        if (deviceExt == null) {
            return;
        }
        // Clicking again on an active thumbs up resets the rating
        String newState = "thumbs_up";
        if (fragment.ratingState.equals("thumbs_up")) {
            newState = "neutral";
        }
        // The position is multiplied by 1000 and sent as a string, so a tick time of 7 is sent as
        // "7000".
        PrimeRatingApi.submitRating(fragment.getActivity(), newState, fragment.ratingUri, "" + deviceExt.getDlnaTickTime() * 1000L, new ThumbsUpRatingCallback(this, newState));
    }

}
