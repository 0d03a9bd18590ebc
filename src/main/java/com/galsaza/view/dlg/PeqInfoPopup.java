/*
 * A popup listing every filter shape with the band's current one highlighted. Tapping a shape
 * closes the popup, sets the band's type, then tells the listener. getPopupHeight measures the
 * content so it can be used before the popup is shown.
 */
package com.galsaza.view.dlg;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.utils.ScreenUtils;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.WPEQInfo;

import config.ThemeColors;

/** Picks an EQ band's filter shape (low shelf, peak, high shelf); the band takes the one picked. */
public class PeqInfoPopup extends PopupWindow {

    public interface PeqPopupListener {
        void onFilterSelected(WPEQInfo band, String name);
    }

    private final LinearLayout content;

    public PeqInfoPopup(Activity activity, WPEQInfo band, PeqPopupListener listener) {
        super(activity);
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(ThemeColors.contentBgColor);
        // One row for each name in SHAPES, in that order.
        for (String shape : WPEQInfo.Companion.getSHAPES()) {
            TextView row = new TextView(activity);
            row.setText(shape);
            row.setPadding(ScreenUtils.dp2px(16), ScreenUtils.dp2px(12), ScreenUtils.dp2px(16), ScreenUtils.dp2px(12));
            // Only an exact string match with the band's type gets the accent colour.
            row.setTextColor(shape.equals(band.getType()) ? ThemeColors.accentColor : ThemeColors.textColorPrimary);
            row.setOnClickListener(v -> {
                dismiss();
                // Set before the callback, so the listener already sees the new type. listener
                // must be non-null.
                band.setType(shape);
                listener.onFilterSelected(band, shape);
            });
            content.addView(row);
        }
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /** The popup's height as laid out. */
    public int getPopupHeight() {
        // Unconstrained measuring gives the natural height of all rows.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return content.getMeasuredHeight();
    }
}
