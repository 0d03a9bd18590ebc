package com.galsaza.view.pagesmsccontent.rhapsody.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galsaza.R;
import com.galsaza.view.dialog.AlertDialog2;

import java.util.ArrayList;
import java.util.List;

/**
 * The genre pick-list that drops down under a page's bar (a header row, then one row a genre, the
 * chosen one checked), and the Napster pages' message and confirm dialog (one at a time).
 */
public class GenrePopupWindow extends PopupWindow {
    private static AlertDialog2 dialog;

    private final ListView list;
    private final List<String> rows = new ArrayList<>();
    private final ArrayAdapter<String> adapter;

    public GenrePopupWindow(Context context, int width, int height) {
        super(context);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
        list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.addHeaderView(new View(context), null, false);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, rows);
        list.setAdapter(adapter);
        setContentView(list);
    }

    public void setItems(List<String> names) {
        rows.clear();
        if (names != null) rows.addAll(names);
        adapter.notifyDataSetChanged();
    }

    /** Checks the genre at index (of the items, the header not counted). */
    public void setSelectedIndex(int index) {
        list.setItemChecked(index + list.getHeaderViewsCount(), true);
    }

    /** Row taps, by list position (the header row is position 0). */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    /** A message with one button. */
    public static void showDialog(Activity activity, String title, String message, String button, View.OnClickListener listener) {
        dismissDialog();
        if (activity == null) return;
        dialog = new AlertDialog2(activity, R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setConfirmText(button);
        dialog.setCancelVisible(false);
        dialog.setConfirmListener(listener);
    }

    /** A question with a cancel and a confirm button. */
    public static void showDialog(Activity activity, String title, String message, String cancel, String confirm,
                                  AlertDialog2.ConfirmDialogListener listener) {
        dismissDialog();
        if (activity == null) return;
        dialog = new AlertDialog2(activity, R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setCancelText(cancel);
        dialog.setConfirmText(confirm);
        dialog.setCancelVisible(true);
        dialog.setOnButtonClickListener(listener);
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
