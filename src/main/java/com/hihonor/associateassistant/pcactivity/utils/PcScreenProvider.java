/*
 * Answers cross-process call() requests with a Bundle describing the PC screen window, built from
 * PcScreenManager, SidebarManger and the SDK's current AssistMode. call dispatches on the method
 * string to putWindowInfo, putViewBounds or a focus change, and hands back a new Bundle that stays
 * empty when the method is unknown or a needed singleton is missing. The query, insert, update,
 * delete and getType overrides are stubs returning null or 0, so call() is the only working entry
 * point.
 */
package com.hihonor.associateassistant.pcactivity.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.pcactivity.PcScreenManager;
import com.hihonor.associateassistant.pcactivity.SidebarManger;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;

public class PcScreenProvider extends ContentProvider {
    private static final String TAG = PcScreenProvider.class.getSimpleName();

    /**
     * Writes only the view bounds; with no PcScreenManager the bundle is left empty and the caller
     * still receives it.
     */
    private void putViewBounds(Bundle bundle) {
        PcScreenManager pcScreenManager = PcScreenManager.getInstance();
        if (pcScreenManager == null) {
            AaLog.debug(TAG, "pcScreenManager is null");
            return;
        }
        bundle.putParcelable("pcScreenViewBounds", pcScreenManager.calculateViewBounds());
    }

    /**
     * The sidebar manager, the screen manager and the mode must all be non-null before anything is
     * written, so a caller sees either every window key or none of them.
     */
    private void putWindowInfo(Bundle bundle) {
        SidebarManger sidebarManger = SidebarManger.getInstance(Environment.getContext());
        PcScreenManager pcScreenManager = PcScreenManager.getInstance();
        AssistMode mode = SdkEnvironment.getInstance().getCurrentMode();
        if (sidebarManger == null || pcScreenManager == null || mode == null) {
            AaLog.debug(TAG, "sidebarManager or pcScreenManager or AssistMode is null");
            return;
        }

        // The refresh runs before the reads so the visibility and multi-window flags below come
        // from the refreshed window mode.
        pcScreenManager.refreshWindowMode();
        // 获取当前PC窗口状态
        bundle.putBoolean("pcScreenIsVisible", pcScreenManager.isVisible());
        bundle.putBoolean("pcScreenIsInMultiWindowMode", pcScreenManager.isFreeForm());
        bundle.putBoolean("pcScreenIsShowGuideView", pcScreenManager.isGuideViewShown());
        // Uses the same key as putViewBounds, so clients read the bounds the same way whichever
        // method they called.
        bundle.putParcelable("pcScreenViewBounds", pcScreenManager.calculateViewBounds());

        // 多窗口模式下使用任务缩放比例，否则为1
        float taskScale = pcScreenManager.isFreeForm() ? pcScreenManager.getTaskScale() : 1.0f;
        // For example, a freeform window with a task scale of 0.5 stores 0.5, while a full-screen
        // window stores 1.0 whatever getTaskScale returns.
        bundle.putFloat("pcScreenTaskScale", taskScale);

        // 悬浮侧边栏方向及尺寸
        bundle.putInt("pcScreenFloatSidebarDirection", pcScreenManager.getSidebarDirection());
        bundle.putInt("pcScreenFloatSidebarWidth", pcScreenManager.getSidebarWidth());
        bundle.putInt("pcScreenFloatSidebarHeight", pcScreenManager.getSidebarHeight());
    }

    @Override
    public boolean onCreate() {
        AaLog.error(TAG, "PcScreenProvider created");
        return false;
    }

    @Nullable
    @Override
    public Bundle call(
            @NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        AaLog.error(TAG, "provider call() func is invoked, method is : " + method);
        Bundle bundle = new Bundle();
        // Method names are matched exactly and case-sensitively; arg and extras are ignored by
        // every branch.
        if ("getPcScreenWindowInfo".equals(method)) {
            putWindowInfo(bundle);
        } else if ("getPcScreenViewBounds".equals(method)) {
            putViewBounds(bundle);
        } else if ("changeFocusToPcScreenWindow".equals(method)) {
            // Nothing is written to the bundle. Before a PC screen has set up the manager, this
            // does nothing.
            PcScreenManager.getInstance().changeFocusToPcScreenWindow();
        } else {
            // An unknown method still returns an empty Bundle rather than null.
            AaLog.debug(TAG, "provider call() method is invalidate");
        }

        return bundle;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(
            @NonNull Uri uri,
            @Nullable String[] projection,
            @Nullable String selection,
            @Nullable String[] selectionArgs,
            @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(
            @NonNull Uri uri,
            @Nullable ContentValues values,
            @Nullable String selection,
            @Nullable String[] selectionArgs) {
        return 0;
    }
}
