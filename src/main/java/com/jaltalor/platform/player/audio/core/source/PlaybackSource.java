package com.jaltalor.platform.player.audio.core.source;

import com.jaltalor.platform.config.AppSettings;
import com.jaltalor.platform.net.ApiProvider;
import com.jaltalor.platform.player.audio.entity.Playable;
import com.jaltalor.platform.remote.bean.response.open.BurlTrack;
import com.jaltalor.platform.remote.bean.response.open.PaidTrack;
import com.jaltalor.platform.user.SessionInfo;
import com.jaltalor.platform.util.CredentialStore;
import com.jaltalor.platform.util.DeviceIdProvider;

import java.util.List;

/**
 * Gives a track's play address: its own URL, or for type 4096 the one the server gives for this
 * device: a free track by id, a paid one ("payTryListen_" id) through the paid lookup, which
 * answers the try-listen preview unless the album is bought. Runs on a background thread.
 */
public class PlaybackSource {
    public String resolve(Playable p) throws Exception {
        if (p.getType() != 4096) return p.getUrl();
        CredentialStore store = CredentialStore.current();
        String sn = store == null ? null : store.getSn();
        String device = DeviceIdProvider.getDeviceId(AppSettings.getContext());
        String url = p.getUrl();
        if (url.startsWith("payTryListen_")) {
            String id = url.substring("payTryListen_".length());
            List<PaidTrack> t = ApiProvider.Services.getBurlApi().getPaidBurlBatch(id, SessionInfo.getToken(), null, 2, device, sn, 2, device).blockingGet();
            return t.isEmpty() ? null : t.get(0).url;
        }
        List<BurlTrack> t = ApiProvider.Services.getBurlApi().getBurlBatch(url, 2, device, sn, 2, device).blockingGet();
        return t.isEmpty() ? null : t.get(0).url;
    }
}
