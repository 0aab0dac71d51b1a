/*
 * Serves no content: each of the five data methods only checks that uri is non-null and returns 0
 * or null. The provider exists for its onCreate hook, which hands the provider's Context to
 * DeviceStorage.instance.init when the system creates the provider.
 */
package com.cylalor.kotpref.initializer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import app.storage.DeviceStorage;

/**
 * KotprefInitProvider
 *
 * 在应用进程启动之初用应用上下文初始化<i>DeviceStorage</i>.
 *
 **/
public final class KotprefInitProvider extends ContentProvider {

    public KotprefInitProvider() {}

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Intrinsics.checkNotNullParameter throws when uri is null, matching the non-null contract
        // of a Kotlin override; nothing is ever deleted.
        Intrinsics.checkNotNullParameter(uri, "uri");
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return null;
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // getContext() is null only when the provider is not attached to a context, so init never
        // receives null.
        if (context == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        // Any exception from init propagates out of onCreate; returning true reports a successful
        // start.
        DeviceStorage.instance.init(context);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return 0;
    }
}
