package com.galsaza.view.pagesmsccontent.pandora;

import com.galsaza.model.PresetModeItem;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

/**
 * Base of the Pandora pages: each inflates its layout, then finds its views (findViews), wires
 * them (bindListeners) and colours them (applyTheme). A station's preset choice goes to the
 * speaker's preset slots.
 */
public class FragTabPandoraBase extends FragTabBackBase {

    /** Finds the page's views in rootView. */
    public void findViews() {
    }

    /** Recolours the page after the skin changed. */
    public void onSkinChanged() {
    }

    /** Offers the station for one of the speaker's preset slots. */
    protected void openPresetItem(PresetModeItem item) {
        new PubPresetFuc().doPresetRadios(item);
    }

    /** After a row was handed to the speaker to play; pages that follow it override this. */
    protected void afterItemClick() {
    }
}
