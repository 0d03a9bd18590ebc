/*
 * Works against the current speaker in two steps. login builds a PlayList XML context holding the
 * user name, password and proxy, and hands it to the speaker's DeviceService.createQueue. Only
 * after that succeeds does it ask the speaker, through DataService, for getUserInfo:Pandora;
 * getUserInfo runs just this second step. The JSON body is read into a SourceItemPandora for
 * onSuccess. A missing speaker or service, a failed queue or command, or a body Gson cannot read
 * goes to onError. Nothing here posts to another thread, so callbacks run where the services
 * answer.
 */
package com.galsaza.action.pandora;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.google.gson.Gson;

import org.teleal.cling.c.a.a.z.e;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

import java.util.Map;

/**
 * Signs the current speaker in to Pandora: the account goes to the speaker in a Pandora queue
 * context, then the speaker's account (getUserInfo:Pandora) is the answer, its MarkSearch the
 * result code.
 */
public class PandoraLoginService {

    public interface LoginCallback {
        /** data: the speaker's SourceItemPandora */
        void onSuccess(Object data);

        void onError(Throwable e);
    }

    /** proxy: "host:port", or "" for none. */
    public void login(String username, String password, String proxy, final LoginCallback callback) {
        final DeviceItem device = WAApplication.appInstance.currentDevice;
        // Either a missing current speaker or no service for its uuid counts as "no speaker", and
        // nothing is sent.
        DeviceService service = device == null ? null : DeviceServiceManager.getInstance().getService(device.uuid);
        if (service == null) {
            callback.onError(new IllegalStateException("no speaker"));
            return;
        }
        // Each user value goes through e.b before it is placed between its tags; the list name and
        // source name are fixed to Pandora.
        String context = "<?xml version=\"1.0\"?><PlayList><ListName>Pandora</ListName><ListInfo><SourceName>Pandora</SourceName>"
                + "<Login_username>" + e.b(username) + "</Login_username><Login_password>" + e.b(password)
                + "</Login_password><Http_proxy>" + e.b(proxy) + "</Http_proxy></ListInfo></PlayList>";
        service.createQueue(context, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                // The account is queried only once the queue step has succeeded, so this answer
                // follows the hand-over of the credentials just sent.
                DataService.getInstance(device).command("getUserInfo:Pandora", new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            // A body Gson cannot map throws here and is reported through onError
                            // rather than escaping the callback. A result that is not a
                            // ResponseData fails the cast and lands there too.
                            callback.onSuccess(new Gson().fromJson(((ResponseData) result).body, SourceItemPandora.class));
                        } catch (RuntimeException ex) {
                            callback.onError(ex);
                        }
                    }

                    @Override
                    public void onFailure(Exception ex) {
                        callback.onError(ex);
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }

    /** The Pandora account the current speaker is signed in with (getUserInfo:Pandora), as its SourceItemPandora. */
    public void getUserInfo(final LoginCallback callback) {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        // Only the current speaker is checked here; unlike login, this step needs no
        // DeviceService.
        if (device == null) {
            callback.onError(new IllegalStateException("no speaker"));
            return;
        }
        DataService.getInstance(device).command("getUserInfo:Pandora", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    callback.onSuccess(new Gson().fromJson(((ResponseData) result).body, SourceItemPandora.class));
                } catch (RuntimeException ex) {
                    callback.onError(ex);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                callback.onError(ex);
            }
        });
    }
}
