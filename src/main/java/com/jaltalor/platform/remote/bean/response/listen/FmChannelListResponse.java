package com.jaltalor.platform.remote.bean.response.listen;

/** The FM channels of an app key. */
public class FmChannelListResponse {
}
