/*
 * Keeps at most one message dialog on screen through a static reference. show closes any dialog it
 * has open, then builds a new one from the item's values, applying each custom background, colour
 * and size only when the item's flag or size asks for it.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.view.dlg.msgdlg.MessageDlgItem;

/** Shows one message dialog at a time (title, message, confirm button) as a MessageDlgItem describes it. */
public class MessageDlgUtils {
    /**
     * Static, so it is shared across activities and every show or dismiss acts on the same one.
     */
    private static Dialog dialog;

    public static void show(MessageDlgItem item, View.OnClickListener confirm) {
        // For a finishing or missing activity nothing happens, and any earlier dialog stays open.
        if (item.activity == null || item.activity.isFinishing()) return;
        dismiss();
        LinearLayout box = new LinearLayout(item.activity);
        box.setOrientation(LinearLayout.VERTICAL);
        if (item.isDlgBGCustom) box.setBackgroundResource(item.dlg_bg);
        TextView title = new TextView(item.activity);
        title.setText(item.title);
        if (item.isTitleCustomColor) title.setTextColor(item.titleColor);
        // Sizes are in pixels and used only above 0; otherwise the default size stays.
        if (item.titleTxtCustomSize > 0) title.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.titleTxtCustomSize);
        TextView message = new TextView(item.activity);
        message.setText(item.message);
        message.setGravity(item.message_gravity);
        if (item.isMessageCustomColor) message.setTextColor(item.messageColor);
        if (item.messageTxtCustomSize > 0) message.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.messageTxtCustomSize);
        Button ok = new Button(item.activity);
        ok.setText(item.btnConfimText);
        ok.setTextColor(item.btnConfimColor);
        if (item.isBtnsCustomBG) ok.setBackgroundResource(item.btnConfirmBG);
        // The button itself does not close the dialog; confirm or a dismiss() call must.
        ok.setOnClickListener(confirm);
        box.addView(title);
        box.addView(message);
        box.addView(ok);
        dialog = new Dialog(item.activity);
        dialog.setContentView(box);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so a second dismiss does nothing.
            dialog = null;
        }
    }
}
