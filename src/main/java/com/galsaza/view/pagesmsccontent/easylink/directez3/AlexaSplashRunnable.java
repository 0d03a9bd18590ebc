/*
 * Runnable posted when an Alexa profile arrives. It keeps that profile and, when run, passes it
 * with the owner's device to the owner fragment's splash page.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

import com.galsaza.model.amazon.AlexaProfileInfo;

class AlexaSplashRunnable implements Runnable {
    final AmazonLoginCallback parent;
    final AlexaProfileInfo info;

    AlexaSplashRunnable(AmazonLoginCallback parent, AlexaProfileInfo info) {
        this.parent = parent;
        this.info = info;
    }

    @Override
    public void run() {
        parent.owner.showAlexaSplash(parent.item, info);
    }
}
