/* Stand-in for the sign-in page of the SoundMachine UI module, which is not in this project. */
package com.zentalia.lpmssoundmachineui.page;

import com.zentalia.musicserviceui.ServicePage;

public class FragSoundMachineLogin extends ServicePage {
    public FragSoundMachineLogin() {
        super("SoundMachine");
    }
}
