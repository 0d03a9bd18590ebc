/*
 * Turns each BTApi call into one text command to the speaker through DataService, plus a Parser
 * that turns the reply body into the callback's result. Every call goes through send. send parses
 * the reply inside DataService's callback, then posts either onSuccess with the parsed value or
 * onFailure to the main looper. Commands that only act use ok, which accepts nothing but an OK
 * reply. Commands that return speaker lists use items.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.api;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDiscoveryResultItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** BTApi over the speaker's web commands (getbtstatus, startbtserver:mode, getbthistory, connectbta2dp:address ...). */
public class BTApiImpl implements BTApi {

    /**
     * Any exception thrown here turns into onFailure, carrying the raw reply.
     */
    private interface Parser {
        Object parse(String body) throws Exception;
    }

    /**
     * One main-looper handler shared by every instance.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Sends the command; its answer reaches the callback on the main thread (the settings menu acts on its views there). */
    private static void send(DeviceItem device, String command, final Parser parser, final BTCallback callback) {
        DataService.getInstance(device).command(command, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                Object parsed;
                try {
                    // Parsing runs on whatever thread DataService answers on, before anything is
                    // posted.
                    parsed = parser.parse(result.toString());
                } catch (Exception e) {
                    // A reply the parser rejects gives onFailure the raw result and the exception;
                    // for example, connect answered with ERROR fails with Exception("ERROR").
                    MAIN.post(() -> callback.onFailure(result, e));
                    return;
                }
                MAIN.post(() -> callback.onSuccess(parsed));
            }

            @Override
            public void onFailure(Exception e) {
                // A transport failure has no reply body, so result is null.
                MAIN.post(() -> callback.onFailure(null, e));
            }
        });
    }

    @Override
    public void getBTStatus(DeviceItem device, BTStatus status, BTCallback callback) {
        send(device, "getbtstatus", body -> {
            JSONObject o = new JSONObject(body);
            BTStatus st = new BTStatus();
            // status is read with getInt, so a reply without it fails, while a missing server
            // becomes 0 through optInt.
            st.mStatus = o.getInt("status");
            st.mServer = o.optInt("server");
            return st;
        }, callback);
    }

    @Override
    public void startBTServer(DeviceItem device, BTStatus status, BTCallback callback) {
        // The mode is appended in decimal: mServer 1 sends startbtserver:1.
        send(device, "startbtserver:" + status.mServer, body -> {
            if (!"OK".equalsIgnoreCase(body.trim())) throw new Exception(body);
            return body;
        }, callback);
    }

    @Override
    public void getBTHistory(DeviceItem device, BTDeviceItem item, BTCallback callback) {
        // The reply must be an object holding a list array; without one the call fails.
        send(device, "getbthistory", body -> items(new JSONObject(body).getJSONArray("list")), callback);
    }

    /**
     * A missing ad or name becomes an empty string and a missing ct becomes 0, but every entry
     * must be an object, or the whole reply fails.
     */
    private static List<BTDeviceItem> items(JSONArray list) throws Exception {
        List<BTDeviceItem> items = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            BTDeviceItem d = new BTDeviceItem();
            d.ad = o.optString("ad");
            d.name = o.optString("name");
            d.ct = o.optInt("ct");
            items.add(d);
        }
        return items;
    }

    /**
     * Case and surrounding whitespace are ignored: " ok\n" passes, while "FAIL" fails with the
     * body as its message.
     */
    private static Object ok(String body) throws Exception {
        if (!"OK".equalsIgnoreCase(body.trim())) throw new Exception(body);
        return body;
    }

    @Override
    public void connect(DeviceItem device, BTDeviceItem item, BTCallback callback) {
        // The item's address is appended as it is, after the colon.
        send(device, "connectbta2dp:" + item.ad, BTApiImpl::ok, callback);
    }

    @Override
    public void disconnect(DeviceItem device, BTDeviceItem item, BTCallback callback) {
        send(device, "disconnectbta2dp:" + item.ad, BTApiImpl::ok, callback);
    }

    @Override
    public void forget(DeviceItem device, BTDeviceItem item, BTCallback callback) {
        send(device, "clearbtpair:" + item.ad, BTApiImpl::ok, callback);
    }

    @Override
    public void startDiscovery(DeviceItem device, BTCallback callback) {
        send(device, "startbtdiscovery", BTApiImpl::ok, callback);
    }

    @Override
    public void getDiscoveryResult(DeviceItem device, BTCallback callback) {
        send(device, "getbtdiscoveryresult", body -> {
            JSONObject o = new JSONObject(body);
            BTDiscoveryResultItem result = new BTDiscoveryResultItem();
            result.btDeviceItemList = items(o.getJSONArray("list"));
            // A missing status gives "", which loadDevices treats like any value other than done:
            // it polls again.
            return new Object[]{result, o.optString("status")};
        }, callback);
    }

    @Override
    public void stopDiscovery(DeviceItem device, BTCallback callback) {
        send(device, "stopbtdiscovery", BTApiImpl::ok, callback);
    }
}
