/*
 * Shows a dialog of sort buttons for a list and records the choice under orderKey through
 * SpotifyListBuilder.setOrder. orders and shown are parallel arrays: index i pairs an order name
 * with its visibility flag in SpotifyOrderConfig, and only entries whose flag is View.VISIBLE get
 * a button. Whether a button was tapped or the dialog was cancelled, dismissing it calls the
 * listener's onDismissed.
 */
package com.zentalia.lpmsspotifyui.view;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.galsaza.R;
import com.media.spotifyui.listener.SpotifyPickerListener;
import com.media.spotifyui.order.SpotifyListBuilder;
import com.media.spotifyui.order.SpotifyOrderConfig;
import com.zalsabex.SkinResources;

/** The sort picker of a Spotify list: the orders the config shows; a choice is kept for the list's kind. */
public class SpotifyPlaylistPicker {
    public static void show(Fragment host, final String orderKey, SpotifyOrderConfig config, final SpotifyPickerListener listener) {
        if (host == null || host.getActivity() == null) return;
        final Dialog dialog = new Dialog(host.getActivity(), R.style.CustomDialog);
        LinearLayout box = new LinearLayout(host.getActivity());
        box.setOrientation(LinearLayout.VERTICAL);
        // Each order name here also serves as the key of its label in SkinResources.
        String[] orders = {"name", "date", "albums", "artists", "tracks", "added", "duration"};
        int[] shown = {config.name, config.date, config.albums, config.artists, config.tracks, config.added, config.duration};
        for (int i = 0; i < orders.length; i++) {
            if (shown[i] != View.VISIBLE) continue;
            final String order = orders[i];
            Button b = new Button(host.getActivity());
            b.setText(SkinResources.getString(order));
            // The order is stored before the dialog is dismissed, so onDismissed already sees the
            // new choice.
            b.setOnClickListener(v -> {
                SpotifyListBuilder.setOrder(orderKey, order);
                dialog.dismiss();
            });
            box.addView(b);
        }
        dialog.setContentView(box);
        dialog.setOnDismissListener(d -> listener.onDismissed());
        dialog.show();
    }
}
