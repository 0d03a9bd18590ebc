package com.galsaza.model;

import android.content.Context;

/** A page's progress overlay: shown or not, its message, and how it behaves. */
public class CusDialogProgItem {
    public Context cxt;
    public boolean visible;
    public String message = "";
    /** The page draws its own overlay instead of the shared one. */
    public boolean bAutoDefineDialog;
    /** The title bar's back button still works while it shows. */
    public boolean bNavigationBackClick;
}
