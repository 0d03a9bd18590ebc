/*
 * Sends follow and unfollow requests for a guide id through TuneInHttp.request and reports each
 * outcome to the FavoriteListener given at construction, which DetailPresenter is. Both requests
 * use the same favorites path, with POST to follow and DELETE to unfollow. The reply body is not
 * read, so any answer that reaches onResult counts as success.
 */
package com.zentalia.tuneIn.control;

import android.app.Activity;

import com.zentalia.tuneIn.utils.TuneInHttp;
import com.zentalia.tuneIn.view.page.favorite.FavoriteListener;

import org.json.JSONObject;

/** Follows or unfollows a TuneIn item (a station's guide id) for the signed-in account. */
public class FavoriteManager {
    private final FavoriteListener listener;

    public FavoriteManager(Activity activity, FavoriteListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is returned here; the outcome arrives later through onAddFavoriteSuccess or
     * onAddFavoriteError, so callers update the follow state from the listener.
     */
    public void addFavorite(String guideId) {
        TuneInHttp.request("POST", "favorites?guideId=" + guideId, new TuneInHttp.Callback() {
            @Override
            public void onResult(JSONObject reply) {
                listener.onAddFavoriteSuccess();
            }

            @Override
            public void onError(Exception e) {
                listener.onAddFavoriteError();
            }
        });
    }

    /**
     * Same as addFavorite but with DELETE, reporting through the delete callbacks.
     */
    public void removeFavorite(String guideId) {
        TuneInHttp.request("DELETE", "favorites?guideId=" + guideId, new TuneInHttp.Callback() {
            @Override
            public void onResult(JSONObject reply) {
                listener.onDeleteFavoriteSuccess();
            }

            @Override
            public void onError(Exception e) {
                listener.onDeleteFavoriteError();
            }
        });
    }
}
