package com.jaltalor.platform.remote.bean.page;

/** The top of a channel. */
public class ChannelTopResponse {
}
