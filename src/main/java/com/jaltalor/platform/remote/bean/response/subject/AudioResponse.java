package com.jaltalor.platform.remote.bean.response.subject;

/** One audio of the content server. */
public class AudioResponse {
}
