package com.jaltalor.platform.remote.bean.page;

/** The channels of an app key. */
public class ChannelListResponse {
    public java.util.List<Channel> data;

    public static class Channel {
        public String id;
        public String name;
    }
}
