package com.galsaza.view.pagesmsccontent.qobuz;

import com.galsaza.service.PlayService;
import com.galsaza.service.callback.ServiceCallback;

import java.util.Map;

/**
 * Second step for a track already in the queue. The add runs only after removeQueueTracks succeeds, and a
 * failure is reported through the base handler.
 */
class AddTrackFallbackCallback implements ServiceCallback {
    final PlayNextCallback  playNext;

    AddTrackFallbackCallback(PlayNextCallback playNext) {
        super();
        this.playNext = playNext;
    }

    @Override
    public void onFailure(Throwable error) {
        this.playNext.base.handler.post(new FallbackFailedTask(this));
    }

    @Override
    public void onSuccess(Map data) {
        PlayService.addTrack(this.playNext.base.sourceItem, this.playNext.info, 1, new FallbackAddCallback(this));
    }
}
