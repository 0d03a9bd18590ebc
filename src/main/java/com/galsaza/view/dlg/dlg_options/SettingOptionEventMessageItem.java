package com.galsaza.view.dlg.dlg_options;

/** Posted on the EventBus when the current speaker's name changed: the open settings menu shows the new name. */
public class SettingOptionEventMessageItem {
}
