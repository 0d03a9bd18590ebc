package com.galsaza.model.qobuz;

import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

/** An album selected by Qobuz. */
public class QobuzSelectedByQobuzItem extends QobuzNewReleasesItem {
}
