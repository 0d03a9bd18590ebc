package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;

/**
 * The Spotify Connect page's "Link Spotify" information: how to link the Spotify account with the
 * speaker's Alexa, and an OK button that closes it. Its views are built in code.
 */
public class InfoDialog extends Dialog {

    public InfoDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(SkinResources.getString("spotify_Link_Spotify"));
        TextView messageView = new TextView(context);
        messageView.setText(SkinResources.getString("spotify_Link_Spotify_info"));
        Button okButton = new Button(context);
        okButton.setText(SkinResources.getString("spotify_Confirm"));
        okButton.setOnClickListener(v -> dismiss());
        root.addView(titleView);
        root.addView(messageView);
        root.addView(okButton);
        setContentView(root);
    }
}
