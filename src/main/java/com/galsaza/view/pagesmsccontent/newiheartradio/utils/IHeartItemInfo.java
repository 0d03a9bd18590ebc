package com.galsaza.view.pagesmsccontent.newiheartradio.utils;

import androidx.fragment.app.FragmentActivity;

/** Where the iHeartRadio pages open the next page: the host activity and its container id. */
public class IHeartItemInfo {
    private FragmentActivity fragmentActivity;
    private int fragId;
    private int type;

    public IHeartItemInfo() {
    }

    public IHeartItemInfo(FragmentActivity fragmentActivity, int fragId, int type) {
        this.fragmentActivity = fragmentActivity;
        this.fragId = fragId;
        this.type = type;
    }

    public FragmentActivity getFragmentActivity() {
        return fragmentActivity;
    }

    public int getFragId() {
        return fragId;
    }
}
