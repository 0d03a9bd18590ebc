package com.galsaza.action.skin;

/** Told to the pages that observe MenuSlideManager when the app's skin (its colours and art) changed. */
public class SkinChangeMessage {
}
