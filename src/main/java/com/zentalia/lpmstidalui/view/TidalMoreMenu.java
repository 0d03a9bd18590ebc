package com.zentalia.lpmstidalui.view;

import android.app.AlertDialog;
import android.view.View;

import com.musicsdk.tidalui.data.MoreMenuOptions;
import com.musicsdk.tidalui.data.TidalUiHelper;
import com.musicsdk.tidalui.listener.TidalItemCallback;
import com.zalsabex.SkinResources;

/**
 * A My Music list's sort menu: the order the service lists it in (newest first, or by name),
 * kept under the list's key; the list then loads again in that order.
 */
public class TidalMoreMenu {
    private static final String[] ORDERS = {"DATE", "NAME"};

    public static void show(View root, final String requestId, MoreMenuOptions options, final TidalItemCallback callback) {
        if (root == null || root.getContext() == null) return;
        String[] labels = {SkinResources.getString("tidal_Date_added"), SkinResources.getString("tidal_Name")};
        new AlertDialog.Builder(root.getContext()).setItems(labels, (dialog, which) -> {
            TidalUiHelper.putString(requestId, ORDERS[which]);
            callback.refreshList();
        }).show();
    }
}
