/* Stand-in for the home page of the Calm Radio UI module, which is not in this project. */
package com.zentalia.lpmscalmradioui.page;

import com.zentalia.musicserviceui.ServicePage;

public class FragCalmRadioIndex extends ServicePage {
    public FragCalmRadioIndex() {
        super("Calm Radio");
    }
}
