package com.galsaza.action.rhapsody;

import java.util.List;

/** The answer of a NapsterApi search: the items found of one type (category) for the keyword. */
public interface SearchCallback {
    void onSuccess(List result, String category, String keyword);

    void onFailure(Throwable error, String category);
}
