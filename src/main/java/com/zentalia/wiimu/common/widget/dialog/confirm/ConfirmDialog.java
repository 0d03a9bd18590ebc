/*
 * Lays out a title above a row of cancel and confirm buttons, inside a vertical LinearLayout that
 * becomes the dialog's content view; the texts and the confirm listener come from the builder.
 */
package com.zentalia.wiimu.common.widget.dialog.confirm;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentalia.wiimu.common.widget.dialog.CustomDialog2;

/** A question with cancel and confirm buttons; confirm tells the listener, both close it. */
public class ConfirmDialog extends CustomDialog2 {

    public interface OnConfirmListener {
        void onConfirm(View view);
    }

    public ConfirmDialog(CustomDialogBuilder builder) {
        // The root is made here and passed down so that the super call can take it as the content
        // view and the body can then fill it.
        this(builder, new LinearLayout(builder.getContext()));
    }

    private ConfirmDialog(CustomDialogBuilder builder, LinearLayout root) {
        super(builder, root);
        Context context = builder.getContext();
        // 16 dp converted to pixels and truncated; at density 2.0 it is 32.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText(builder.getTitle());
        root.addView(title);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(builder.getCancelText());
        cancel.setOnClickListener(v -> dismiss());
        Button confirm = new Button(context);
        confirm.setText(builder.getConfirmText());
        confirm.setOnClickListener(v -> {
            // Dismisses first, then calls the listener with the confirm button; the listener is
            // read from the builder at click time.
            dismiss();
            if (builder.getConfirmListener() != null) builder.getConfirmListener().onConfirm(v);
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(buttons);
    }
}
