/* Stand-in for the home page of the SoundCloud UI module, which is not in this project. */
package com.zentalia.lpmssoundcloudui.page;

import com.zentalia.musicserviceui.ServicePage;

public class FragSoundCloudIndex extends ServicePage {
    public FragSoundCloudIndex() {
        super("SoundCloud");
    }
}
