package com.galsaza.action.rhapsody;

/** The answer of a NapsterApi request for one item. */
public interface SingleResultCallback<T> {
    void onSuccess(T item);

    void onFailure(Throwable error);
}
