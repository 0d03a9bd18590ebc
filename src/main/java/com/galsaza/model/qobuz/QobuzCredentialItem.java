package com.galsaza.model.qobuz;

/** What the account's subscription allows (user.credential.parameters). */
public class QobuzCredentialItem {
    public boolean parameters_hires_purchases_streaming;
    public boolean parameters_hires_streaming;
}
