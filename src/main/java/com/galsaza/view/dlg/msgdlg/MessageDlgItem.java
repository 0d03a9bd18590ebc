/*
 * Carries what a message dialog shows, as a single object with no logic of its own. Until the
 * caller sets them, the int fields hold 0, the booleans false and the object fields null.
 */
package com.galsaza.view.dlg.msgdlg;

import android.app.Activity;

/** What a one-button message dialog shows: texts, colours, sizes and backgrounds. */
public class MessageDlgItem {
    public Activity activity;
    public String title;
    public String message;
    public String btnConfimText;
    public int btnConfimColor;
    public String btnCancelText;
    public int btnCancelColor;
    public int message_gravity;
    public boolean isDlgBGCustom;
    public int dlg_bg;
    public boolean isBtnsCustomBG;
    public int btnConfirmBG;
    public boolean isTitleCustomColor;
    public int titleColor;
    public boolean isMessageCustomColor;
    public int messageColor;
    public int titleTxtCustomSize;
    public int messageTxtCustomSize;
}
