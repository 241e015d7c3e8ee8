/*
 * Runs the Qualcomm Wi-Fi Display sink side of a Miracast session: it binds to the vendor session
 * manager service, creates a remote session, turns Wi-Fi P2P peers into WfdDevice records and
 * starts the connection from a background task. Control passes through a fixed sequence. init
 * binds the service; the service connection callback posts 1002 to ClientEventHandler, which
 * creates the action listener. startNativeConnect then creates and stacks a session and runs
 * StartSessionTask, which initializes the session with that listener and connects to the peer.
 * Remote callbacks come back through WfdActionListenerImpl and are forwarded as message codes to
 * the handler given to setWfdManagerHandler. The session, the service binding, the mode and both
 * handlers are static, so every caller in the process shares one session.
 */
package com.hihonor.associateassistant.wfd.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pWfdInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.wfd.client.net.WifiP2pDeviceManager;
import com.hihonor.associateassistant.wfd.constants.Constants;
import com.hihonor.associateassistant.wfd.control.model.UibcErrorInfo;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.dft.DftReporter;
import com.qualcomm.wfd.WfdDevice;
import com.qualcomm.wfd.WfdEnums;
import com.qualcomm.wfd.service.ISessionManagerService;
import com.qualcomm.wfd.service.IWfdActionListener;
import com.qualcomm.wfd.service.IWfdSession;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Singleton platform implementation. init must run before startNativeConnect, because that call
 * relies on the activity, the P2P device manager and clientEventHandler that init sets up.
 */
public class QcomWfdManager implements IWfdPlatform {
    private static final String TAG = "QcomWfdManager";
    // Message sent when the start session task completed successfully
    private static final int WFD_SINK_READY_MESSAGE = 104;
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed object;
     * unInit resets it to null so the next getInstance builds a new manager.
     */
    private static volatile QcomWfdManager instance;
    /**
     * Remote session shared by every static and instance method; each wrapper checks it for null
     * and returns early or returns -1/0/false instead of calling through.
     */
    public static IWfdSession session;
    /**
     * Set only by the ServiceConnection callback and cleared on disconnect or unbind; a null value
     * means no session can be created.
     */
    private static ISessionManagerService sessionManagerService;
    /**
     * Updated only from state callbacks (PLAYING, PAUSED, STANDBY, INVALID); it stays null until
     * the first such callback arrives.
     */
    public static WfdMode mode;

    /**
     * Recreated on each init; the service connection callback and StartSessionTask post to it, so
     * it must exist before the binding completes.
     */
    private static ClientEventHandler clientEventHandler;
    /**
     * Receives the codes forwarded to the owning component; it may be set to null through
     * setWfdManagerHandler.
     */
    private static Handler wfdManagerHandler = null;
    /**
     * Holds the sessions started by startNativeConnect and is used only to refuse a second
     * concurrent connect and to decide whether teardown has anything to do; entries are never
     * popped, only cleared.
     */
    private final Stack<IWfdSession> sessionStack = new Stack<>();
    private Activity activity;
    private WifiP2pDeviceManager p2pDeviceManager;
    /**
     * Parsed from the preference string in init (default "5") and copied onto each peer WfdDevice
     * before connecting.
     */
    private int decoderLatency;
    private int sinkMode;
    /**
     * Created only when the 1002 message is handled, that is after the service connects; until
     * then initWfdSession and unregisterListener pass null.
     */
    private IWfdActionListener actionListener;
    private SharedPreferences preferences = null;

    private QcomWfdManager() {
        AaLog.info(TAG, "New QcomWfdManager");
    }

    /**
     * Creates an object of type WfdDevice filled in with bare minimum details used by WFD Provider
     * to call the required APIs, for e.x to initiate Wi-Fi Display connection
     *
     * @param wifiP2pDevice Peer device detected by Wi-Fi P2P Discovery
     * @return WfdDevice WFD Device filled in with the bare minimum details required by the Provider
     */
    public static WfdDevice convertToWfdDevice(WifiP2pDevice wifiP2pDevice) {
        AaLog.info(TAG, "convertToWfdDevice");
        WfdDevice wfdDevice;
        WifiP2pWfdInfo wfdInfo;

        if (wifiP2pDevice == null) {
            AaLog.error(TAG, "convertToWfdDevice Something amiss!! wifiP2pDevice is null");
            return null;
        }

        wfdInfo = wifiP2pDevice.getWfdInfo();
        if (wfdInfo == null) {
            AaLog.error(TAG, "convertToWfdDevice Something fishy!! WFDInfo is null for device");
            return null;
        }

        AaLog.debug(TAG, "convertToWfdDevice:wfdinfo" + wfdInfo);

        // Looks up isR2Supported by reflection rather than calling it directly. If the lookup
        // fails, isR2Supported stays null and the invoke below throws, which the second catch
        // absorbs, leaving R2 support false.
        Method isR2Supported = null;
        try {
            isR2Supported = WifiP2pWfdInfo.class.getMethod("isR2Supported", new Class[] {});
        } catch (Exception e) {
            AaLog.logException(TAG, "Failed to get WifiP2pWfdInfo.isR2Supported() method", e);
        }

        boolean isWifiDisplayR2Supported = false;
        try {
            // Only a Boolean result is accepted; any other return type leaves the flag false.
            Object invokeRet = isR2Supported.invoke(wfdInfo, new Object[] {});
            if (invokeRet instanceof Boolean) {
                isWifiDisplayR2Supported = (boolean) invokeRet;
            }
        } catch (Exception e) {
            AaLog.logException(
                    TAG, "Failed to call WifiP2pWfdInfo.isWfdR2Supported() by reflection", e);
        }

        // Copies the WFD info's device type, control port and session availability onto the new
        // device, then the R2 flag, network type, MAC address, name and IP.
        wfdDevice = new WfdDevice();
        wfdDevice.c = wfdInfo.getDeviceType();

        wfdDevice.h = wfdInfo.getControlPort();

        wfdDevice.j = wfdInfo.isSessionAvailable();

        if (isWifiDisplayR2Supported) {
            // WDS2.0 support
            wfdDevice.n = 1;
        } else {
            // WDS1.0 support
            wfdDevice.n = 0;
        }

        // The network type is always the WIFI_P2P ordinal, since the device always comes from P2P
        // discovery.
        wfdDevice.d = WfdEnums.NetType.WIFI_P2P.ordinal();
        wfdDevice.e = wifiP2pDevice.deviceAddress;
        wfdDevice.f = wifiP2pDevice.deviceName;

        // The IP may not be known yet (for example before a DHCP lease exists). A null IP is only
        // logged, so callers such as StartSessionTask must check it themselves.
        wfdDevice.g = WifiP2pDeviceManager.getDeviceIp(wifiP2pDevice);
        AaLog.info(
                TAG,
                "convertToWfdDevice: device macAddress= "
                        + wfdDevice.e
                        + "; deviceName: "
                        + wfdDevice.f
                        + "; ipAddress: "
                        + wfdDevice.g);
        if (wfdDevice.g == null) {
            AaLog.error(TAG, "convertToWfdDevice- no ipAddress was found");
        }
        // The remaining fields are reset to null and zero so no stale values reach the provider.
        wfdDevice.l = null;
        wfdDevice.m = 0;
        wfdDevice.k = 0;
        return wfdDevice;
    }

