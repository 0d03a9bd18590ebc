package com.galsaza.model.qobuz;

import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

/** An album of the download charts. */
public class QobuzDownloadChartsItem extends QobuzNewReleasesItem {
}
