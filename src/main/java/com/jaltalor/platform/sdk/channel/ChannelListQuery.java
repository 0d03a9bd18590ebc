/*
 * Lists the channels for the app key held in the CredentialStore, which is read when query is
 * called. The channel response is read inside the Observable given to XmlyRequest.start. A
 * response with null data becomes an empty list, so the callback never receives null.
 */
package com.jaltalor.platform.sdk.channel;

import com.jaltalor.platform.config.AppSettings;
import com.jaltalor.platform.net.ApiProvider;
import com.jaltalor.platform.remote.bean.page.ChannelListResponse;
import com.jaltalor.platform.sdk.XmlyRequest;
import com.jaltalor.platform.util.CredentialStore;
import com.jaltalor.rxcore.Observable;

import java.util.ArrayList;

/** The channels of the app key given to init. */
public class ChannelListQuery {
    public XmlyRequest query(IChannel.ChannelListCallback callback) {
        final Observable<ChannelListResponse> channels = ApiProvider.Services.getChannelApi()
                .getChannelList(CredentialStore.getInstance(AppSettings.getContext()).getAppKey());
        return XmlyRequest.start(new Observable<>(() -> {
            ChannelListResponse r = channels.blockingGet();
            return r.data != null ? r.data : new ArrayList<ChannelListResponse.Channel>();
        }), callback);
    }
}
