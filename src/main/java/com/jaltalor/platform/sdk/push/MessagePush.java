package com.jaltalor.platform.sdk.push;

import android.app.Application;

import com.jaltalor.platform.sdk.channel.ui.navigation.ChannelNavigator;

/** The message push of the host app, when it ships one (pusher set); this build has none. */
public enum MessagePush {
    instance;

    public Pusher pusher;

    public interface Pusher {
        void init(Application application, ChannelNavigator.ChannelConfig config);
    }
}
