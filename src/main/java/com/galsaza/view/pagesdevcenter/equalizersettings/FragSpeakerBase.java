package com.galsaza.view.pagesdevcenter.equalizersettings;

import androidx.fragment.app.Fragment;

/** Base of the full-screen pages about one speaker (its sound, its diagnostics). */
public class FragSpeakerBase extends Fragment {
}
