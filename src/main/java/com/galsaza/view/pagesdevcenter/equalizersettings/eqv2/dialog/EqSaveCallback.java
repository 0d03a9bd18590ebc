package com.galsaza.view.pagesdevcenter.equalizersettings.eqv2.dialog;

/** The answer of the save-preset dialog: a name typed, or an existing preset's name picked. */
public interface EqSaveCallback {
    void onNameInput(String str);

    void onNameSelected(String str);
}
