/*
 * Builds in code a dialog with a title, a single-choice list of the given items' names and a
 * confirm button. The names are copied into a list once, at construction; the adapter shows that
 * list and confirm reads it back by position. Items marked picked start checked, and
 * setCurrentItem can check another. Confirm dismisses the dialog, then hands the checked name to
 * the listener, or does nothing if no row is checked.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.model.PickItem;

import java.util.ArrayList;
import java.util.List;

/** A list of names to pick one from, under a title; confirm hands the picked name on. */
public class ListDialog extends Dialog {

    public interface ListDialogListener {
        void onSelected(String name);
    }

    private final TextView title;
    private final ListView list;
    private final Button confirm;
    /**
     * Same order as the items given, so one row position indexes both lists.
     */
    private final List<String> names = new ArrayList<>();
    private ListDialogListener listener;
    private int itemTextColor;

    public ListDialog(Context context, List<PickItem> items) {
        super(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        list = new ListView(context);
        confirm = new Button(context);
        box.addView(title);
        // Height 0 with weight 1 gives the list the space left between title and button, so a long
        // list scrolls and the button stays on screen.
        box.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        box.addView(confirm);
        setContentView(box);
        for (PickItem item : items) names.add(item.name);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, names) {
            @Override
            public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                // A colour of 0 means none was set, and the rows keep the theme's text colour.
                if (itemTextColor != 0) row.setTextColor(itemTextColor);
                return row;
            }
        });
        for (int i = 0; i < items.size(); i++) {
            // In single-choice mode, checking a row unchecks the others, so when several items are
            // picked the last of them stays checked.
            if (items.get(i).picked) list.setItemChecked(i, true);
        }
        confirm.setOnClickListener(v -> {
            // Read before dismiss; it is negative when nothing is checked, and the check below
            // skips that case.
            int picked = list.getCheckedItemPosition();
            dismiss();
            if (listener != null && picked >= 0) listener.onSelected(names.get(picked));
        });
    }

    /** Marks the name as the one picked. */
    public void setCurrentItem(String name) {
        int i = names.indexOf(name);
        // An unknown name leaves the current check as it is.
        if (i >= 0) list.setItemChecked(i, true);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setConfirmText(String text) {
        confirm.setText(text);
    }

    public void setTitleColor(int color) {
        title.setTextColor(color);
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
    }

    public void setListener(ListDialogListener listener) {
        this.listener = listener;
    }
}
