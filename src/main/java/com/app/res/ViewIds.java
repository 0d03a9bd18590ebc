package com.app.res;

import com.galsaza.R;

/** The view ids of the TuneIn header and sign-in page, in the app's resources. */
public class ViewIds {
    public static final int tunein_header_container = R.id.tunein_header_container;
    public static final int tunein_login_rl = R.id.tunein_login_rl;
    public static final int tunein_buy_header = R.id.tunein_buy_header;
    public static final int tunein_buy_close_btn = R.id.tunein_buy_close_btn;
    public static final int tunein_webview_title = R.id.tunein_webview_title;
}
