/*
 * Builds paged request URLs on the base that QingTingAction.base() returns. Page and count go in
 * unchanged, and the device IP or access token is appended as given, without encoding.
 */
package com.galsaza.action.qingting;

import com.galsaza.action.action.QingTingAction;

/** Addresses of QingTing's pages of programs and tracks (the queues' search addresses). */
public class QingTingUrlBuilder {
    public static String buildStationsUrl(String deviceIp, int channelId, int page, int count) {
        return QingTingAction.base() + "media/channels/" + channelId + "/programs?page=" + page + "&count=" + count + "&deviceip=" + deviceIp;
    }

    public static String getAlbumTracksUrl(String token, int albumId, int page, int count) {
        return QingTingAction.base() + "media/albums/" + albumId + "/tracks?page=" + page + "&count=" + count + "&access_token=" + token;
    }
}
