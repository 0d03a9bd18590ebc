package com.galsaza.view.pagesmsccontent.qobuz;

import com.galsaza.model.AlbumInfo;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlayService;

import java.util.Iterator;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

/**
 * Continues "play next" once the device queue is fetched. A track not in the queue is added
 * directly. One already queued goes through removeQueueTracks first.
 */
class PlayNextCallback implements DeviceService.QueueCallback {
    final FragQobuzBase base;
    final AlbumInfo  info;

    PlayNextCallback(FragQobuzBase base, AlbumInfo info) {
        super();
        this.base = base;
        this.info = info;
    }

    @Override
    public void onFailure(Throwable error) {
        this.base.handler.post(new AddFailedTask(this));
    }

    @Override
    public void onSuccess(SourceCurrentQueueItem queue) {
        // trackQueue is rebuilt from the device queue on every load.
        if(this.base.trackQueue != null) {
            this.base.trackQueue.clear();
        }

        boolean found = false;
        int index;
        for(index = 0; index < queue.tracksList.size(); ++index) {
            AlbumInfo track = queue.tracksList.get(index);
            this.base.trackQueue.add(track);
        }

        if(this.base.trackQueue == null) {
            return;
        }

        if(this.base.trackQueue.size() <= 0) {
            return;
        }

        // 1-based position of the track in the current queue
        int position = 1;
        Iterator iterator = this.base.trackQueue.iterator();
        AlbumInfo track;
        while(iterator.hasNext()) {
            track = (AlbumInfo) iterator.next();
            // Title and album must match, plus either artist or creator.
            if(track.title.equals(this.info.title) && track.album.equals(this.info.album) && (track.artist.equals(this.info.artist) || track.creator.equals(this.info.creator))) {
                found = true;
                break;
            }

            ++position;
        }

        if(!found) {
            // The same add is repeated by AddTrackFallbackCallback after removeQueueTracks succeeds.
            PlayService.addTrack(this.base.sourceItem, this.info, 1, new AddTrackCallback(this));
        }
        else {
            PlayService.removeQueueTracks(position, position, new AddTrackFallbackCallback(this));
        }
    }
}
