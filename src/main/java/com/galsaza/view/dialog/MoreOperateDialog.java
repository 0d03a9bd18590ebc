/*
 * Builds in code a full-width dark pop-up whose entries are rebuilt on each show, placed at the
 * bottom of the anchor's window. The first entry opens CurrPlayListActivity. The second posts a
 * MessageMoreObject with "source" through MoreObjectNotifier. Each entry dismisses the pop-up
 * before it acts. show does nothing for a null activity or anchor, and onDismissed empties the
 * entries again.
 */
package com.galsaza.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.model.playviewmore.MessageMoreObject;
import com.galsaza.model.playviewmore.MoreObjectNotifier;
import com.galsaza.view.pagesmsccenter.CurrPlayListActivity;
import com.zalsabex.SkinResources;

/**
 * The play views' "more" menu, shown at the bottom of the play view: the current queue, and the
 * source's own pages (the play view and the source menu hear it through MoreObjectNotifier).
 */
public class MoreOperateDialog extends PopupWindow {
    private final Context context;
    private final LinearLayout list;

    public MoreOperateDialog(Context context) {
        super(context);
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.DKGRAY);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show(final Activity activity, View anchor) {
        if (activity == null || anchor == null) return;
        // Cleared first so repeated shows do not stack duplicate entries.
        list.removeAllViews();
        addEntry(SkinResources.getString("playview_Current"), v -> {
            dismiss();
            activity.startActivity(new Intent(activity, CurrPlayListActivity.class));
        });
        addEntry(SkinResources.getString("playview_Go_to_source"), v -> {
            dismiss();
            MoreObjectNotifier.getInstance().post(new MessageMoreObject("source"));
        });
        // The anchor only picks the window; BOTTOM with zero offsets puts the menu at that
        // window's bottom edge.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /** Clears the entries once the menu is gone. */
    public void onDismissed() {
        list.removeAllViews();
    }

    private void addEntry(String text, View.OnClickListener listener) {
        TextView entry = new TextView(context);
        entry.setText(text);
        entry.setTextColor(Color.WHITE);
        // Padding in raw pixels, not scaled by screen density.
        entry.setPadding(40, 30, 40, 30);
        entry.setOnClickListener(listener);
        list.addView(entry);
    }
}
