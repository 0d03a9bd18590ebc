package com.galsaza.view.pagesmsccontent.amazon;

import com.galsaza.view.pagesmsccontent.FragTabBackBase;

/**
 * Base of the Alexa pages. Each page builds itself in onCreateView and calls its own steps; the
 * steps below are the ones the pages name, empty here.
 */
public class FragAmazonBase extends FragTabBackBase {

    public void loadData() {
    }

    public void loadSkin() {
    }

    public void updateSkin() {
    }

    public void applyInitialTheme() {
    }

    public void bindClickListeners() {
    }

    public void bindEvents() {
    }

    public void setupListeners() {
    }
}
