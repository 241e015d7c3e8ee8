/*
 * Runs a Wi-Fi Display sink session through a JNI library, as a process-wide singleton.
 * startNativeConnect opens the surface activity and starts a background task. That task waits for
 * a surface, opens the native session and stores its handle, which play, pause, sendHidEventByte
 * and teardown pass back to native code. The notify methods update the connection, play and UIBC
 * state and post message codes to the handler given by setWfdManagerHandler. mIsSessionStackEmpty
 * is shared by teardown and the task, so a session torn down while connecting is not opened, or is
 * disposed right after opening. init must run before a connect, because the surface activity is
 * started from the stored activity.
 */
package com.hihonor.associateassistant.wfd.client;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.wfd.client.net.WifiP2pDeviceManager;
import com.hihonor.associateassistant.wfd.constants.Constants;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;

/**
 * Mtk platform wfd manager
 */
public class MtkWfdManager implements IWfdPlatform {
    private static final String TAG;

    /**
     * Error codes matched in notifyError; any other code is ignored there.
     */
    private static final int WFD_ERROR_UNKNOWN = 1;

    private static final int WFD_ERROR_RTSP_FAILURE = 2;

    private WifiP2pDeviceManager mWifiP2pDeviceManager;

    private static volatile MtkWfdManager sInstance;

    /**
     * Becomes false once a connect starts and true after teardown or unInit; StartSessionTask
     * checks it both before and after nativeConnect.
     */
    private boolean mIsSessionStackEmpty = true;

    private boolean mServiceAlreadyBound = false;

    /**
     * Ordinal of Constants.WfdState, written only by notifyPause and notifyPlay, so getStatus
     * returns 0 until one of them runs.
     */
    private int mState;

    /**
     * True until notifyConnected and true again after onDisplayDisconnect; it gates HID sending,
     * UIBC messages and a second native dispose.
     */
    private boolean mIsDisconnected = true;

    private Activity mActivity;

    private Surface mSurface;

    /**
     * Handle returned by nativeConnect and passed to every other native call; it is 0 before the
     * first connect.
     */
    private long mNativePtr;

    private boolean mIsUibcEnabled;

    /**
     * Static, so the last handler set is shared by every caller; every notify method posts its
     * message codes here.
     */
    private static Handler mWfdManagerHandler;

    static {
        TAG = MtkWfdManager.class.getSimpleName();
        // A load failure is only logged, so each later native call throws UnsatisfiedLinkError,
        // which each caller catches and logs.
        try {
            System.loadLibrary("wfdsink_mtk_jni");
            AaLog.info(TAG, "Library loaded successfully");
        } catch (UnsatisfiedLinkError e) {
            AaLog.error(TAG, "Failed to load library, the reason is : " + e);
        }
    }

    private MtkWfdManager() {
        mIsSessionStackEmpty = true;
        mIsDisconnected = true;
    }

