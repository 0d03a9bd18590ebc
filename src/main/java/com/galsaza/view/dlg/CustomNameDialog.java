/*
 * A popup with rename and delete buttons for one EQ preset, named by eqName. Each button closes
 * the popup before calling the listener with that name.
 */
package com.galsaza.view.dlg;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalsabex.SkinResources;

import config.ThemeColors;

/** The choices for a saved EQ preset: rename it or delete it. */
public class CustomNameDialog extends PopupWindow {

    public interface CustomNameListener {
        void onRename(String eqname);

        void onDelete(String eqName);
    }

    /**
     * When no listener is set, a tap only closes the popup.
     */
    private CustomNameListener listener;

    public CustomNameDialog(Activity activity, String eqName) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(ThemeColors.contentBgColor);
        Button rename = new Button(activity);
        rename.setText(SkinResources.getString("NewDeviceList_Rename"));
        rename.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onRename(eqName);
        });
        Button delete = new Button(activity);
        delete.setText(SkinResources.getString("NewDeviceList_Delete"));
        delete.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onDelete(eqName);
        });
        content.addView(rename);
        content.addView(delete);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Touching outside closes it without calling the listener.
        setOutsideTouchable(true);
    }

    public void setListener(CustomNameListener listener) {
        this.listener = listener;
    }
}
