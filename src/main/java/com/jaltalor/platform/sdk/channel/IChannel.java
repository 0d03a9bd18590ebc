package com.jaltalor.platform.sdk.channel;

import com.jaltalor.platform.remote.bean.page.ChannelListResponse;
import com.jaltalor.platform.sdk.XmlyRequest;

import java.util.List;

/** The content channels of the app key. */
public interface IChannel {
    interface ChannelListCallback extends XmlyRequest.Result<List<ChannelListResponse.Channel>> {
    }
}
