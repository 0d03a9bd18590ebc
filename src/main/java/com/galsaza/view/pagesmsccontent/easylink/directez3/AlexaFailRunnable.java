/*
 * Runnable posted after an Alexa profile request fails. It opens the Alexa ready page marked as
 * not logged in.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

class AlexaFailRunnable implements Runnable {
    final AmazonLoginCallback parent;

    AlexaFailRunnable(AmazonLoginCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.owner.showAlexaReady(parent.item, false);
    }
}
