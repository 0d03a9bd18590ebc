package com.primemusic.lib.callback;

/** The answer to a confirm dialog. */
public interface DialogCallback {
    void onConfirm();

    void onCancel();
}
