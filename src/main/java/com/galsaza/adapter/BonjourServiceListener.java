package com.galsaza.adapter;

import com.bonjour.browser.discovery.BonjourBrowser;
import com.bonjour.browser.model.BonjourServiceInfo;

/** Told of each service a BonjourBrowser finds. */
public abstract class BonjourServiceListener implements BonjourBrowser.Listener {
    @Override
    public abstract void onServiceAdd(BonjourServiceInfo service);
}
