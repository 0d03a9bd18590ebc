package com.jaltalor.platform.player.audio.entity;

/** How the playlist moves on: in order (stopping at the end), in order repeating, one track repeating, shuffled. */
public enum PlaybackMode {
    LIST, LIST_REPEAT, SINGLE_REPEAT, SHUFFLE
}
