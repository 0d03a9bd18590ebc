package com.galsaza.action.playqueue;

import android.app.Activity;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.PlayService;
import com.galsaza.service.callback.ServiceCallback;
import com.zalsabex.SkinResources;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.Map;

/**
 * Adds a play list's tracks to the queue the selected speaker plays. The speaker's queue takes
 * tracks at its end only, so "play next" is the default one (the page's own) and adding puts the
 * tracks last; a toast tells how it went.
 */
public class PlaybackManager {
    private static final PlaybackManager INSTANCE = new PlaybackManager();

    public static PlaybackManager getInstance() {
        return INSTANCE;
    }

    /** Whether the selected speaker plays a queue of songs that tracks of this source can join. */
    public boolean supportsSource(String source) {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        return device != null && device.devInfoExt.getDlnaPlayMedium().startsWith("SONGLIST");
    }

    /** Play next has no queue position of its own here: the page's default handling applies. */
    public boolean useDefaultNextPlay() {
        return true;
    }

    public void addToQueue(Activity activity, LPPlayMusicList list) {
        append(activity, list);
    }

    public void playNext(Activity activity, LPPlayMusicList list) {
        append(activity, list);
    }

    private void append(final Activity activity, LPPlayMusicList list) {
        if (list == null || list.getList() == null || list.getList().isEmpty()) return;
        LPPlayHeader header = list.getHeader();
        SourceItemBase source = new SourceItemBase();
        source.Source = header == null ? "" : header.getMediaSource();
        source.Name = header == null ? "" : header.getHeadTitle();
        source.SearchUrl = header == null || header.getSearchUrl() == null ? "" : header.getSearchUrl();
        source.isRadio = false;
        for (LPPlayItem item : list.getList()) {
            AlbumInfo track = AlbumInfo.convertFromItem(item);
            track.sourceType = source.Source;
            PlayService.addTrack(source, track, 1, new ServiceCallback() {
                @Override
                public void onSuccess(Map map) {
                    WAApplication.appInstance.showToast(activity, true, SkinResources.getString("content_Added_successfully"));
                }

                @Override
                public void onFailure(Throwable throwable) {
                    WAApplication.appInstance.showToast(activity, true, SkinResources.getString("content_Added_failed"));
                }
            });
        }
    }
}
