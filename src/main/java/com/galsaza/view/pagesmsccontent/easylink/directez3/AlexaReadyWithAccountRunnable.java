/*
 * Runnable posted when the speaker reports a signed-in Alexa account. It opens the Alexa ready
 * page marked as logged in.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez3;

class AlexaReadyWithAccountRunnable implements Runnable {
    final AmazonLoginCallback parent;

    AlexaReadyWithAccountRunnable(AmazonLoginCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.owner.showAlexaReady(parent.item, true);
    }
}
