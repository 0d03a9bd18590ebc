/*
 * Handles taps on the thumbs-down button. It picks the next rating and submits it with the current
 * playback position. Nothing on screen changes until ThumbsDownRatingCallback reports success.
 */
package com.galsaza.view.pagesmsccenter;

import android.view.View;

import com.galsaza.action.primerating.PrimeRatingApi;
import com.galsaza.model.DeviceInfoExt;

class ThumbsDownClickListener implements android.view.View.OnClickListener {
    final NewPlayControlFragment fragment;

    ThumbsDownClickListener(NewPlayControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        DeviceInfoExt deviceExt = fragment.getCurrentDeviceInfo();
        if (deviceExt != null) {
            // Clicking again on an active thumbs down resets the rating
            String newState = "thumbs_down";
            if (fragment.ratingState.equals("thumbs_down")) {
                newState = "neutral";
            }
            // The tick time is multiplied by 1000 and sent as a string, so 42 becomes "42000".
            // newState goes with the callback so that the success path applies the same value.
            PrimeRatingApi.submitRating(fragment.getActivity(), newState, fragment.ratingUri, "" + deviceExt.getDlnaTickTime() * 1000L, new ThumbsDownRatingCallback(this, newState));

        }
    }
}
