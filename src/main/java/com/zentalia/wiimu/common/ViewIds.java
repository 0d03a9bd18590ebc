/*
 * Copies view ids from the R class into static final ints of this package, one field per id, each
 * holding exactly the R.id value of the same name; nothing here checks which layouts contain them.
 */
package com.zentalia.wiimu.common;

import com.galsaza.R;

/** The view ids the shared widgets and pages look up, as R names them. */
public final class ViewIds {

    /**
     * Only static fields; no instance is ever made.
     */
    private ViewIds() {
    }

    /**
     * Field names repeat the R.id names as they stand, snake case or camel case alike, so renaming
     * an id in a layout means renaming it here too, or the R.id reference on the right stops
     * compiling.
     */
    public static final int amazon_music_login_wv = R.id.amazon_music_login_wv;
    /**
     * Fields are listed in alphabetical order of name; keeping that order makes a missing or
     * duplicate id easy to spot, and the compiler rejects two fields with the same name.
     */
    public static final int back_btn = R.id.back_btn;
    /**
     * A lookup such as findViewById with one of these ids returns null when the inflated layout
     * lacks a view with that id, so the id alone does not say which layout it belongs to.
     */
    public static final int btnCancel = R.id.btnCancel;
    public static final int btnOk = R.id.btnOk;
    public static final int button = R.id.button;
    public static final int buttons = R.id.buttons;
    public static final int content = R.id.content;
    public static final int contentContainer = R.id.contentContainer;
    public static final int content_layout = R.id.content_layout;
    public static final int delete = R.id.delete;
    public static final int edit_pin = R.id.edit_pin;
    public static final int empty_dec = R.id.empty_dec;
    public static final int etInput = R.id.etInput;
    public static final int ffFooterContainer = R.id.ffFooterContainer;
    public static final int ffHeaderContainer = R.id.ffHeaderContainer;
    public static final int footerCancel = R.id.footerCancel;
    public static final int footerContainer = R.id.footerContainer;
    public static final int footerTopLine = R.id.footerTopLine;
    public static final int foreground_container = R.id.foreground_container;
    public static final int frag_tidal_my_music_rv = R.id.frag_tidal_my_music_rv;
    public static final int headerBottomLine = R.id.headerBottomLine;
    public static final int headerContainer = R.id.headerContainer;
    public static final int headerTitle = R.id.headerTitle;
    public static final int indicator_container = R.id.indicator_container;
    public static final int input = R.id.input;
    public static final int layoutBg = R.id.layoutBg;
    public static final int llContent = R.id.llContent;
    public static final int logo = R.id.logo;
    public static final int message = R.id.message;
    public static final int message_text = R.id.message_text;
    public static final int noBtn = R.id.noBtn;
    public static final int ofViewFrame = R.id.ofViewFrame;
    public static final int okBtn = R.id.okBtn;
    public static final int recycleView = R.id.recycleView;
    public static final int rl_search = R.id.rl_search;
    public static final int rootContainer = R.id.rootContainer;
    public static final int rvCustomList = R.id.rvCustomList;
    public static final int rvPeqList = R.id.rvPeqList;
    public static final int subTips = R.id.subTips;
    public static final int switchEq = R.id.switchEq;
    public static final int tidal_header_back = R.id.tidal_header_back;
    public static final int tidal_header_end_icon = R.id.tidal_header_end_icon;
    public static final int tidal_search_del = R.id.tidal_search_del;
    public static final int tidal_search_ed = R.id.tidal_search_ed;
    public static final int tips = R.id.tips;
    public static final int title_text = R.id.title_text;
    public static final int tunein_buy_close_btn = R.id.tunein_buy_close_btn;
    public static final int tunein_buy_header = R.id.tunein_buy_header;
    public static final int tunein_header_container = R.id.tunein_header_container;
    public static final int tunein_login_rl = R.id.tunein_login_rl;
    public static final int tunein_webview_title = R.id.tunein_webview_title;
    public static final int tvAutofit = R.id.tvAutofit;
    public static final int tvSubTitle = R.id.tvSubTitle;
    public static final int tvTitle = R.id.tvTitle;
    public static final int tv_cancel = R.id.tv_cancel;
    public static final int view_head = R.id.view_head;
    /**
     * The list ends here; a new id is added as a further line of the same form in its alphabetical
     * place.
     */
    public static final int webPeq = R.id.webPeq;
}