    /**
     * getInstance
     *
     * @return MtkWfdManager
     */
    public static MtkWfdManager getInstance() {
        // Double-checked locking; sInstance is volatile, so a thread never sees a partly built
        // instance.
        if (sInstance == null) {
            synchronized (MtkWfdManager.class) {
                if (sInstance == null) {
                    sInstance = new MtkWfdManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * setSurface
     *
     * @param surface surface
     */
    @Override
    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    @Override
    public void setWfdManagerHandler(Handler wfdManagerHandler) {
        mWfdManagerHandler = wfdManagerHandler;
    }

    @Override
    public void startNativeConnect(WifiP2pDevice wfdDevice) {
        AaLog.info(TAG, "startConnect");
        startSurfaceActivity();
        String peerDeviceInfo = WifiP2pDeviceManager.getDeviceIp(wfdDevice)
                + ":" + wfdDevice.getWfdInfo().getControlPort();
        AaLog.debug(TAG, "peerDeviceInfo: " + peerDeviceInfo);
        new StartSessionTask(peerDeviceInfo).execute();
        // Marks a session as pending; teardown sets this back to true so the task skips or
        // disposes the native session.
        mIsSessionStackEmpty = false;
    }

    @Override
    public void startBindService() {
        mServiceAlreadyBound = true;
    }

    @Override
    public boolean getServiceAlreadyBound() {
        return mServiceAlreadyBound;
    }

    /**
     * setSurfacePropEx
     *
     * @param bundle bundle
     * @return int
     */
    @Override
    public int setSurfacePropEx(Bundle bundle) {
        // Ignores the bundle and always reports 0.
        return 0;
    }

    @Override
    public boolean isSessionStackEmpty() {
        return mIsSessionStackEmpty;
    }

    /**
     * teardownWfdOperation
     */
    @Override
    public void teardownWfdOperation() {
        onDisplayDisconnect();
    }

    /**
     * clearUpOperation
     */
    @Override
    public void clearUpOperation() {
    }

    /**
     * play
     */
    @Override
    public void play() {
        // Resumes the native display (suspend = false) only when a surface has been set.
        if (mSurface == null) {
            AaLog.error(TAG, "play: surface is null!");
            return;
        }
        try {
            nativeSuspendDisplay(mNativePtr, false, mSurface);
        } catch (UnsatisfiedLinkError e) {
            AaLog.error(TAG, "nativeSuspendDisplay play UnsatisfiedLinkError!");
        }
    }

    /**
     * pause
     */
    @Override
    public void pause() {
        if (mSurface == null) {
            AaLog.error(TAG, "pause: surface is null!");
        }
        try {
            nativeSuspendDisplay(mNativePtr, true, mSurface);
        } catch (UnsatisfiedLinkError e) {
            AaLog.error(TAG, "nativeSuspendDisplay pause UnsatisfiedLinkError!");
        }
    }

    /**
     * getStatus
     *
     * @return int
     */
    @Override
    public int getStatus() {
        return mState;
    }

    @Override
    public boolean getUIBCStatus() {
        return mIsUibcEnabled;
    }

    /**
     * sendHidEventByte
     *
     * @param hidEventBytes hidEventBytes
     */
    @Override
    public void sendHidEventByte(byte[] hidEventBytes) {
        AaLog.info(TAG, "sendHidEventByte");
        // HID events are dropped before notifyConnected and after teardown, when no native session
        // is live.
        if (mIsDisconnected) {
            AaLog.info(TAG, "sendHidEventByte: Disconnecting! Don not send!");
            return;
        }
        try {
            nativeSendUibcEvent(mNativePtr, hidEventBytes);
        } catch (UnsatisfiedLinkError e) {
            AaLog.error(TAG, "nativeSendUibcEvent UnsatisfiedLinkError!");
        }
    }

    /**
     * init
     *
     * @param activity activity
     * @param sinkMode sink mode
     */
    @Override
    public void init(Activity activity, int sinkMode) {
        // The stored activity is later used by startSurfaceActivity; the R2 flag is true only when
        // sinkMode equals the R2_SINK ordinal.
        mActivity = activity;
        mWifiP2pDeviceManager = WifiP2pDeviceManager.getInstance(mActivity);
        mWifiP2pDeviceManager
                .setWfdDeviceType(true, Constants.WfdDeviceType.PRIMARY_SINK.ordinal(),
                        (sinkMode == Constants.WfdSinkMode.R2_SINK.ordinal()));
    }

    @Override
    public void deInit() {
    }

    @Override
    public void unInit() {
        // Resets only the session and bind flags; mState, mNativePtr and the UIBC flag keep their
        // values.
        mIsSessionStackEmpty = true;
        mServiceAlreadyBound = false;
    }

    /**
     * notifyConnected
     */
    public void notifyConnected() {
        AaLog.info(TAG, "notifyConnected");
        if (mWfdManagerHandler == null) {
            AaLog.error(TAG, "WfdManagerHandler is null!");
            return;
        }
        // 1001 makes WfdManager run onWfdConnected; 1004 is handled there by cancelling the
        // 15-second connect timeout and resuming the player.
        mWfdManagerHandler.obtainMessage(1001).sendToTarget();

        // send message to player handler to resume play
        mWfdManagerHandler.obtainMessage(1004).sendToTarget();
        mWifiP2pDeviceManager.stopP2pDiscovery();
        mIsDisconnected = false;
        // A UIBC state that arrived before the connection was stored but not posted by
        // notifyUibcState, so it is posted here.
        if (mIsUibcEnabled) {
            mWfdManagerHandler.obtainMessage(1011).sendToTarget();
        }
        BigDataReportUtil.reportWifiDisplayConnectSuccess(System.currentTimeMillis());
    }

    /**
     * notifyError
     *
     * @param errorCode error code
     */
    public void notifyError(int errorCode) {
        // Only code 2 is reported, as failure "1"; code 1 is only logged, and any other code does
        // nothing.
        if (errorCode != WFD_ERROR_UNKNOWN) {
            if (errorCode == WFD_ERROR_RTSP_FAILURE) {
                AaLog.info(TAG, "notifyError: RTSP failure");
                BigDataReportUtil.reportWifiDisplayConnectFailure("1");
            }
        } else {
            AaLog.info(TAG, "notifyError: UNKNOWN");
        }
    }

    /**
     * notifyUibcState
     *
     * @param state state
     */
    public void notifyUibcState(boolean state) {
        AaLog.info(TAG, "notifyUibcState: " + state);
        // Stored even while disconnected, so notifyConnected can post the enabled state later.
        mIsUibcEnabled = state;
        if (mIsDisconnected) {
            AaLog.info(TAG, "Not Connected, return");
            return;
        }
        if (state) {
            mWfdManagerHandler.obtainMessage(1011).sendToTarget();
        } else {
            mWfdManagerHandler.obtainMessage(1012).sendToTarget();
        }
    }

    /**
     * notifyDisconnected
     */
    public void notifyDisconnected() {
        AaLog.info(TAG, "notifyDisconnected");
        mWifiP2pDeviceManager.cancelP2pConnect();
        // WfdManager handles 1008 by running onWfdDisconnect for a source-side disconnect and
        // notifying its wfd and player handlers.
        mWfdManagerHandler.obtainMessage(1008).sendToTarget();
    }

    public void notifyPause() {
        AaLog.info(TAG, "notifyPause");
        // getStatus reads this ordinal; 1005 is forwarded by WfdManager to the player handler.
        mState = Constants.WfdState.PAUSE.ordinal();
        mWfdManagerHandler.obtainMessage(1005).sendToTarget();
    }

    public void notifyPlay() {
        AaLog.info(TAG, "notifyPlay");
        mState = Constants.WfdState.PLAY.ordinal();
        mWfdManagerHandler.obtainMessage(1004).sendToTarget();
    }

    /**
     * onDisplayDisconnect
     */
    private void onDisplayDisconnect() {
        AaLog.info(TAG, "onDisplayDisconnect in");
        if (mIsDisconnected) {
            AaLog.info(TAG, "Already disconnected! Do nothing");
            // A session task still waiting or connecting sees this and opens or keeps no session.
            mIsSessionStackEmpty = true;
            return;
        }
        // Reached once per connection: the flag set below makes a repeated call take the early
        // return, so the native session is not disposed twice.
        try {
            nativeDispose(mNativePtr);
        } catch (UnsatisfiedLinkError e) {
            AaLog.error(TAG, "nativeDispose UnsatisfiedLinkError!");
        }
        mIsSessionStackEmpty = true;
        mIsDisconnected = true;
        // WfdManager handles 1008 by calling teardownOperation again, which ends at the guard
        // above because the flag is already set.
        mWfdManagerHandler.obtainMessage(1008).sendToTarget();
    }

    /**
     * Result is always -1; its work is the side effect of storing mNativePtr.
     */
    class StartSessionTask extends AsyncTask<Void, Integer, Integer> {
        private String sessionUrl;

        public StartSessionTask(String sessionUrl) {
            this.sessionUrl = sessionUrl;
        }

        @Override
        protected void onPreExecute() {
            startSurfaceActivity();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            AaLog.info(TAG, "StartSessionTask: doInBackground called");
            // Polls once per second, up to 60 times, for the surface given by setSurface; an
            // interrupt is only logged and the polling goes on.
            for (int index = 0; index < 60 && mSurface == null; index++) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    AaLog.error(TAG, "Background thread of async task interrupted");
                }
                AaLog.error(TAG, "Failed to get mSurface in attempt " + (index + 1));
            }
            AaLog.info(TAG, "startConnect");
            // Teardown during the wait cleared the pending session, so no native session is
            // opened.
            if (mIsSessionStackEmpty) {
                return -1;
            }
            try {
                mNativePtr = nativeConnect(sessionUrl, mSurface);
                // Teardown happened while nativeConnect ran, so the handle just returned is
                // disposed at once.
                if (mIsSessionStackEmpty) {
                    nativeDispose(mNativePtr);
                }
            } catch (UnsatisfiedLinkError e) {
                AaLog.error(TAG, "nativeConnect UnsatisfiedLinkError!");
            }
            return -1;
        }
    }

    /**
     * Needs init to have stored mActivity; the request code passed is 1.
     */
    private void startSurfaceActivity() {
        Intent surfaceActivityIntent = new Intent(mActivity, WfdSurfaceActivity.class);
        surfaceActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivityForResult(surfaceActivityIntent, 1);
    }

    /**
     * Each of the native methods below takes the handle from nativeConnect as its first argument,
     * except nativeConnect itself.
     */
    public native void nativeSendUibcEvent(long nativePtr, byte[] inputEvent);

    public native long nativeConnect(String peerDeviceInfo, Surface surface);

    public native void nativeSuspendDisplay(long nativePtr, boolean suspend, Surface surface);

    public native void nativeDispose(long nativePtr);

}
