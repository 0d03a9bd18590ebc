package com.jaltalor.platform.remote.bean.response.open.search;

/** The hot words of an industry. */
public class HotWordListResponse {
}
