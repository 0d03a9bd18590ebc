package com.zentalia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A dialog that asks for a name: its title, a text field, and confirm and cancel buttons. */
public class ConfirmDialog extends Dialog {
    private final EditText input;
    private InputListener listener;

    public interface InputListener {
        void onNameEntered(String name);

        void onCancel();
    }

    public ConfirmDialog(Context context, int theme, String title, String confirm, String cancel) {
        super(context, theme);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        input = new EditText(context);
        Button ok = new Button(context);
        ok.setText(confirm);
        Button no = new Button(context);
        no.setText(cancel);
        box.addView(titleView);
        box.addView(input);
        box.addView(ok);
        box.addView(no);
        setContentView(box);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onNameEntered(input.getText().toString().trim());
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCancel();
            }
        });
    }

    public void setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }
}
