/*
 * Shows the password form for a network and hands the typed password back with whether one had
 * been saved. The prompt and listener must be set before the dialog is first shown, because
 * onCreate reads them then. Neither button closes the dialog; the listener decides.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.R;
import com.zalsabex.SkinResources;

/** Asks for a network's password (the one saved before filled in) for a speaker to join it. */
public class PasswordDialog extends Dialog {

    public interface PasswordDialogListener {
        void onCancel();

        /** firstTime: no password had been saved for the network. */
        void onConfirm(boolean firstTime, String password);
    }

    private final String savedPassword;
    private final String deviceName;
    /**
     * Read only in onCreate, so setPromptText after showing has no effect on the shown text.
     */
    private String prompt = "";
    private PasswordDialogListener listener;

    public PasswordDialog(Context context, String savedPassword, String deviceName) {
        super(context);
        // Null becomes "" so the isEmpty test in onCreate works and the field starts blank.
        this.savedPassword = savedPassword == null ? "" : savedPassword;
        this.deviceName = deviceName;
    }

    public void setPromptText(String prompt) {
        this.prompt = prompt;
    }

    public void setDialogListener(PasswordDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_password);
        setTitle(deviceName);
        ((TextView) findViewById(R.id.tv_prompt)).setText(prompt);
        EditText edit = findViewById(R.id.edit_password);
        edit.setText(savedPassword);
        Button ok = findViewById(R.id.btn_confirm);
        ok.setText(SkinResources.getString("adddevice_Continue"));
        ok.setOnClickListener(v -> {
            // firstTime is true when the saved password was empty. The text goes out as typed, not
            // trimmed.
            if (listener != null) listener.onConfirm(savedPassword.isEmpty(), edit.getText().toString());
        });
        Button cancel = findViewById(R.id.btn_cancel);
        cancel.setText(SkinResources.getString("adddevice_Cancel"));
        cancel.setOnClickListener(v -> {
            if (listener != null) listener.onCancel();
        });
    }
}
