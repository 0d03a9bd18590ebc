package com.jaltalor.platform.remote.bean.response.open.pay;

/** How to play a paid track. */
public class PlayInfo {
}
