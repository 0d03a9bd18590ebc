package com.galsaza.view.pagesmsccontent.easylink.directez3;

/**
 * Used when the speaker is signed out and gave no profile. Shows the ready page as not logged in.
 */
class AlexaReadyRunnable implements Runnable {
    final AmazonLoginCallback parent;

    AlexaReadyRunnable(AmazonLoginCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.owner.showAlexaReady(parent.item, false);
    }
}
