package com.galsaza.view.dlg.dlg_options;

/**
 * One row of the device settings menu: its icon's drawable name, its text, its status (1 shown,
 * 2 shown disabled, 3 hidden) and its type, which says what a tap opens.
 */
public class DlgPopupOptionsItemBase {
    public String icon = "";
    public String name = "";
    public int status = 1;
    public String type = "";
}
