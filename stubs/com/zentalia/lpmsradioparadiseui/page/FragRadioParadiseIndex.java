/* Stand-in for the home page of the Radio Paradise UI module, which is not in this project. */
package com.zentalia.lpmsradioparadiseui.page;

import com.zentalia.musicserviceui.ServicePage;

public class FragRadioParadiseIndex extends ServicePage {
    public FragRadioParadiseIndex() {
        super("Radio Paradise");
    }
}
