package com.zentalia.wiimu.common.widget.dialog.internal.content;

/** What fills the middle of a CustomDialog2: a view (ViewContent) or an adapter's rows (AdapterContent). */
public interface DialogContent {
}
