package com.galsaza.view.pagesdevconfig.alexa_alarm.view;

import com.galsaza.view.pagesmsccontent.FragTabBackBase;

/**
 * Base of the voice-assistant alarm pages (in the host's R.id.vfrag): the page's root view, the
 * speaker it shows, and the steps a page sets itself up in (views, listeners, the rest; skin).
 */
public class FragAlexaAlarmBase extends FragTabBackBase {
    /** uuid of the speaker whose alarms the page shows. */
    protected String deviceUuid = "";

    /** Finds the page's views in rootView and fills them. */
    public void setupViews() {
    }

    public void setupListeners() {
    }

    /** What is left once views and listeners are set. */
    public void finishSetup() {
    }

    /** Tints the page's icons in the theme's colours. */
    public void applySkin() {
    }
}
