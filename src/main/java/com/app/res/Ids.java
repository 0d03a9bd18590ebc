/*
 * Repeats view ids from com.galsaza.R under com.app.res: each field holds the int of the R.id
 * field of the same name, so views can be found through this class.
 */
package com.app.res;

import com.galsaza.R;

/** The view ids of the TuneIn pages, in the app's resources. */
public class Ids {
    public static final int browse_rv = R.id.browse_rv;
    public static final int top_back_ll = R.id.top_back_ll;
    public static final int top_search = R.id.top_search;
    public static final int top_list = R.id.top_list;
    public static final int left_icon = R.id.left_icon;
    public static final int mid_icon = R.id.mid_icon;
    public static final int top_title = R.id.top_title;
    /**
     * Ids of the favourites page, then from program_details_play_btn on, of the program details
     * page.
     */
    public static final int favorites_rv = R.id.favorites_rv;
    public static final int favorites_empty_tips = R.id.favorites_empty_tips;
    public static final int favorites_tip_msg_rl = R.id.favorites_tip_msg_rl;
    public static final int program_details_play_btn = R.id.program_details_play_btn;
    public static final int program_details_no_msg_rl = R.id.program_details_no_msg_rl;
    public static final int program_details_content_rv = R.id.program_details_content_rv;
    public static final int program_details_nomsg_tv = R.id.program_details_nomsg_tv;
}
