package com.galsaza.view.pagesmsccenter;

import android.view.View;

import com.kit.media.MediaManager;
import com.galsaza.model.DeviceInfoExt;

class ThumbsUpClickListener implements android.view.View.OnClickListener {
    final NewPlayControlFragment fragment;

    ThumbsUpClickListener(NewPlayControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        DeviceInfoExt deviceExt = fragment.getDeviceInfoExt();
        if (deviceExt == null) {
            return;
        }
        // Clicking again on an active thumbs up resets the rating
        String newState = "thumbs_up";
        if (fragment.ratingState.equals("thumbs_up")) {
            newState = "neutral";
        }
        MediaManager.getInstance().rateTrack(fragment.currentTrack, newState, "" + deviceExt.getDlnaTickTime() * 1000L, new ThumbsUpRatingCallback(this, newState));
    }

}
