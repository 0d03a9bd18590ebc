/*
 * A bottom popup listing song actions, with an optional header for the chosen song or a set title
 * and picture. Fields and options are set first; showAtLocation then builds the header and rows
 * from them, so changes made later appear only on the next show. Selecting an option does not
 * close the popup. Every dismissal, by cancel, outside touch or a caller, goes through one
 * listener to dismissListener.
 */
package com.galsaza.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SongOptionItem;
import com.utils.glide.GlideMgtUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The song-options popup at the bottom of a page: the chosen song (albumList at selectedIndex),
 * the page's visible options, greyed where disabled, and a cancel button. Choosing an enabled
 * option tells the listener its position in the page's option list; cancel, or a touch outside,
 * closes the popup and tells the dismiss listener.
 */
public class SongOptionsDialog extends PopupWindow {

    public interface DismissListener {
        void onDismiss();
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(int position, List<SongOptionItem> options);
    }

    /** The songs the options act on, and the one chosen. */
    public List<AlbumInfo> albumList = new ArrayList<>();
    /**
     * An index outside albumList means no song: the header then shows only a set title.
     */
    public int selectedIndex;
    /** When a page sets them: the header's text (instead of the song's) and its picture. */
    public String title;
    public String imageUrl;

    private final LinearLayout rows;
    private final TextView header;
    private final ImageView headerImage;
    private final TextView cancel;
    /**
     * Never null: setOptions replaces null with an empty list. The given list is kept, not copied.
     */
    private List<SongOptionItem> options = new ArrayList<>();
    private DismissListener dismissListener;
    private OnOptionSelectedListener optionSelectedListener;

    public SongOptionsDialog(Context context) {
        super(context);
        // 14 dp in pixels, for example 42 px at density 3, used for all padding; the header
        // picture is four times that, 168 px square.
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        headerImage = new ImageView(context);
        headerImage.setLayoutParams(new LinearLayout.LayoutParams(pad * 4, pad * 4));
        headerImage.setVisibility(View.GONE);
        header = new TextView(context);
        header.setTextColor(Color.BLACK);
        header.setPadding(pad, pad, pad, pad);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        cancel = new TextView(context);
        cancel.setText(android.R.string.cancel);
        cancel.setTextColor(Color.BLACK);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(pad, pad, pad, pad);
        // dismiss() triggers the dismiss listener set below, so cancel reports to dismissListener.
        cancel.setOnClickListener(v -> dismiss());
        box.addView(headerImage);
        box.addView(header);
        box.addView(rows);
        box.addView(cancel);
        setContentView(box);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Set on the superclass, so any dismissal reaches dismissListener. A later
        // setOnDismissListener call would replace this forwarding.
        super.setOnDismissListener(() -> {
            if (dismissListener != null) dismissListener.onDismiss();
        });
    }

    public void setOptions(List<SongOptionItem> options) {
        this.options = options == null ? new ArrayList<>() : options;
    }

    public void setCancelText(String text) {
        cancel.setText(text);
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        optionSelectedListener = listener;
    }

    /** Lists the options as they are now; a popup already showing is listed afresh. */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        AlbumInfo song = selectedIndex >= 0 && selectedIndex < albumList.size() ? albumList.get(selectedIndex) : null;
        // A set title wins; otherwise "Song - Artist", or just the song title when the artist is
        // null or empty.
        header.setText(title != null ? title : song == null ? "" : song.artist == null || song.artist.isEmpty() ? song.title : song.title + " - " + song.artist);
        // Hidden only when there is neither a song nor a title; an empty title still shows.
        header.setVisibility(song == null && title == null ? View.GONE : View.VISIBLE);
        headerImage.setVisibility(imageUrl == null || imageUrl.isEmpty() ? View.GONE : View.VISIBLE);
        if (headerImage.getVisibility() == View.VISIBLE) {
            GlideMgtUtil.loadStringRes(headerImage.getContext(), headerImage, imageUrl, GlideMgtUtil.defConfig, null);
        }
        // Cleared first, so a repeated show does not double the rows.
        rows.removeAllViews();
        // Reuses the header padding, which equals the pad computed in the constructor.
        int pad = header.getPaddingLeft();
        for (int i = 0; i < options.size(); i++) {
            SongOptionItem option = options.get(i);
            // Hidden options add no row but still use up their index, so with [A hidden, B], B
            // reports position 1.
            if (!option.bVisible) continue;
            TextView row = new TextView(rows.getContext());
            row.setText(option.strTitle);
            row.setTextColor(option.bEnable ? Color.BLACK : Color.GRAY);
            row.setPadding(pad, pad, pad, pad);
            if (option.icon_ID != 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(option.icon_ID, 0, 0, 0);
                row.setCompoundDrawablePadding(pad);
            }
            final int position = i;
            // A disabled row is grey, disabled and has no click listener, so it reports nothing.
            row.setEnabled(option.bEnable);
            if (option.bEnable) row.setOnClickListener(v -> {
                if (optionSelectedListener != null) optionSelectedListener.onOptionSelected(position, options);
            });
            rows.addView(row);
        }
        super.showAtLocation(parent, gravity, x, y);
    }
}
