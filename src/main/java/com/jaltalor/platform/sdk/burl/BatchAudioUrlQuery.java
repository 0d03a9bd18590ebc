/*
 * Joins track ids with commas and asks the burl API for free or paid addresses for one device. The
 * answer becomes an id-to-url map that is delivered through XmlyRequest.
 */
package com.jaltalor.platform.sdk.burl;

import com.jaltalor.platform.net.ApiProvider;
import com.jaltalor.platform.remote.bean.response.open.BurlTrack;
import com.jaltalor.platform.remote.bean.response.open.PaidTrack;
import com.jaltalor.platform.user.SessionInfo;
import com.jaltalor.platform.user.account.AccountManager;
import com.jaltalor.platform.sdk.XmlyRequest;
import com.jaltalor.rxcore.Observable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Asks the play addresses of several tracks at once: free ones, or paid ones for the account. */
public class BatchAudioUrlQuery {
    public XmlyRequest query(String[] ids, boolean isPaid, GetBurl.PlayDeviceType deviceType, String deviceId, String sn, GetBurl.BatchAudioUrlCallback callback) {
        // Example: ids {"1","2"} are sent as "1,2".
        final String joined = String.join(",", ids);
        // The same code fills both os slots of the call, so PHONE sends 2.
        final int os = deviceType.code;
        Observable<Map<Long, String>> urls;
        if (isPaid) {
            // uid is null when no host user is signed in, and it is sent that way.
            final String uid = AccountManager.getInstance().getThirdUser() == null ? null : AccountManager.getInstance().getThirdUser().getUid();
            final Observable<List<PaidTrack>> paid = ApiProvider.Services.getBurlApi().getPaidBurlBatch(joined, SessionInfo.getToken(), uid, os, deviceId, sn, os, deviceId);
            // The API observable is built above, but its blockingGet runs only inside this
            // wrapping Observable, once XmlyRequest.start subscribes.
            urls = new Observable<>(() -> {
                // A LinkedHashMap keeps the server's order. A repeated id keeps its last url at
                // its first position.
                Map<Long, String> map = new LinkedHashMap<>();
                for (PaidTrack t : paid.blockingGet()) map.put(t.id, t.url);
                return map;
            });
        } else {
            final Observable<List<BurlTrack>> free = ApiProvider.Services.getBurlApi().getBurlBatch(joined, os, deviceId, sn, os, deviceId);
            urls = new Observable<>(() -> {
                Map<Long, String> map = new LinkedHashMap<>();
                for (BurlTrack t : free.blockingGet()) map.put(t.id, t.url);
                return map;
            });
        }
        return XmlyRequest.start(urls, callback);
    }
}
