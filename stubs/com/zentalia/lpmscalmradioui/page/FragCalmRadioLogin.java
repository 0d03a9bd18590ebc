/* Stand-in for the sign-in page of the Calm Radio UI module, which is not in this project. */
package com.zentalia.lpmscalmradioui.page;

import com.zentalia.musicserviceui.ServicePage;

public class FragCalmRadioLogin extends ServicePage {
    public FragCalmRadioLogin() {
        super("Calm Radio");
    }
}
