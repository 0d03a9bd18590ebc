/*
 * Gathers layout resource ids from the R class into static final ints of this package, so code
 * here can name them through LayoutIds without importing R; each field holds exactly the value
 * R.layout gives it.
 */
package com.zentalia.wiimu.common;

import com.galsaza.R;

/** The layouts the shared widgets and view bindings inflate, as R names them. */
public final class LayoutIds {

    private LayoutIds() {
    }

    /**
     * Most names are camel-cased forms of the layout file names; dialog_content_view and
     * loading_view keep the files' own spelling.
     */
    public static final int commonDialogAlert = R.layout.common_dialog_alert;
    public static final int commonDialogBottomListFooter = R.layout.common_dialog_bottom_list_footer;
    public static final int commonDialogBottomListHeader = R.layout.common_dialog_bottom_list_header;
    public static final int commonDialogContent = R.layout.common_dialog_content;
    public static final int commonDialogInput = R.layout.common_dialog_input;
    public static final int commonIncludeRecycler = R.layout.common_include_recycler;
    public static final int commonLayoutEmptyView = R.layout.common_layout_empty_view;
    public static final int customEmptyView = R.layout.custom_empty_view;
    public static final int dialogRecyclerView = R.layout.dialog_recycler_view;
    public static final int dialog_content_view = R.layout.dialog_content_view;
    public static final int loading_view = R.layout.loading_view;
    public static final int searchBar = R.layout.search_bar;
}
