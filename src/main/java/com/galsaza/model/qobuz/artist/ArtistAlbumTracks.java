package com.galsaza.model.qobuz.artist;

import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

/** An album of an artist's page and discography. */
public class ArtistAlbumTracks extends QobuzNewReleasesItem {
}
