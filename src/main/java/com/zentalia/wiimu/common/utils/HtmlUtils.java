/*
 * Legacy mode separates block-level elements such as paragraphs with blank lines (two newlines).
 */
package com.zentalia.wiimu.common.utils;

import android.text.Html;
import android.text.Spanned;

/** Styled text from HTML. */
public final class HtmlUtils {
    private HtmlUtils() {
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
