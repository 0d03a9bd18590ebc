/* Stand-in for the sign-in page of the SoundCloud UI module, which is not in this project. */
package com.zentalia.lpmssoundcloudui.page;

import com.zentalia.musicserviceui.ServicePage;

public class FragSoundCloudLogin extends ServicePage {
    public FragSoundCloudLogin() {
        super("SoundCloud");
    }
}