    /**
     * Wraps the handler in a listener stub; events from the service are posted to this handler and
     * also to wfdManagerHandler.
     */
    private IWfdActionListener createActionListener(Handler handler) {

        AaLog.debug(
                QcomWfdManager.TAG,
                "Creating action listener for " + String.valueOf(handler.getClass()));
        return new WfdActionListenerImpl(handler);
    }

    /**
     * Obtains a session binder from the manager service, wraps it, stores it in the static session
     * and marks the device as primary sink. A failure there is only logged, so the session is
     * still kept.
     */
    private void createSession() {
        AaLog.info(TAG, "createNewSessionInstance");
        try {
            if (sessionManagerService == null) {
                AaLog.error(TAG, "mISessionManagerService is null, fail to create NewSession");
                return;
            }
            // Replaces any earlier session object without releasing it; startNativeConnect
            // prevents this while the stack is non-empty.
            session = IWfdSession.Stub.c2(sessionManagerService.t0());

            // Must come after the assignment above, because setDeviceType works on the static
            // session and returns -1 while it is null.
            int rtn = setDeviceType(WfdEnums.WFDDeviceType.PRIMARY_SINK.ordinal());
            if (rtn == 0) {
                AaLog.debug(TAG, "mWfdService.setDeviceType called.");
            } else {
                AaLog.debug(TAG, "mWfdService.setDeviceType failed with error code: " + rtn);
            }
        } catch (RemoteException e) {
            AaLog.logException(TAG, "WfdService init() failed", e);
        }
    }

