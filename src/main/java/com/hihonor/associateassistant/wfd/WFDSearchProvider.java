/*
 * Exposes a content provider whose only working entry point is call(), which reports whether the
 * device's WFD resource label allows search. The standard query, insert, update, delete and
 * getType methods do nothing and return null or zero, and onCreate reports false.
 */
package com.hihonor.associateassistant.wfd;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.wfd.utils.WfdUtil;

public final class WFDSearchProvider extends ContentProvider {
    /**
     * Returns false when no context is available or when WfdUtil labels the resource as NONE. Any
     * other label counts as supported.
     */
    private boolean isResSupported() {
        Context ctx = getContext();
        if (ctx == null) {
            AaLog.error("WFDSearchProvider", "checkResIsSupportToSearch: context is null!");
            return false;
        }

        String wfdType = WfdUtil.getResLabel(ctx);
        if (wfdType.equals("NONE")) {
            return false;
        }

        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri url, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
            @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(@NonNull String method, String arg, Bundle extras) {
        Log.i("WFDSearchProvider", " call method = " + method + " ; arg = " + arg);
        // TextUtils.isEmpty covers both null and empty names, so either returns null without
        // touching the provider's context.
        if (TextUtils.isEmpty(method)) {
            return null;
        }

        Bundle bundle = null;
        // Only this method name yields a bundle, which holds the support result under IS_SUPPORT.
        // Any other name falls through and returns null.
        if ("checkResIsSupportToSearch".equals(method)) {
            boolean isSupport = isResSupported();
            bundle = new Bundle();
            bundle.putBoolean("IS_SUPPORT", isSupport);
            return bundle;
        }
        return bundle;
    }
}
