package com.zentalia.wiimu.common.support.http.callback;

import android.content.Context;

/** The answer to a request a page made (context: the page's), delivered on the main thread. */
public abstract class HttpCallback<T> {
    protected final Context context;

    public HttpCallback(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable e);
}
