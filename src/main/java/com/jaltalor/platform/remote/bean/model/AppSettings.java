package com.jaltalor.platform.remote.bean.model;

/** The answer to albums/browse: an album's track page as the open API gives it (read as it comes). */
public class AppSettings {
}
