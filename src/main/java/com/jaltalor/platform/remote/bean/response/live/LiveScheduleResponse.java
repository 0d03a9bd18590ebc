package com.jaltalor.platform.remote.bean.response.live;

/** A radio's schedule of a weekday. */
public class LiveScheduleResponse {
}
