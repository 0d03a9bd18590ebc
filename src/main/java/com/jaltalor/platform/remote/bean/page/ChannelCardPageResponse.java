package com.jaltalor.platform.remote.bean.page;

/** A page of a channel's cards. */
public class ChannelCardPageResponse {
}
