/*
 * Builds or refills the single row layout the Tidal adapters share: a horizontal LinearLayout
 * holding a vertical pair of text lines that takes the spare width, then a "..." button. row
 * recycles any view it built earlier, recognised by its tag, and subtitle picks the second line
 * for a track-like item.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.model.tidal.TiDalTracksBaseItem;

/** The row the Tidal lists show: a title, a second line and, where the list has one, a "..." button. */
public class TidalRows {

    public static View row(Context context, View convertView, String title, String subtitle, View.OnClickListener more) {
        LinearLayout row;
        // The class object serves as the tag marking views made here; any other recycled view is
        // dropped and a new row is built.
        if (convertView instanceof LinearLayout && convertView.getTag() == TidalRows.class) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setTag(TidalRows.class);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(16, 12, 16, 12);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(new TextView(context));
            texts.addView(new TextView(context));
            // Width 0 with weight 1 lets the text pair fill whatever width the button leaves.
            row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            Button button = new Button(context);
            button.setText("...");
            // Not focusable, so the button does not take focus from the row and the list's own row
            // taps keep working.
            button.setFocusable(false);
            row.addView(button);
        }
        LinearLayout texts = (LinearLayout) row.getChildAt(0);
        ((TextView) texts.getChildAt(0)).setText(title);
        TextView second = (TextView) texts.getChildAt(1);
        second.setText(subtitle);
        // A null or empty subtitle hides the second line rather than leaving a blank gap.
        second.setVisibility(subtitle == null || subtitle.isEmpty() ? View.GONE : View.VISIBLE);
        View button = row.getChildAt(1);
        button.setVisibility(more == null ? View.GONE : View.VISIBLE);
        // Set even when null, so a handler left from the view's previous use is cleared.
        button.setOnClickListener(more);
        return row;
    }

    public static String subtitle(TiDalTracksBaseItem item) {
        // The artist wins when present and not equal to the title; otherwise the album, unless it
        // is null or equals the title. E.g. title "X", artist "X", album "Y" gives "Y"; an empty
        // artist and a null album give "".
        if (item.artist != null && !item.artist.isEmpty() && !item.artist.equals(item.title)) return item.artist;
        return item.album == null || item.album.equals(item.title) ? "" : item.album;
    }
}
