package com.galsaza.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Builds a text with highlighted phrases (one, or several with setHighlights): the phrase is drawn in its colour (underlined or not)
 * and, while clickable, tapping it calls the listener. The text view needs a LinkMovementMethod
 * for the tap to reach the phrase.
 */
public class HtmlTextDialogBuilder {

    public interface SpanClickListener {
        void onSpanClick();
    }

    private String text = "";
    private String[] highlights = new String[0];
    private int highlightColor;
    private float textSize;
    private boolean underline = true;
    private boolean clickable = true;
    private SpanClickListener listener;

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    /** The phrase (found in the text as it stands) and its colour. */
    public void setHighlight(String phrase, int color) {
        setHighlights(new String[]{phrase}, color);
    }

    /** Several phrases (each found in the text as it stands, first occurrence) in one colour. */
    public void setHighlights(String[] phrases, int color) {
        this.highlights = phrases == null ? new String[0] : phrases;
        this.highlightColor = color;
    }

    /** The size of the whole text, in pixels. */
    public void setTextSize(float px) {
        this.textSize = px;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setOnSpanClickListener(SpanClickListener listener) {
        this.listener = listener;
    }

    public CharSequence build() {
        SpannableString out = new SpannableString(text);
        if (textSize > 0) out.setSpan(new AbsoluteSizeSpan((int) textSize), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        for (String highlight : highlights) {
            int at = highlight == null || highlight.isEmpty() ? -1 : text.indexOf(highlight);
            if (at < 0) continue;
            out.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (clickable && listener != null) listener.onSpanClick();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(highlightColor);
                    ds.setUnderlineText(underline);
                }
            }, at, at + highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return out;
    }
}
