package com.jaltalor.platform.common.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks the SDK's public entry points, kept whole by the shrinker. */
@Retention(RetentionPolicy.CLASS)
public @interface NotProguard {
}
