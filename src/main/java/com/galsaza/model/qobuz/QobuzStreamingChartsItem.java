package com.galsaza.model.qobuz;

import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

/** An album of the streaming charts. */
public class QobuzStreamingChartsItem extends QobuzNewReleasesItem {
}
