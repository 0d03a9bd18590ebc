/* Stand-in for the home page of the SoundMachine UI module, which is not in this project. */
package com.zentalia.lpmssoundmachineui.page;

import com.zentalia.musicserviceui.ServicePage;

public class FragSoundMachineIndex extends ServicePage {
    public FragSoundMachineIndex() {
        super("SoundMachine");
    }
}
