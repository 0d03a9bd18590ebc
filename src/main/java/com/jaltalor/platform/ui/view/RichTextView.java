package com.jaltalor.platform.ui.view;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

/** Shows an album's rich (HTML) intro in a given width. */
public class RichTextView extends TextView {
    public RichTextView(Context context) {
        super(context);
    }

    public void setViewWidth(int width) {
        setWidth(width);
    }

    public void setRichText(String html) {
        setText(html == null ? "" : Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
    }
}
