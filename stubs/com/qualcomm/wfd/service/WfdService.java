/*
 * Stand-in for the device's Wi-Fi display service (package com.qualcomm.wfd.service, bound with the
 * action com.qualcomm.wfd.service.WfdService), which is not available here. Written from the app's
 * calls (QcomWfdManager): the service hands out sessions; a session keeps what the sink gives it
 * (its listener, the local and the peer device, the device type, the playback mode, the surface and
 * its properties, the UIBC HID bytes) and answers with the session state it has been told. The
 * stream itself is not rebuilt: the program's runner plays the source by telling a session its
 * state, its events and its notices, which reach the app's listener as the service's callbacks.
 *
 * Under Robolectric the runner registers an instance as the binder of the bind intent:
 * shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
 *     new Intent(ACTION).setPackage(COMPONENT.getPackageName()), COMPONENT, service)
 */
package com.qualcomm.wfd.service;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Surface;

import com.qualcomm.wfd.WfdDevice;
import com.qualcomm.wfd.WfdEnums;
import com.qualcomm.wfd.WfdStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WfdService extends ISessionManagerService.Stub {
    /** Bind action of the service. */
    public static final String ACTION = "com.qualcomm.wfd.service.WfdService";

    public static final ComponentName COMPONENT = new ComponentName("com.qualcomm.wfd.service", ACTION);

    private final List<Session> sessions = new CopyOnWriteArrayList<>();

    private volatile boolean uibcEnabled;

    @Override
    public IBinder t0() {
        Session session = new Session(sessions.size() + 1);
        sessions.add(session);
        return session;
    }

    /** Releases the sessions of the client. */
    @Override
    public void i() {
        sessions.forEach(Session::i);
    }

    @Override
    public boolean getUIBCStatus() {
        return uibcEnabled;
    }

    @Override
    public void r(IWfdActionListener listener) {
        for (Session session : sessions) {
            if (session.listener == listener) {
                session.listener = null;
            }
        }
    }

    /** The sessions handed out, in order. */
    public List<Session> getSessions() {
        return sessions;
    }

    /** A session of the service. */
    public class Session extends IWfdSession.Stub {
        private final int id;
        private final List<byte[]> hid = new CopyOnWriteArrayList<>();
        private volatile IWfdActionListener listener;
        private volatile WfdDevice localDevice;
        private volatile WfdDevice peerDevice;
        private volatile Surface surface;
        private volatile Bundle surfaceProperties;
        private volatile int deviceType;
        private volatile int playbackMode;
        private volatile WfdEnums.SessionState state = WfdEnums.SessionState.INVALID;

        Session(int id) {
            this.id = id;
        }

        /** Tearing down ends the session with the source. */
        @Override
        public void j0() throws RemoteException {
            setState(WfdEnums.SessionState.TEARDOWN);
        }

        /** Released, the session calls its listener no more. */
        @Override
        public void i() {
            listener = null;
            surface = null;
        }

        @Override
        public WfdStatus getStatus() {
            WfdStatus status = new WfdStatus();
            status.c = state.ordinal();
            return status;
        }

        @Override
        public void pause() throws RemoteException {
            setState(WfdEnums.SessionState.PAUSE);
        }

        @Override
        public void play() throws RemoteException {
            setState(WfdEnums.SessionState.PLAY);
        }

        @Override
        public int m(IWfdActionListener actionListener, WfdDevice device) {
            if (state != WfdEnums.SessionState.INVALID) {
                return WfdEnums.ErrorType.ALREADY_INITIALIZED.a();
            }
            listener = actionListener;
            localDevice = device;
            state = WfdEnums.SessionState.INITIALIZED;
            return 0;
        }

        @Override
        public int A(WfdDevice device) {
            peerDevice = device;
            return 0;
        }

        @Override
        public void sendHidEventByte(byte[] data) {
            hid.add(data);
        }

        @Override
        public void setSurface(Surface newSurface) {
            surface = newSurface;
        }

        @Override
        public int setSurfacePropEx(Bundle param) {
            surfaceProperties = param;
            return 0;
        }

        @Override
        public void f0(int mode) {
            playbackMode = mode;
        }

        @Override
        public int k0(int type) {
            deviceType = type;
            return 0;
        }

        /**
         * The session takes a state (the source established, played, paused or tore down the
         * stream) and tells the listener.
         *
         * @param newState state
         * @throws RemoteException on a binder failure
         */
        public void setState(WfdEnums.SessionState newState) throws RemoteException {
            state = newState;
            IWfdActionListener current = listener;
            if (current != null) {
                current.V0(newState.ordinal(), id);
            }
        }

        /**
         * An event of the session (UIBC on or off, RTP negotiation, ...) for the listener.
         *
         * @param event event
         * @throws RemoteException on a binder failure
         */
        public void sendEvent(WfdEnums.WfdEvent event) throws RemoteException {
            if (event == WfdEnums.WfdEvent.UIBC_ENABLED || event == WfdEnums.WfdEvent.UIBC_DISABLED) {
                uibcEnabled = event == WfdEnums.WfdEvent.UIBC_ENABLED;
            }
            IWfdActionListener current = listener;
            if (current != null) {
                current.u0(event.ordinal(), id);
            }
        }

        /**
         * A named notice of the source (key "event", e.g. "custom_hidc" with "ip_address" and
         * "port_id" of the source's own UIBC server) for the listener.
         *
         * @param notice notice
         * @throws RemoteException on a binder failure
         */
        public void sendNotice(Bundle notice) throws RemoteException {
            IWfdActionListener current = listener;
            if (current != null) {
                current.M0(notice, id);
            }
        }

        public WfdEnums.SessionState getState() {
            return state;
        }

        public WfdDevice getLocalDevice() {
            return localDevice;
        }

        public WfdDevice getPeerDevice() {
            return peerDevice;
        }

        public Surface getSurface() {
            return surface;
        }

        public Bundle getSurfaceProperties() {
            return surfaceProperties;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public int getPlaybackMode() {
            return playbackMode;
        }

        /** The UIBC HID messages the sink sent to the source, in order. */
        public List<byte[]> getHid() {
            return hid;
        }
    }
}