    public static QcomWfdManager getInstance() {

        // Double-checked locking: the outer check skips synchronization once the instance exists,
        // and the inner check stops two threads that both saw null from creating two managers.
        if (instance == null) {
            synchronized (QcomWfdManager.class) {
                if (instance == null) {
                    instance = new QcomWfdManager();
                }
            }
        }
        return instance;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is set because this is called from the task's onPreExecute, where the
     * launch happens outside the normal activity navigation flow.
     */
    private void launchSurfaceActivity() {
        Intent surfaceActivity = new Intent(activity, WfdSurfaceActivity.class);
        surfaceActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(surfaceActivity);
    }

    /**
     * Posts 1001 to the owning component's handler; with no handler set, the notification is
     * dropped and logged.
     */
    private void notifyWfdManagerConnected() {
        if (wfdManagerHandler == null) {
            AaLog.error(TAG, "WfdManagerHandler is null!");
            return;
        }
        AaLog.info(TAG, "Notify WfdManager Connected");
        wfdManagerHandler.obtainMessage(1001).sendToTarget();
    }

    /**
     * Static so it can run without an instance; it calls j0 on the shared session and returns
     * quietly when there is none.
     */
    public static void teardownSession() {
        if (session == null) {
            AaLog.error(QcomWfdManager.TAG, "teardown: mIWfdSession is null!");
            return;
        }
        try {
            session.j0();
        } catch (RemoteException e) {
            AaLog.error(TAG, "teardown: RemoteException is " + e);
        }
    }

    /**
     * Unbinds only when the binding flag is set, which avoids the IllegalArgumentException that
     * Context.unbindService throws for a connection that is not registered.
     */
    private void unbindWfdService2() {
        AaLog.info(TAG, "unbindWfdService() called");
        if (getServiceAlreadyBound()) {
            WfdServiceUtil.unbindService(activity.getApplicationContext());
        }
    }

    @Override
    public void clearUpOperation() {
        AaLog.info(TAG, "clearUpOperation");
        // deInit runs before unbinding because it refuses to act once the binding flag is false or
        // sessionManagerService is null, and unbinding clears both.
        deInit();
        sessionStack.clear();
        unbindWfdService2();
        AaLog.info(TAG, "EventHandler: teardownCallback- completed");
    }

    /**
     * Acts only when a session exists, the manager service is known and the binding flag is set;
     * otherwise it logs and does nothing. It calls i on the session, unregisters the listener,
     * then calls i on the manager.
     */
    @Override
    public void deInit() {
        if (session == null) {
            AaLog.error(TAG, "deInit: IWfdSession is null!");
            return;
        }
        if (sessionManagerService == null) {
            AaLog.error(TAG, "deInit: ISessionManagerService is null!");
            return;
        }
        if (!getServiceAlreadyBound()) {
            AaLog.error(TAG, "deInit: ISessionManagerService not bound!");
            return;
        }
        // All three remote calls share one try block, so a RemoteException in any of them skips
        // the calls after it.
        try {
            session.i();
            unregisterListener();
            sessionManagerService.i();
        } catch (RemoteException e) {
            AaLog.error(TAG, "deInit: RemoteException is " + e);
        }
    }

    @Override
    public boolean getServiceAlreadyBound() {
        return WfdServiceUtil.isServiceBound();
    }

    /**
     * Returns 0 both when there is no session and when the remote call fails, so a caller cannot
     * tell those cases from a real status of 0.
     */
    @Override
    public int getStatus() {
        if (session == null) {
            AaLog.error(TAG, "getStatus: mIWfdSession is null!");
            return 0;
        }
        int status = 0;
        try {
            status = session.getStatus().c;
        } catch (RemoteException e) {
            AaLog.error(TAG, "getStatus: RemoteException is " + e);
        }
        return status;
    }

    /**
     * Returns false when the service is not connected or the remote call fails.
     */
    @Override
    public boolean getUIBCStatus() {
        if (sessionManagerService == null) {
            AaLog.error(TAG, "getUIBCStatus: mISessionManagerService is null!");
            return false;
        }
        boolean uibcStatus = false;
        try {
            uibcStatus = sessionManagerService.getUIBCStatus();
        } catch (RemoteException e) {
            AaLog.error(TAG, "getUIBCStatus: RemoteException is " + e);
        }
        return uibcStatus;
    }

    /**
     * Initializes the manager, binds to the WFD service if not bound yet and sets the local
     * device type.
     *
     * @param activity activity used as context
     * @param sinkMode Flag indicating if this device supports WFD (R1) or WFD (R2)
     */
    @Override
    public void init(Activity activity, int sinkMode) {
        AaLog.info(QcomWfdManager.TAG, "init() called");
        this.activity = activity;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The preferences object is read before defaults are applied. Both refer to the same
        // default shared preferences, so the read below still sees the defaults written here;
        // readAgain=false writes only keys never set before.
        PreferenceManager.setDefaultValues(this.activity, R.xml.wfd_preferences, false);
        // getting the selected UDP decoder latency
        this.decoderLatency = Integer.parseInt(preferences.getString("udp_decoder_latency_value", "5"));

        // Create event handler for the client events
        clientEventHandler = new ClientEventHandler();
        // The P2P manager is held for the rest of the session; StartSessionTask reads its local
        // device when the task is built, and the 104 message stops discovery through it.
        this.p2pDeviceManager = WifiP2pDeviceManager.getInstance(this.activity);
        // already bound to service
        if (getServiceAlreadyBound()) {
            // When already bound, setDeviceType works only if a session already exists; otherwise
            // it logs and returns -1, and the type is set later by createSession and onPreExecute.
            setDeviceType(WfdEnums.WFDDeviceType.PRIMARY_SINK.ordinal());
        } else {
            // Binding is asynchronous; the manager service and action listener appear only when
            // onServiceConnected runs later on the main thread.
            startBindService();
        }

        // Pass in the current sink type when setting it
        p2pDeviceManager.setWfdDeviceType(
                true, WfdEnums.WFDDeviceType.PRIMARY_SINK.a(), sinkMode == Constants.WfdSinkMode.R2_SINK.ordinal());
        // Stored for StartSessionTask, which passes it to initWfdSession as the value placed on
        // the converted device.
        this.sinkMode = sinkMode;
    }

    @Override
    public boolean isSessionStackEmpty() {
        return sessionStack.empty();
    }

    /**
     * Pause the current playback on the Miracast Sink.
     */
    @Override
    public void pause() {
        if (session == null) {
            AaLog.error(TAG, "pause: mIWfdSession is null!");
            return;
        }
        try {
            session.pause();
        } catch (RemoteException e) {
            AaLog.error(TAG, "pause: RemoteException is " + e);
        }
    }

    @Override
    public void play() {
        if (session == null) {
            AaLog.error(TAG, "play: mIWfdSession is null!");
            return;
        }
        try {
            session.play();
        } catch (RemoteException e) {
            AaLog.error(TAG, "play: RemoteException is " + e);
        }
    }

    /**
     * Initializes Wfd Session.
     *
     * @param connectedWfdDevice : Wi-Fi P2P device to initialize the session with
     * @param sinkMode : sink mode set on the converted WfdDevice
     * @return Returns 0 successfully, otherwise operation failed. refer Errortype
     */
    public int initWfdSession(WifiP2pDevice connectedWfdDevice, int sinkMode) {
        // Returns -1 without a session or when the device has no WFD info; otherwise it returns
        // whatever m returns, or -1 if that call throws.
        if (session == null) {
            AaLog.error(TAG, "init: mIWfdSession is null!");
            return -1;
        }

        int rtn = -1;
        WfdDevice connectedWfdDev = convertToWfdDevice(connectedWfdDevice);
        if (connectedWfdDev == null) {
            AaLog.error(TAG, "init: wfdDevice is null!");
            return rtn;
        }

        // Overrides the R2 value that convertToWfdDevice derived from the device, using the sink
        // mode the caller passes in.
        connectedWfdDev.n = sinkMode;
        try {
            // Passes the listener created on the 1002 message. Before the service connects, this
            // is still null.
            rtn = session.m(actionListener, connectedWfdDev);
        } catch (RemoteException e) {
            AaLog.error(TAG, "initWfdSession: RemoteException is " + e);
        }
        return rtn;
    }

    /**
     * Start a WFD (Wi-Fi Display) Session with the selected Wi-Fi Display peer
     *
     * @param peerDevice Wi-Fi P2P discovered peer device for which this call tries to initiate Wi-Fi
     *     Display connection
     * @return 0 if starting session is successful, error code otherwise
     */
    public int connectNative(WifiP2pDevice peerDevice) {
        // The device is converted again here, so its IP is whatever the P2P manager reports at
        // this moment.
        if (session == null) {
            AaLog.error(QcomWfdManager.TAG, "startNativeConnect: mIWfdSession is null!");
            return -1;
        }
        int rtn = -1;
        WfdDevice peerWfdDevice = convertToWfdDevice(peerDevice);
        // The latency is set only when conversion succeeded; the converted value, null or not, is
        // then passed to A.
        if (peerWfdDevice != null) {
            peerWfdDevice.i = this.decoderLatency;
        }
        try {
            rtn = session.A(peerWfdDevice);
        } catch (RemoteException e) {
            AaLog.error(QcomWfdManager.TAG, "nativeConnect: RemoteException is " + e);
        }
        return rtn;
    }

    @Override
    public void sendHidEventByte(byte[] eventData) {
        if (session == null) {
            AaLog.error(QcomWfdManager.TAG, "sendHidEventByte: mIWfdSession is null!");
            return;
        }
        try {
            session.sendHidEventByte(eventData);
        } catch (RemoteException e) {
            AaLog.error(QcomWfdManager.TAG, "sendHidEventByte: RemoteException is " + e);
            // A failed send is reported only when the error table gives a non-zero code for
            // "remoteException"; a code of 0 means nothing is reported.
            int errorType = UibcErrorInfo.fromName("remoteException").getCode();
            if (errorType != 0) {
                AaLog.error(QcomWfdManager.TAG, "sendMessageByPlatform: errorType:" + errorType);
                DftReporter.reportInt(907701007, "err_type", errorType);
            }
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (session == null) {
            AaLog.error(QcomWfdManager.TAG, "setSurface: mIWfdSession is null!");
            return;
        }
        try {
            session.setSurface(surface);
        } catch (RemoteException e) {
            AaLog.error(QcomWfdManager.TAG, "setSurface: RemoteException is " + e);
        }
    }

    @Override
    public int setSurfacePropEx(Bundle param) {
        if (session == null) {
            AaLog.error(QcomWfdManager.TAG, "setSurfacePropEx: mIWfdSession is null!");
            return -1;
        }
        int rtn = -1;
        try {
            // Returns -1 without a session or on a remote failure; otherwise it returns the remote
            // result unchanged.
            rtn = session.setSurfacePropEx(param);
        } catch (RemoteException e) {
            AaLog.error(QcomWfdManager.TAG, "setSurfacePropEx: RemoteException is " + e);
        }
        return rtn;
    }

    @Override
    public void setWfdManagerHandler(@Nullable Handler handler) {
        // Passing null is allowed, but later events are then dropped only by
        // notifyWfdManagerConnected; the other forwarding paths call this handler without a check.
        wfdManagerHandler = handler;
    }

    /**
     * Binds to the WFD service; a failed bind is only logged.
     */
    @Override
    public void startBindService() {
        try {
            // A refused bind is logged and swallowed, so callers continue and then fail their
            // sessionManagerService null checks.
            WfdServiceUtil.bindService(activity.getApplicationContext());
        } catch (ServiceFailedToBindException e) {
            AaLog.error(QcomWfdManager.TAG, "ServiceFailedToBindException received");
        }
    }

    /**
     * start native wifidisplay connection
     *
     * @param peerDevice peer device to connect to
     */
    @Override
    public void startNativeConnect(WifiP2pDevice peerDevice) {
        // Binding is asynchronous, so on a first call the service is usually not yet connected. In
        // that case the connect returns without creating or recording a session.
        if (!getServiceAlreadyBound()) {
            AaLog.error(QcomWfdManager.TAG, "Service is not already bound, do it now");
            startBindService();
        }

        // Only one session may run at a time: if the stack already holds one, the connect stops
        // here.
        if (!sessionStack.empty()) {
            AaLog.error(QcomWfdManager.TAG, "mSessionStack is empty, can't start new session");
            return;
        }

        String name = "unknown";
        if (peerDevice != null) {
            name = peerDevice.deviceName;
        }
        AaLog.info(TAG, "startNativeConnect() called for " + name);

        // The local device must be known, because StartSessionTask converts it to build the local
        // WfdDevice.
        WifiP2pDevice localDevice = p2pDeviceManager.getLocalDevice();
        if (localDevice == null) {
            AaLog.error(TAG, "Local device is null!");
            return;
        }

        // Right after a fresh bind this is usually still null, because onServiceConnected has not
        // run yet; the caller then has to retry after the service connects.
        if (sessionManagerService == null) {
            AaLog.error(TAG, "Service is not connected yet, can't start new session");
            return;
        }

        // createSession and the push happen on the calling thread before the task starts, so the
        // session exists when onPreExecute sets the playback mode and device type.
        createSession();
        sessionStack.push(session);

        // Always requests audio and video; onPreExecute passes the enum ordinal to the session.
        WfdEnums.AVPlaybackMode playbackMode = WfdEnums.AVPlaybackMode.AUDIO_VIDEO;
        StartSessionTask sessionTask = new StartSessionTask(peerDevice, playbackMode);

        // A null peer is allowed to reach the task, which then posts 1013 and returns -1 without
        // connecting.
        String dbgMsg = "Decoder Latency " + this.decoderLatency + (peerDevice == null ? ". " : ". Start session");
        AaLog.info(TAG, dbgMsg);
        // Kicking off connect via async task
        sessionTask.execute();
    }

    /**
     * Sets the playback mode of current playback.
     *
     * @param playbackMode AV playback mode
     */
    public void setAvPlaybackMode(int playbackMode) {
        if (session == null) {
            AaLog.error(TAG, "setAvPlaybackMode: mIWfdSession is null!");
            return;
        }
        try {
            session.f0(playbackMode);
        } catch (RemoteException e) {
            AaLog.error(TAG, "setAvPlaybackMode: RemoteException is " + e);
        }
    }

    /**
     * User initiated operation, request tear down of wifidisplay session either to stop progress or
     * to disconnect.
     */
    @Override
    public void teardownWfdOperation() {
        // With an empty stack there is no session to tear down, so it returns without touching the
        // service.
        if (sessionStack.empty()) {
            AaLog.info(TAG, "teardownWfdOperation: no sessions");
            return;
        }

        // Only tear down while the service is bound
        if (getServiceAlreadyBound()) {
            AaLog.info(TAG, "teardownWfdOperation");
            teardownSession();
        }
    }

    /**
     * Sets the device type of the current session
     * @return 0 if successful -1 otherwise, error codes
     */
    public int setDeviceType(int deviceType) {
        // Returns -1 without a session or on a remote failure, and 0 when the remote call reports
        // success.
        if (session == null) {
            AaLog.error(TAG, "setDeviceType: mIWfdSession is null!");
            return -1;
        }
        int rtn = -1;
        try {
            rtn = session.k0(deviceType);
        } catch (RemoteException e) {
            AaLog.error(TAG, "setDeviceType: RemoteException is " + e);
        }
        return rtn;
    }

    @Override
    public void unInit() {
        AaLog.info(TAG, "unInit() called");
        if (this.preferences != null) {
            this.preferences = null;
        }
        // deInit must run before unbinding, because it needs the binding flag and the manager
        // service that unbinding clears.
        deInit();
        try {
            unbindWfdService2();
        } catch (IllegalArgumentException e) {
            AaLog.logException(QcomWfdManager.TAG, "Illegal Argument Exception ", e);
        }
        // Clearing the stack lets a later startNativeConnect start a new session.
        sessionStack.clear();
        if (p2pDeviceManager != null) {
            p2pDeviceManager.release();
        }
        // Dropping the singleton means the next getInstance creates a manager with no activity,
        // preferences or listener, so init has to run again.
        instance = null;
        activity = null;
        decoderLatency = 0;
    }

    /**
     * Removes the action listener from the manager service; it is called from deInit before the
     * manager itself is released.
     */
    public void unregisterListener() throws RemoteException {
        if (sessionManagerService == null) {
            AaLog.error(TAG, "unregisterListener: mISessionManagerService is null!");
            return;
        }
        sessionManagerService.r(actionListener);
    }

    /**
     * Coarse playback state mirrored from the session state callbacks into the static mode field.
     */
    public enum WfdMode {
        // For play,stop,pause event
        PLAYING,
        PAUSED,
        STANDBY,
        INVALID
    }

    /**
     * Binder callback object; its methods run on a binder thread, so every result is handed to
     * handlers by message rather than touching UI state directly.
     */
    private static class WfdActionListenerImpl extends IWfdActionListener.Stub {
        Handler handler;

        WfdActionListenerImpl(Handler handler) {
            this.handler = handler;
        }

        /**
         * Parses an RTCP receiver report XML string and logs the fields it finds; the map is
         * filled in place for the caller.
         */
        private void parseRtcpRrXml(String rrXML, HashMap<String, String> rtcpRRHashMap) {
            InputStream ins = null;
            try {
                ins = new ByteArrayInputStream(rrXML.getBytes());
                // Local parser class. It walks events until END_DOCUMENT and records the text of
                // four tag names, keyed by the tag name.
                class RtcpRRXmlParser {
                    private void readRrFields(XmlPullParser parser, HashMap<String, String> map)
                            throws IOException, XmlPullParserException {
                        int eventType = parser.getEventType();
                        // Tracks the innermost open tag; text is attributed to it until its end
                        // tag resets it.
                        String currentTag = "";
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch (eventType) {
                                case XmlPullParser.START_TAG:
                                    currentTag = parser.getName();
                                    break;

                                case XmlPullParser.TEXT:
                                    String text = parser.getText();
                                    // Only these four tag names are kept. For example,
                                    // "<rr><fl>3</fl></rr>" yields the map {fl=3}, and text inside
                                    // other tags is ignored.
                                    if ("fl".equals(currentTag)
                                            || "cnpl".equals(currentTag)
                                            || "ehsn".equals(currentTag)
                                            || "iaji".equals(currentTag)) {
                                        map.put(currentTag, text);
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    // Resetting on end tags keeps whitespace between elements from
                                    // overwriting the value of the tag that just closed.
                                    currentTag = "";
                                    break;
                                default:
                                    AaLog.error(TAG, "xml parser default");
                                    break;
                            }
                            // Advances after each event, including the START_TAG already reached
                            // by nextTag, so the root element's name is also recorded as the
                            // current tag.
                            eventType = parser.next();
                        }
                    }

                    public void parse(InputStream in, HashMap<String, String> rtcpRR)
                            throws IOException, XmlPullParserException {
                        try {
                            XmlPullParser parser = Xml.newPullParser();
                            // Namespaces are off, so getName returns the tag names exactly as
                            // written, prefix included.
                            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                            parser.setInput(in, null);
                            // Skips the prolog and whitespace to the first start tag, and throws
                            // if something other than a tag comes first.
                            parser.nextTag();
                            readRrFields(parser, rtcpRR);
                        } finally {
                            // Closing here and again in the outer finally does no harm, because
                            // closing a ByteArrayInputStream has no effect.
                            in.close();
                        }
                    }
                }

                new RtcpRRXmlParser().parse(ins, rtcpRRHashMap);

                // Logs every parsed entry at error level, so the report is visible whatever log
                // level is filtered.
                Iterator iterator = rtcpRRHashMap.entrySet().iterator();
                AaLog.error(QcomWfdManager.TAG, "rtcp RR hashmap size = " + rtcpRRHashMap.size());
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj instanceof Map.Entry) {
                        Map.Entry entry = (Map.Entry) obj;
                        AaLog.error(
                                QcomWfdManager.TAG,
                                "rtcp RR '" + entry.getKey() + "' -> '" + entry.getValue());
                    }
                }
            } catch (XmlPullParserException e) {
                AaLog.error(QcomWfdManager.TAG, "XmlPullParserException");
            } catch (Exception e) {
                AaLog.error(QcomWfdManager.TAG, "General Exception");
            } finally {
                // The outer close covers the case where parse was never reached, for example if
                // the stream was built but the parser threw earlier.
                try {
                    if (ins != null) {
                        ins.close();
                    }
                } catch (IOException e) {
                    // closing an in-memory stream does not fail
                }
            }
        }

        /**
         * Forwards one event code to both the listener's handler and the component handler, in
         * that order.
         */
        private void dispatchEvent(int event) {
            handler.obtainMessage(event).sendToTarget();
            wfdManagerHandler.obtainMessage(event).sendToTarget();
        }

        /**
         * Sends 1010 to the component handler with the IP and port of the UIBC socket in a Bundle
         * under uibc_ip and uibc_port.
         */
        private void connectUibcSocket(String uibcIp, int uibcPort) {
            AaLog.info(TAG, "startConnectUibcSocket");
            Message uibcSocketMessage = Message.obtain();
            uibcSocketMessage.what = 1010;
            Bundle uibcSocketData = new Bundle();
            uibcSocketData.putString("uibc_ip", uibcIp);
            uibcSocketData.putInt("uibc_port", uibcPort);
            uibcSocketMessage.setData(uibcSocketData);
            wfdManagerHandler.sendMessage(uibcSocketMessage);
        }

        /**
         * Generic notification callback. It reads the event name from the bundle, lowercases it
         * and handles the custom HID, RTCP receiver report and decoder latency events; any other
         * name is only logged.
         */
        @Override
        public void M0(Bundle param, int sessionId) {
            if (param == null) {
                AaLog.error(TAG, "IWfdActionListener notify: bundle is null!");
                return;
            }
            String event = param.getString("event");
            AaLog.info(TAG, "Notify from WFDService， event: " + event + ", sessionId: " + sessionId);
            // A missing event name becomes the empty string, which falls to the default branch
            // instead of failing in toLowerCase.
            if (event == null) {
                event = "";
            }
            // The names are compared after lowercasing, so "RTCPRRMessage" matches
            // "rtcprrmessage".
            switch (event.toLowerCase()) {
                case "custom_hidc":
                    {
                        AaLog.info(TAG, "Is CustomHid!");
                        int uibcPort = param.getInt("port_id");
                        String uibcIp = param.getString("ip_address");
                        // 2000 is posted before 1010, so the component handles them in that order
                        // on the same looper.
                        wfdManagerHandler.obtainMessage(2000).sendToTarget();
                        connectUibcSocket(uibcIp, uibcPort);
                    }
                    break;
                case "rtcprrmessage":
                    {
                        int length = param.getInt("length");
                        // The length field only decides whether to try parsing; the string is
                        // still read separately and checked for null.
                        if (length > 0) {
                            AaLog.debug(TAG, "Received RTCPRRMessage with length " + length);
                            String rrXML = param.getString("mesg");
                            if (null != rrXML) {
                                final int xmlLength = rrXML.length();
                                AaLog.error(
                                        TAG,
                                        "rtcp rr notify len="
                                                + xmlLength
                                                + ". rtcp rr notify xml '"
                                                + rrXML
                                                + "'");
                                HashMap<String, String> rtcpRRHashMap = new HashMap<>();
                                parseRtcpRrXml(rrXML, rtcpRRHashMap);
                            } else {
                                AaLog.error(QcomWfdManager.TAG, "RTCPRRMessage - failed to get rtcp rr string");
                            }
                        } else {
                            AaLog.error(
                                    QcomWfdManager.TAG,
                                    "RTCPRRMessage - invalid msg length zero!");
                        }
                    }
                    break;
                case "setdecoderlatency":
                    AaLog.debug(TAG, "clientProgressDialog dismissed");
                    break;
                default:
                    AaLog.debug(TAG, "Unrecognized event: " + event);
                    break;
            }
        }

        /**
         * State callback. It maps the integer to a SessionState, updates the shared mode and
         * forwards codes: 1004 for play, 1005 for pause, 1006 for standby and 1003 for
         * established, all to both handlers.
         */
        @Override
        public void V0(int state, int sessionId) {
            // The state is used as an array index, so a value outside the enum's range throws
            // ArrayIndexOutOfBoundsException on the binder thread.
            WfdEnums.SessionState sessionState = WfdEnums.SessionState.values()[state];
            AaLog.info(TAG, "onStateUpdate, state: " + sessionState + ", sessionId: " + sessionId);
            switch (sessionState) {
                case INITIALIZED:
                    AaLog.debug(TAG, "WfdEnums.SessionState==INITIALIZED");
                    // 1008 is sent on INITIALIZED only when the session id is positive; TEARDOWN
                    // always sends 1008.
                    if (sessionId > 0) {
                        AaLog.debug(TAG, "WfdEnums.SessionState==INITIALIZED, sessionId > 0");
                        wfdManagerHandler.obtainMessage(1008).sendToTarget();
                    }
                    break;
                case INVALID:
                    AaLog.debug(TAG, "WfdEnums.SessionState==INVALID");
                    mode = WfdMode.INVALID;
                    break;
                case IDLE:
                    AaLog.debug(TAG, "WfdEnums.SessionState==IDLE");
                    break;
                case PLAY:
                    AaLog.debug(TAG, "WfdEnums.SessionState==PLAY");
                    mode = WfdMode.PLAYING;
                    dispatchEvent(1004);
                    break;
                case PAUSE:
                    AaLog.debug(TAG, "WfdEnums.SessionState==PAUSE");
                    mode = WfdMode.PAUSED;
                    dispatchEvent(1005);
                    break;
                case STANDBY:
                    AaLog.debug(TAG, "WfdEnums.SessionState = STANDBY");
                    mode = WfdMode.STANDBY;
                    dispatchEvent(1006);
                    break;
                case ESTABLISHED:
                    AaLog.debug(TAG, "WfdEnums.SessionState==ESTABLISHED");
                    dispatchEvent(1003);
                    break;
                case TEARDOWN:
                    AaLog.debug(TAG, "WfdEnums.SessionState==TEARDOWN");
                    wfdManagerHandler.obtainMessage(1008).sendToTarget();
                    break;
                default: break;
            }
        }

        /**
         * Event callback. It maps the integer to a WfdEvent, reports connection failures to
         * big-data statistics and forwards the matching code; start-session failure goes only to
         * the component handler.
         */
        @Override
        public void u0(int event, int sessionId) {
            AaLog.info(TAG, "notifyEvent， event: " + event + ", sessionId: " + sessionId);
            // As in V0, an event value beyond the enum's range throws instead of reaching the
            // default branch.
            switch (WfdEnums.WfdEvent.values()[event]) {
                case UIBC_ENABLED:
                    AaLog.debug(TAG, "notifyEvent- UIBC enabled callback");
                    // Forward the UIBC enabled event to both handlers
                    dispatchEvent(1011);
                    break;
                case UIBC_DISABLED:
                    AaLog.debug(TAG, "notifyEvent- UIBC disabled callback");
                    // Forward the UIBC disabled event to both handlers
                    dispatchEvent(1012);
                    break;
                case START_SESSION_FAIL:
                    AaLog.error(TAG, "notifyEvent- START_SESSION_FAIL");
                    BigDataReportUtil.reportWifiDisplayConnectFailure("1");
                    wfdManagerHandler.obtainMessage(1007).sendToTarget();
                    break;

                case RTP_TRANSPORT_NEGOTIATED_FAIL:
                    AaLog.error(TAG, "notifyEvent - Negotiation Failed");
                    BigDataReportUtil.reportWifiDisplayConnectFailure("1");
                    dispatchEvent(1016);
                    break;
                case RTP_TRANSPORT_NEGOTIATED:
                    AaLog.debug(TAG, "notifyEvent - Negotiation Success");
                    dispatchEvent(1015);
                    break;

                case TCP_PLAYBACK_CONTROL:
                    AaLog.debug(TAG, "Playback Control - Success");
                    dispatchEvent(1017);
                    break;
                default:
                    AaLog.debug(TAG, "notifyEvent- unrecognized event: " + event);
                    break;
            }
        }
    }

