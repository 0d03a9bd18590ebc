/*
 * Runs app start-up from a content provider's creation hook. When the provider's context is the
 * Application, it passes that context to AppInit, and it starts debug tools only when AppInit
 * reports debug mode. Every data operation is an inert stub.
 */
package com.zentalia.wiimu.common;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * Runs the app initialization when the provider is created, before Application#onCreate().
 */
public final class XInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        Context application = getContext();
        // If getContext() is null or is not an Application, all initialization is skipped, yet
        // onCreate still returns true, so the provider counts as loaded.
        if (application instanceof Application) {
            AppInit.init((Application) application);
            if (AppInit.isDebugMode()) {
                AppInit.startDebugTools();
            }
        }
        return true;
    }

    /**
     * The provider serves no data: query, getType and insert always return null, and delete and
     * update always report 0 rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
