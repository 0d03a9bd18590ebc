package com.galsaza.utils.request;

import com.galsaza.model.devinfo.CtrlDevInfo;
import com.galsaza.utils.http.DataService;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/** Asks the speaker at an address for its status. */
public class DeviceInfoFetcher {

    /** The speaker's status reply at ip (host or host:port); an error when nothing answers. */
    public static Observable<CtrlDevInfo> getCtrlDevInfo(final String ip) {
        return Observable.fromCallable(() -> new CtrlDevInfo(ip,
                DataService.get("http://" + ip + "/httpapi.asp?command=getStatusEx").body))
                .subscribeOn(Schedulers.io());
    }
}