    /**
     * Inner, non-static handler, so it can reach the manager's listener field and P2P manager. The
     * no-argument Handler constructor binds it to the looper of the thread that runs init.
     */
    class ClientEventHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            AaLog.info(TAG, "Event handler received: " + msg.what);
            switch (msg.what) {
                // The one place the action listener is created; the listener posts its events back
                // to this same handler.
                case 1002:
                    actionListener = createActionListener(clientEventHandler);
                    break;
                case 1011:
                    AaLog.debug(TAG, "EventHandler: uibcActionCompleted- ENABLED");
                    break;
                case 1012:
                    AaLog.debug(TAG, "EventHandler: uibcActionCompleted- DISABLED");
                    break;
                case 1013:
                    // Peer device is missing WFD info
                    AaLog.error(TAG, "Selected device does not support WFD");
                    break;
                case 1003:
                    AaLog.info(TAG, "EventHandler: startSessionOnUI");
                    BigDataReportUtil.reportWifiDisplayConnectSuccess(System.currentTimeMillis());
                    break;
                case 102:
                    AaLog.error(QcomWfdManager.TAG, "Failed to start session with error: " + msg.arg1);
                    BigDataReportUtil.reportWifiDisplayConnectFailure("1");
                    break;
                case 103:
                    AaLog.error(TAG, "StartSessionTask: Start session timed out");
                    BigDataReportUtil.reportWifiDisplayConnectFailure("1");
                    // A timed-out start tears the session down through the normal user path, which
                    // acts only while a session is stacked and the service is bound.
                    teardownWfdOperation();
                    break;

                // Sent by onPostExecute on a non-negative result; P2P discovery stops once the
                // session has started.
                case WFD_SINK_READY_MESSAGE:
                    p2pDeviceManager.stopP2pDiscovery();
                    break;

                case 101:
                    AaLog.error(TAG, "Start session cannot proceed, This device is null");
                    break;

                case 1015:
                    AaLog.debug(QcomWfdManager.TAG, "EventHandler : RTP Port Negotiation Successful");
                    break;

                case 1016:
                    AaLog.debug(QcomWfdManager.TAG, "EventHandler : RTP Port Negotiation Failed");
                    break;
                case 1017:
                    AaLog.debug(QcomWfdManager.TAG, "EventHandler : Playback control successful");
                    break;
                default:
                    AaLog.error(QcomWfdManager.TAG, "Unknown event received: " + msg.what);

            }
        }
    }

    /**
     * Checked exception raised by bindService when Context.bindService returns false;
     * startBindService catches it and only logs it.
     */
    public static class ServiceFailedToBindException extends Exception {

        private ServiceFailedToBindException(String s) {
            super(s);
        }
    }

    /**
     * Static holder for the binding flag and the single ServiceConnection; its methods read and
     * write the outer class's static sessionManagerService.
     */
    static class WfdServiceUtil {
        /**
         * True from onServiceConnected until unbind or disconnect; the bind call itself does not
         * set it.
         */
        private static boolean serviceBound = false;

        public static void bindService(Context context)
                throws QcomWfdManager.ServiceFailedToBindException {
            // Binds when either the flag is false or the service reference is null; a bind already
            // in flight is not tracked, so a second call before the connection arrives binds
            // again.
            if (!serviceBound || sessionManagerService == null) {
                AaLog.info(
                        TAG,
                        "bindService- !mServiceAlreadyBound  || uniqueInstance == null");

                Intent intent = new Intent("com.qualcomm.wfd.service.WfdService");
                intent.setPackage("com.qualcomm.wfd.service");

                // BIND_AUTO_CREATE starts the service if it is not running. A false return means
                // the system could not find or reach it.
                if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                    AaLog.error(QcomWfdManager.TAG, "Failed to connect to Provider service");
                    throw new QcomWfdManager.ServiceFailedToBindException(
                            "Failed to connect to Provider service");
                }
            }
        }

        public static boolean isServiceBound() {
            return serviceBound;
        }

        /**
         * Clears the flag and the service reference only when bound, so a second call does
         * nothing.
         */
        public static void unbindService(Context context) {
            if (serviceBound) {
                context.unbindService(serviceConnection);
                serviceBound = false;
                sessionManagerService = null;
            }
        }

        /**
         * One static connection object, shared by every bind and unbind, because unbindService
         * must receive the same instance that was bound.
         */
        private static ServiceConnection serviceConnection =
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName className, IBinder service) {
                        AaLog.info(QcomWfdManager.TAG, "Connection object created");
                        // The flag and reference are set before anyone is notified, so waiters and
                        // the 1002 handler see a connected service.
                        serviceBound = true;
                        sessionManagerService = ISessionManagerService.Stub.c2(service);
                        // Wakes any thread waiting on the WfdServiceUtil class monitor; notifyAll
                        // requires holding that monitor, hence the synchronized block.
                        synchronized (WfdServiceUtil.class) {
                            WfdServiceUtil.class.notifyAll();
                        }
                        // Requires init to have created clientEventHandler before the bind
                        // completes; the resulting 1002 makes the handler create the action
                        // listener.
                        Message msg = clientEventHandler.obtainMessage(1002);
                        clientEventHandler.sendMessage(msg);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        AaLog.warn(QcomWfdManager.TAG, "Remote service disconnected");
                        // Only the binding state is cleared here; the static session reference and
                        // session stack keep their values.
                        serviceBound = false;
                        sessionManagerService = null;
                    }
                };
    }

    /**
     * Starts the session off the main thread. onPreExecute prepares the session and opens the
     * surface activity, doInBackground waits for the peer IP, initializes and connects, and
     * onPostExecute turns the result into a handler message.
     */
    class StartSessionTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * The local device is read when the task is built, on the thread that calls
         * startNativeConnect, not when it runs.
         */
        private final WifiP2pDevice localDevice = p2pDeviceManager.getLocalDevice();
        private final WifiP2pDevice remoteDevice;
        private final WfdEnums.AVPlaybackMode playbackMode;

        public StartSessionTask(
                WifiP2pDevice remoteDevice, WfdEnums.AVPlaybackMode playbackMode) {
            this.remoteDevice = remoteDevice;
            this.playbackMode = playbackMode;
        }

        /**
         * Returns -1 on any early exit; otherwise it returns the result of connectNative, where 0
         * means success.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            AaLog.info("StartSessionTask", "StartSessionTask: doInBackground called");

            WfdDevice localWfdDev;
            WfdDevice peerWfdDev = null;

            int sessionId = -1;
            // A null peer or a peer without WFD info cannot be converted, so the task posts 1013
            // and stops.
            if (this.remoteDevice == null || this.remoteDevice.getWfdInfo() == null) {
                AaLog.error("StartSessionTask", "StartSessionTask: doInBackground- Device is missing wfdInfo");
                Message msg = clientEventHandler.obtainMessage(1013);
                clientEventHandler.sendMessage(msg);
                return sessionId;
            }

            AaLog.info("StartSessionTask",
                            "StartSessionTask- doInBackground- Setting surface to a surface");
            // Without a local device, 101 is posted; the local WfdDevice is needed only for the
            // log lines below, but a null local device still ends the task.
            if (this.localDevice == null) {
                clientEventHandler.obtainMessage(101).sendToTarget();
                return sessionId;
            } else {
                localWfdDev = convertToWfdDevice(this.localDevice);
            }

            // Polls up to 600 times with 100 ms sleeps, about 60 seconds, until the converted peer
            // has an IP. For example, a lease that appears after 2.5 s ends the loop on roughly
            // the 26th attempt.
            int i = 0;
            // Currently, we use approximately 60 second for wait IP
            while (i++ < 600) {
                peerWfdDev = convertToWfdDevice(this.remoteDevice);
                // convertToWfdDevice returns null only when the device or its WFD info is null. A
                // missing IP still yields a device, so the IP address is checked here as well.
                if ((peerWfdDev != null) && (peerWfdDev.g != null) && (this.remoteDevice.deviceAddress != null)) {
                    break;
                }

                // Cancellation is checked only between attempts, so a cancel takes effect within
                // one 100 ms sleep.
                if (isCancelled()) {
                    AaLog.error("StartSessionTask", "getIP Task was cancelled");
                    return sessionId;
                }
                // Each failed attempt publishes its count; no onProgressUpdate override is shown,
                // so nothing handles it here.
                publishProgress(i);
                AaLog.error("StartSessionTask", "Failed to get IP from lease file in attempt " + i);

                if ((peerWfdDev != null) && (peerWfdDev.g != null) && (this.remoteDevice.deviceAddress != null)) {
                    break;
                }
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    AaLog.error("StartSessionTask", "Background thread of async task interrupted");
                }
            }

            // After the loop the peer device is non-null only if the WFD info was present. Its IP
            // may still be null if all 600 attempts ran out.
            if (peerWfdDev == null) {
                AaLog.error("StartSessionTask", "peerWfdDev is null.");
                return sessionId;
            } else if (localWfdDev == null) {
                AaLog.error("StartSessionTask", "localWfdDev is null.");
                return sessionId;
            } else {
                AaLog.info(
                        "StartSessionTask",
                        "Local device " + localWfdDev.g
                                + ":" + localWfdDev.h
                                + ", type: " + localWfdDev.c
                                + ", net: " + localWfdDev.d);
                AaLog.info(
                        "StartSessionTask",
                        "Connected peer device " + peerWfdDev.g
                                + ":" + peerWfdDev.h
                                + ", type: " + peerWfdDev.c
                                + ", net: " + peerWfdDev.d);
            }

            peerWfdDev.i = decoderLatency;

            // An init failure other than ALREADY_INITIALIZED is logged, but the task still goes on
            // to connect.
            int rtn = initWfdSession(this.localDevice, sinkMode);
            if (rtn != 0
                    && (rtn != WfdEnums.ErrorType.ALREADY_INITIALIZED.a())) {
                AaLog.error("StartSessionTask", "StartSessionTask- doInBackground: init failed with error- " + rtn);
            }

            if (remoteDevice.deviceAddress != null) {
                AaLog.info(
                        "StartSessionTask",
                        "Starting session between devices with local R2 support: "
                                + sinkMode
                                + " peer R2 support: "
                                + peerWfdDev.n);
                // connectNative converts the peer again and applies the decoder latency to that
                // copy before calling into the session.
                sessionId = connectNative(remoteDevice);
            } else {
                AaLog.error("StartSessionTask", "StartSessionTask- doInBackground: ipaddress null pop up");
                return sessionId;
            }

            AaLog.info(
                    "StartSessionTask",
                    "StartSessionTask session:" + session + ", decoderLatency: " + peerWfdDev.i);
            // Only a result of exactly 0 notifies the component handler with 1001; positive
            // results skip it here but still take the success branch in onPostExecute.
            if (sessionId == 0) {
                notifyWfdManagerConnected();
            }
            return sessionId;
        }

        @Override
        protected void onPostExecute(Integer sessionId) {
            AaLog.debug("StartSessionTask", "StartSessionTask: onPostExecute() called");
            // The timeout code is checked before the sign test, so it always takes the 103 path,
            // whatever its sign.
            if (sessionId == WfdEnums.ErrorType.OPERATION_TIMED_OUT.a()) {
                AaLog.debug("StartSessionTask", "StartSessionTask: onPostExecute- Start session is taking longer than expected");
                // Make call back to UI through Handler
                clientEventHandler.obtainMessage(103).sendToTarget();
            } else if (sessionId < 0) {
                // Other negative results go out as 102 with the code in arg1, which the handler
                // logs.
                AaLog.debug("StartSessionTask",
                        "StartSessionTask: onPostExecute- sessionId < 0, Failed to start session with error: "
                                + sessionId);
                clientEventHandler.obtainMessage(102, sessionId, 0).sendToTarget();
            } else {
                AaLog.debug("StartSessionTask", "StartSessionTask: completed successfully.");
                // Zero and positive results post 104 with the result in arg1.
                clientEventHandler.obtainMessage(WFD_SINK_READY_MESSAGE, sessionId, 0).sendToTarget();
            }
        }

        @Override
        protected void onCancelled() {
            AaLog.debug("StartSessionTask", "StartSessionTask: onCancelled called because startSessionTask returned");
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground. Without a session it skips the setup
            // and does not open the surface activity, but doInBackground still runs.
            if (session == null) {
                AaLog.error("StartSessionTask", "onPreExecute: wfdSession is null");
                return;
            }
            AaLog.debug("StartSessionTask", "StartSessionTask- onPreExecute() called");

            // The playback mode is sent as the enum ordinal, AUDIO_VIDEO as set by
            // startNativeConnect.
            if (playbackMode != null) {
                setAvPlaybackMode(playbackMode.ordinal());
            }
            // Sets the primary sink type again on the session that createSession has just made,
            // before the background work starts.
            setDeviceType(WfdEnums.WFDDeviceType.PRIMARY_SINK.ordinal());
            // The surface activity opens before the connection exists, so its surface can be
            // handed to the session through setSurface.
            launchSurfaceActivity();
            AaLog.debug("StartSessionTask", "StartSessionTask: onPreExecute- end");
        }
    }
}
