package com.galsaza.utils;

import android.graphics.Bitmap;

import java.util.Observable;

/** Tells its observers the blurred background to show behind the main screen (FULL_BACKGROUD). */
public class FuzzyBackground extends Observable {

    public enum Type {FULL_BACKGROUD}

    public static class Message {
        public final Type type;
        /** null: the default background. */
        public final Bitmap bitmap;

        public Message(Type type, Bitmap bitmap) {
            this.type = type;
            this.bitmap = bitmap;
        }
    }

    private static final FuzzyBackground instance = new FuzzyBackground();

    public static FuzzyBackground getInstance() {
        return instance;
    }
}
