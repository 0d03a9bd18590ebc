package com.galsaza.model.deezer;

/** The speaker's answer to a Deezer sign-in: a refusal carries the service's message (or an error). */
public class DeezerLoginUserInfoItem extends DeezerUserInfoItem {
    public String error;
    public String message;
}
