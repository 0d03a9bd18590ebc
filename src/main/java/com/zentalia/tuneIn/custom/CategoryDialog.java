/*
 * Builds a two-choice dialog from the entry given to setChildren and passes the chosen choice's
 * path to the listener. setChildren must come before show, which reads the type once; the listener
 * is read on each tap. dismiss closes the last dialog shown, if any.
 */
package com.zentalia.tuneIn.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack.ItemsBean;

/** Offers to show the favourites of the pressed entry's kind (its type), or all of them. */
public class CategoryDialog {
    public interface OnCategorySelectListener {
        void onCategorySelect(String path);
    }

    private final Context context;
    private AlertDialog dialog;
    private ItemsBean.ChildrenBean children;
    private OnCategorySelectListener listener;

    public CategoryDialog(Context context) {
        this.context = context;
    }

    public void setChildren(ItemsBean.ChildrenBean children) {
        this.children = children;
    }

    public void setOnCategorySelectListener(OnCategorySelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        // A missing entry or type gives an empty first choice rather than a null label.
        final String type = children == null || children.getType() == null ? "" : children.getType();
        // Index-matched to the labels: which 0 sends the type (say "music"), and which 1, the
        // "All" choice, sends an empty path.
        final String[] paths = {type, ""};
        dialog = new AlertDialog.Builder(context)
                .setItems(new String[]{type, "All"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) listener.onCategorySelect(paths[which]);
                    }
                }).create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
