package com.galsaza.model.qobuz;

import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

/** An album selected by the media. */
public class QobuzSelectedByTheMediaItem extends QobuzNewReleasesItem {
}
