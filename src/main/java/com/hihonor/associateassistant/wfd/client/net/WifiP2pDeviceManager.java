/*
 * Tracks Wi-Fi P2P state through a broadcast receiver and uses it to run a Wi-Fi Display sink:
 * discovery, peer selection and the start of a connection. switchWfd and P2P state broadcasts both
 * lead to updateWfdState, which either schedules discovery on a main-looper handler or stops it.
 * The P2P actions themselves are sent as numbered sendCommand calls on the shared
 * WfdOnehopServiceAdapter. Connection broadcasts store the group info, pick a peer whose WFD
 * session is available, notify the caller's handler and hand that peer to WfdManager. Static
 * fields hold the latest connection info and local device so the static IP lookups can read them.
 * The instance is a lazily built singleton that release clears.
 */
package com.hihonor.associateassistant.wfd.client.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pWfdInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.wfd.client.WfdManager;
import com.hihonor.associateassistant.wfd.client.WfdOnehopServiceAdapter;
import com.hihonor.associateassistant.wfd.constants.Constants;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Class for manage the Wi-Fi P2P and WFD.
 */
public class WifiP2pDeviceManager {
    /**
     * Written by each connection-changed broadcast before any check on it, and read by the static
     * getDeviceIp; volatile so a read on another thread sees the latest value.
     */
    private static volatile WifiP2pInfo localInfo = null;
    /**
     * Singleton slot filled by getInstance and cleared by release; isLocalDevice also requires it
     * to be non-null.
     */
    public static WifiP2pDeviceManager instance;
    private static final String TAG = "WifiP2pDeviceManager";
    private static final String WIFI_P2PDEVICE_DEST = "wifiP2pDevice";
    private static final String WIFI_P2P_DEST = "p2pGroupInfo";
    private static final String WIFI_P2PSTATUS = "wifiP2pInfo";
    /**
     * Delay in milliseconds before the start-discovery command is sent, measured from the last
     * startP2pDiscovery call.
     */
    private static final int SEND_COMMOND_DELAY = 1000;
    /**
     * 2 × 60 × 1000 = 120000 ms; if WFD is still enabled when this timer fires, discovery is
     * started again, so it is renewed about every two minutes.
     */
    private static final long DISCOVERY_PEER_DURATION_MILIS = 2 * 60 * 1000;
    private static final int MSG_START_DISCOVERY_PEER = 301;
    private static final int MSG_STOP_DISCOVERY_PEER = 302;
    /**
     * Code of the message posted to the caller-supplied handler, with the chosen peer as obj, once
     * a connection succeeds.
     */
    private static final int MSG_CALLBACK_START_CONNECTED = 207;
    /**
     * Replaced by each this-device-changed broadcast and returned by getLocalDevice.
     */
    private static WifiP2pDevice localDevice = new WifiP2pDevice((WifiP2pDevice) null);
    private static WifiP2pDevice peerDevice = new WifiP2pDevice((WifiP2pDevice) null);
    private final IntentFilter intentFilter = new IntentFilter();
    private final BroadcastReceiver p2pReceiver;
    private WfdManager wfdManager;
    private WfdOnehopServiceAdapter wfdAdapter;
    private int p2pFrequency;
    private Context context;
    private WifiP2pDevice connectedPeer;
    private WifiP2pGroup p2pGroup;
    private Handler handler;
    private boolean wfdEnabled;
    private boolean wifiP2pEnabled;
    private boolean p2pConnected;
    private boolean inConflict;
    /**
     * Runs on the main looper, the same thread that delivers broadcasts to a receiver registered
     * without a handler, so both callback paths run on one thread.
     */
    private Handler p2pHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            AaLog.info(TAG, "mP2pHandler received: " + msg.what);
            switch (msg.what) {
                case MSG_START_DISCOVERY_PEER:
                    // A conflict set through setInConflict suppresses only this start command; the
                    // renewal timer still fires.
                    if (!inConflict) {
                        AaLog.info(TAG, "mP2pHandler: startP2pDiscovery");
                        wfdAdapter.sendCommand228();
                    } else {
                        AaLog.warn(TAG, "mP2pHandler: in conflict, do not startP2pDiscovery!");
                    }
                    break;
                case MSG_STOP_DISCOVERY_PEER:
                    // Re-arms both timers through startP2pDiscovery; once WFD is disabled the
                    // renewal cycle ends here.
                    if (wfdEnabled) {
                        startP2pDiscovery();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Constructor of WifiP2pDeviceManager.
     *
     * @param contextInfo Context
     */
    public WifiP2pDeviceManager(Context contextInfo) {
        AaLog.info(TAG, "WifiP2pDeviceManager sInstance");
        this.context = contextInfo;
        // The receiver handles only these four actions; anything else falls to its default branch.
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        p2pReceiver = new WifiP2pBroadcastReceiver();
        // Stays -1 until a connected group reports its frequency, which isWifiChannelSameAsP2p
        // reads.
        this.p2pFrequency = -1;
        this.wfdManager = WfdManager.getInstance(contextInfo);
        // The adapter is initialised and its process started as soon as the manager is built,
        // before any receiver is registered.
        wfdAdapter = WfdOnehopServiceAdapter.getInstance();
        wfdAdapter.init();
        wfdAdapter.startProcess();
        p2pConnected = false;
        inConflict = false;
    }

    /**
     * get instance of WifiP2pDeviceManager
     *
     * @param context: context
     * @return WifiP2pDeviceManager
     */
    public static synchronized WifiP2pDeviceManager getInstance(Context context) {
        // Static synchronized, so creation locks on the class object, the same lock switchWfd
        // takes. After release clears instance, the next call builds a new manager and initialises
        // the adapter again.
        if (instance == null) {
            instance = new WifiP2pDeviceManager(context);
        }
        return instance;
    }

    /**
     * Returns null when isLocalDevice holds. The device argument is used only on the ARP path,
     * where its deviceAddress is the MAC that is looked up.
     */
    public static String getDeviceIp(WifiP2pDevice device) {
        if (isLocalDevice()) {
            AaLog.warn(TAG, "getIp for local device, return null");
            return null;
        }

        // When the peer owns the group (this side does not), its address is the group owner
        // address from the last connection info; else it is looked up in the ARP table.
        if (localInfo != null && !localInfo.isGroupOwner && localInfo.groupOwnerAddress != null) {
            AaLog.info(TAG, "localInfo: " + localInfo.toString());
            String ip = localInfo.groupOwnerAddress.getHostAddress();
            AaLog.info(TAG, "get ip for group owner :" + ip);
            return ip;
        }

        AaLog.info(TAG, "get ip from arp");
        return getIpFromArp(device.deviceAddress);
    }

    /**
     * Scans the kernel ARP table, whose rows hold the IP in the first column and the hardware
     * address in the fourth, and compares the given MAC octet by octet. Returns null when no row
     * matches at least five octets. Exceptions are logged and swallowed, and the method returns
     * whatever was found before them.
     */
    @Nullable
    public static String getIpFromArp(String mac) {
        BufferedReader bufferedReader = null;
        String remoteIp = null;

        try {
            AaLog.info(TAG, "getPeerIP():  peerMac= " + mac);
            bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                AaLog.info(TAG, "line in /proc/net/arp is " + line);
                // Columns are padded with runs of spaces. The header row splits too, but its
                // fourth field has no colons and is not hex, so it matches no octet.
                String[] splitted = (line != null) ? line.split(" +") : null;
                if ((splitted != null) && (splitted.length >= 4)) {
                    String[] splittedpeerMac = mac.split(":");
                    String[] splitted1 = splitted[3].split(":");

                    if (splitted1 == null) {
                        continue;
                    }

                    // Example: peer aa:bb:cc:dd:ee:ff against row aa:bb:cc:dd:ee:01 gives count 5,
                    // so that row's IP is kept and the scan goes on. A later full match stops the
                    // loop, while a later five-octet match overwrites the kept IP.
                    int count = 0;

                    for (int i = 0; i < splitted1.length; i++) {
                        if (splittedpeerMac[i].equalsIgnoreCase(splitted1[i])) {
                            count++;
                        }
                    }

                    // At least five matching octets count as a candidate, all six end the search
                    if (count >= 5) {
                        remoteIp = splitted[0];

                        if (count == 6) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AaLog.logException(TAG, "Exception catch :", e);
        } finally {
            // Closing in finally releases the file on both normal exit and exceptions.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    AaLog.logException(TAG, "IOException catch :", e);
                }
            }
        }

        return remoteIp;
    }

    /**
     * Compares peerDevice's address with localDevice, only while an instance exists; false
     * whenever peerDevice or its address is null.
     */
    public static boolean isLocalDevice() {
        if (peerDevice != null && peerDevice.deviceAddress != null && instance != null
                && peerDevice.deviceAddress.equals(localDevice)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Class for WifiP2p BroadcastReceiver.
     */
    class WifiP2pBroadcastReceiver extends BroadcastReceiver {
        /**
         * Routes each registered action to the manager's handler for it; a missing extra is logged
         * and the broadcast dropped without touching state.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AaLog.info(TAG, "onReceive: " + intent);

            if (action == null) {
                AaLog.error(TAG, "onReceive: action is null!");
                return;
            }

            switch (action) {
                case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION:
                    AaLog.info(TAG, "WIFI_P2P_STATE_CHANGED_ACTION");
                    // -1 when the extra is missing; onStateChanged treats anything other than
                    // WIFI_P2P_STATE_ENABLED, -1 included, as disabled.
                    int wifiState = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                    onStateChanged(wifiState);
                    break;
                case WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION:
                    AaLog.info(TAG, "WIFI_P2P_PEERS_CHANGED_ACTION");
                    WifiP2pDeviceList netPeers = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
                    if (netPeers == null) {
                        AaLog.error(TAG, "WIFI_P2P_PEERS_CHANGED_ACTION: WifiP2pDeviceList is null!");
                        return;
                    }
                    onPeerListUpdate(netPeers.getDeviceList());
                    break;
                case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION:
                    AaLog.info(TAG, "WIFI_P2P_CONNECTION_CHANGED_ACTION");
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                    if (networkInfo == null) {
                        AaLog.error(TAG, "WIFI_P2P_CONNECTION_CHANGED_ACTION: networkInfo is null!");
                        return;
                    }
                    onConnectionChanged(networkInfo, intent);
                    break;
                case WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION:
                    AaLog.info(TAG, "WIFI_P2P_THIS_DEVICE_CHANGED_ACTION");
                    // This local shadows the static localDevice, which only onLocalDeviceChanged
                    // updates.
                    WifiP2pDevice localDevice = intent.getParcelableExtra(WIFI_P2PDEVICE_DEST);
                    if (localDevice == null) {
                        AaLog.info(TAG, "localDevice is null!");
                        break;
                    }
                    onLocalDeviceChanged(localDevice);
                    AaLog.info(TAG, "This Device Changed" + localDevice);
                    break;
                default:
                    AaLog.warn(TAG, "Unknown action: " + action);
                    break;
            }
        }
    }

    /**
     * The device must be non-null because the log dereferences it; its only caller passes a
     * filtered non-null peer.
     */
    private void setConnectedPeer(WifiP2pDevice device) {
        connectedPeer = device;
        AaLog.info(TAG, "Get Connected Peer change is " + connectedPeer.deviceName);
    }

    /**
     * Works on copies made with the WifiP2pDevice copy constructor, records the connect start time
     * for reporting, and takes the first copy whose WFD info says a session is available. On
     * success it notifies the caller's handler, sets p2pConnected (which cancelP2pConnect
     * requires) and asks WfdManager to start connecting. On failure it reports code "2" and leaves
     * p2pConnected unchanged.
     */
    private void onConnectedListUpdate(Collection<WifiP2pDevice> wifiP2pDevices) {
        AaLog.info(TAG, "onConnectedListUpdate");
        Collection<WifiP2pDevice> devices = new ArrayList<>();

        for (WifiP2pDevice device : wifiP2pDevices) {
            devices.add(new WifiP2pDevice(device));
        }
        BigDataReportUtil.reportWifiDisplayStartConnect(System.currentTimeMillis());
        devices.stream()
                .filter(device -> device != null && !isLocalDevice() && device.getWfdInfo() != null
                        && device.getWfdInfo().isSessionAvailable())
                .findFirst()
                .ifPresent(device -> setConnectedPeer(device));

        // connectedPeer may still hold a peer from an earlier update when no new candidate passes
        // the filter, so it counts only if it is a member of this group.
        WifiP2pDevice peer = connectedPeer;
        if (peer == null || devices.stream().noneMatch(device -> device != null && device.deviceAddress != null
                && device.deviceAddress.equalsIgnoreCase(peer.deviceAddress)) || connectedPeer.getWfdInfo() == null
                ||!connectedPeer.getWfdInfo().isSessionAvailable()) {
            BigDataReportUtil.reportWifiDisplayConnectFailure("2");
            AaLog.error(TAG, "ConnectedPeer is null or not support wfd, can't start wfd session. error info: "
                    + connectedPeer);
            return;
        }

        AaLog.info(TAG, "P2P connect success to： " + connectedPeer);

        // The handler is optional; without setHandler the connection still goes ahead through
        // WfdManager.
        if (handler != null) {
            handler.obtainMessage(MSG_CALLBACK_START_CONNECTED, 0, 0, connectedPeer).sendToTarget();
        }

        p2pConnected = true;
        wfdManager.startConnect(connectedPeer);
    }

    /**
     * Stores the broadcast's WifiP2pInfo in the static localInfo before checking it, so
     * getDeviceIp sees even an unformed group's info. The early returns mean onDisconnected runs
     * only for a formed group whose network info reports not connected.
     */
    private void onConnectionChanged(NetworkInfo networkInfo, Intent intent) {
        localInfo = intent.getParcelableExtra(WIFI_P2PSTATUS);
        if (localInfo == null) {
            AaLog.error(TAG, "networkInfo: isConnected");
            return;
        }

        if (!localInfo.groupFormed) {
            AaLog.error(TAG, "P2P group not formed");
            return;
        }

        p2pGroup = intent.getParcelableExtra(WIFI_P2P_DEST);
        if (p2pGroup == null) {
            AaLog.error(TAG, "WifiP2pGroup is null");
            return;
        }

        if (networkInfo.isConnected()) {
            AaLog.info(TAG, "networkInfo: isConnected");
            // Updated only on connected broadcasts; isWifiChannelSameAsP2p reads it.
            p2pFrequency = p2pGroup.getFrequency();
            Collection<WifiP2pDevice> connectedPeers = p2pGroup.getClientList();
            List<WifiP2pDevice> deviceList = new ArrayList<>();
            // The client list does not include this side's group owner, so on a client the owner
            // is put first and findFirst in onConnectedListUpdate checks it before any other
            // client. On the owner the list holds just the clients.
            if (!localInfo.isGroupOwner) {
                deviceList.add(p2pGroup.getOwner());
            }

            deviceList.addAll(connectedPeers);
            onConnectedListUpdate(deviceList);

            // Only logged; with an empty list, peer selection in onConnectedListUpdate has already
            // failed.
            if (localInfo.isGroupOwner) {
                if (p2pGroup.getClientList().isEmpty()) {
                    AaLog.error(TAG, "Group formed but client list is null");
                }
            }
        } else {
            AaLog.info(TAG, "networkInfo: not connected!");
            onDisconnected();
        }
    }

    /**
     * Reports an abnormal disconnect, code "0", only while WfdManager still has a session;
     * p2pConnected and connectedPeer are left as they are.
     */
    private void onDisconnected() {
        AaLog.info(TAG, "onDisconnected");
        if (!wfdManager.isSessionStackEmpty()) {
            AaLog.error(TAG, "wifi p2p disconnected, when wifi display connected");
            BigDataReportUtil.reportWifiDisplayAbnormalDisconnect("0");
        }
    }

    /**
     * Replaces the shared static local device. Discovery restarts only when this device's WFD info
     * says a session is available and WFD is enabled.
     */
    private void onLocalDeviceChanged(WifiP2pDevice device) {
        AaLog.info(TAG, "onLocalDeviceChanged");
        localDevice = device;
        if (localDevice == null) {
            AaLog.info(TAG, "onLocalDeviceChanged: mLocalDevice is null");
            return;
        }

        WifiP2pWfdInfo wfdInfo = device.getWfdInfo();
        if (wfdInfo == null) {
            AaLog.info(TAG, "onLocalDeviceChanged: wfdInfo is null");
            return;
        }

        AaLog.info(TAG, "isWfdSessionAvailable: " + wfdInfo.isSessionAvailable());
        if (wfdInfo.isSessionAvailable() && wfdEnabled) {
            startP2pDiscovery();
        }
    }

    /**
     * Scans copies of the peer list for the first peer in CONNECTED status with an available WFD
     * session. connectedPeer is overwritten only on a match, so a peer from an earlier update
     * survives a list with no match, and the warning appears only when none was ever set.
     */
    private void onPeerListUpdate(Collection<WifiP2pDevice> wifiP2pDevices) {
        AaLog.info(TAG, "onPeerListUpdate");
        Collection<WifiP2pDevice> devices = new ArrayList<>();

        for (WifiP2pDevice device : wifiP2pDevices) {
            devices.add(new WifiP2pDevice(device));
        }

        for (WifiP2pDevice device : devices) {
            if (device != null && device.status == WifiP2pDevice.CONNECTED
                    && device.getWfdInfo() != null
                    && device.getWfdInfo().isSessionAvailable()) {
                AaLog.info(TAG, "WIFI_UTIL_PEERS_CHANGED get available peer " + device.deviceName);
                connectedPeer = device;
                break;
            }
        }

        if (connectedPeer == null) {
            AaLog.warn(TAG, "onPeerListUpdate: failed to get available peer!");
        } else {
            AaLog.info(TAG, "onPeerListUpdate: available peer: " + connectedPeer);
        }
    }

    private void onStateChanged(int state) {
        AaLog.info(TAG, "onStateChanged: " + state);
        // Any state other than enabled, the -1 default included, runs updateWfdState(false) and
        // stops discovery. Enabled starts discovery whatever the previous wfdEnabled value was.
        wifiP2pEnabled = state == WifiP2pManager.WIFI_P2P_STATE_ENABLED;
        AaLog.info(TAG, "isWifiP2pEnabled: " + wifiP2pEnabled);
        updateWfdState(wifiP2pEnabled);
    }

    /**
     * register P2P receiver.
     */
    public void registerP2pReceiver() {
        AaLog.info(TAG, "registerP2pReceiver");
        // Called from switchWfd when WFD turns on. RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering broadcasts to this receiver, while system P2P broadcasts still arrive.
        context.registerReceiver(p2pReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * set wfd device type.
     *
     * @param wfdEnabled : wfd enabled
     * @param type       : type
     * @param isWfdSinkR2 : wfdSinkR2
     */
    public void setWfdDeviceType(boolean wfdEnabled, int type, boolean isWfdSinkR2) {
        AaLog.info(TAG, "type: " + type + " isWfdSinkR2: " + isWfdSinkR2);
        // Passes the values to the adapter unchanged. The same call with PRIMARY_SINK resets the
        // device type after discovery stops or a connection is cancelled.
        wfdAdapter.sendSessionState(wfdEnabled, type, isWfdSinkR2);
    }

    /**
     * set handler
     *
     * @param contextHandler : handler
     */
    public void setHandler(Handler contextHandler) {
        // Target for MSG_CALLBACK_START_CONNECTED; it may be left null.
        this.handler = contextHandler;
    }

    public void setInConflict(boolean conflict) {
        // Read when the delayed start message fires, so a change also affects a start that is
        // already scheduled.
        this.inConflict = conflict;
    }

    /**
     * stop adapter
     */
    public void stopAdapter() {
        // Sends only the adapter's stop command; the receiver, timers and flags are left
        // untouched.
        wfdAdapter.sendCommand239();
    }

    /**
     * startP2pDiscovery
     */
    public void startP2pDiscovery() {
        // Binds the WfdManager service if needed, even when the call then refuses because a
        // session is active and only one sink session is allowed.
        if (!wfdManager.isServiceBound()) {
            wfdManager.bindService();
        }

        if (!wfdManager.isSessionStackEmpty()) {
            AaLog.error(TAG, "no support multi sink, can't startP2pDiscovery");
            return;
        }

        // Removing before resending debounces the calls: calls within one second collapse into a
        // single start command 1000 ms after the last one. Each call also pushes the 120000 ms
        // renewal timer back.
        p2pHandler.removeMessages(MSG_START_DISCOVERY_PEER);
        p2pHandler.sendEmptyMessageDelayed(MSG_START_DISCOVERY_PEER, SEND_COMMOND_DELAY);

        p2pHandler.removeMessages(MSG_STOP_DISCOVERY_PEER);
        p2pHandler.sendEmptyMessageDelayed(MSG_STOP_DISCOVERY_PEER, DISCOVERY_PEER_DURATION_MILIS);
    }

    /**
     * stopP2pDiscovery
     */
    public void stopP2pDiscovery() {
        AaLog.info(TAG, "stopP2pDiscovery");
        // Cancels only the renewal timer; a pending start message still fires unless inConflict is
        // set.
        wfdAdapter.sendCommand229();
        p2pHandler.removeMessages(MSG_STOP_DISCOVERY_PEER);
        // Resets this device to a primary sink, in R2 mode when WfdManager's sink mode is 1, then
        // sends mode 0.
        setWfdDeviceType(true, Constants.WfdDeviceType.PRIMARY_SINK.ordinal(),
                wfdManager.getSinkMode() == 1);
        wfdAdapter.sendMode(0);
    }

    /**
     * switch wfd
     *
     * @param b : enable
     * @return : boolean
     */
    public boolean switchWfd(boolean b) {
        // Takes the same class lock as getInstance, so switching and singleton creation never
        // interleave.
        synchronized (WifiP2pDeviceManager.class) {
            AaLog.info(TAG, "switchWfd: " + b);
            // Cleared on every call, including calls that change nothing; only the multi-session
            // refusal below sets it back to true.
            wfdManager.setConnected(false);
            if (b == wfdEnabled) {
                AaLog.info(TAG, "switchWfd: state is same, no need to update");
                return true;
            }

            // The permission is checked only when turning on; this is the only false return.
            if (b && !wfdManager.checkNearbyWifiPermission()) {
                AaLog.info(TAG, "switchWfd: no permissions, switch on fail");
                return false;
            }

            if (b) {
                // With a session active, enabling is refused but still reports true, and
                // wfdEnabled and the receiver stay as they were.
                if (!wfdManager.isSessionStackEmpty()) {
                    wfdManager.setConnected(true);
                    AaLog.error(TAG, "switchWfd: no support multi sink, can't start another session");
                    return true;
                }

                wfdAdapter.sendCommand238();
                // Cleared before discovery can be scheduled, so a stale conflict does not suppress
                // the first start message.
                inConflict = false;
                wfdAdapter.sendCommand230();
                registerP2pReceiver();
            } else {
                // Command 237, which release and cancelP2pConnect also send, is sent here only
                // when no session is active.
                if (wfdManager.isSessionStackEmpty()) {
                    wfdAdapter.sendCommand237();
                }
                wfdAdapter.sendCommand231();
                unregisterP2pReceiver();
            }

            // Set before updateWfdState, which sets it again; that method's true result becomes
            // this method's result.
            wfdEnabled = b;
            return updateWfdState(b);
        }
    }

    /**
     * unregister P2P receiver
     */
    public void unregisterP2pReceiver() {
        try {
            // Throws IllegalArgumentException when the receiver is not registered. Catching it
            // lets release run after switchWfd(false) has already unregistered.
            context.unregisterReceiver(p2pReceiver);
        } catch (IllegalArgumentException e) {
            AaLog.logException(TAG, "unregister receiver failed: ", e);
        }
    }

    /**
     * update wfd state
     *
     * @param b : enable
     * @return : boolean
     */
    public boolean updateWfdState(boolean b) {
        AaLog.info(TAG, "updateWfdState: " + b);
        wfdEnabled = b;

        if (b) {
            // Settings.Global writes need the WRITE_SECURE_SETTINGS permission; miracast_scanning
            // mirrors the new state as 1 or 0.
            Settings.Global.putInt(context.getContentResolver(), "miracast_scanning", 1);
            startP2pDiscovery();
            AaLog.info(TAG, "turn on wifi display");
        } else {
            Settings.Global.putInt(context.getContentResolver(), "miracast_scanning", 0);
            // Reports the session as off first; stopP2pDiscovery then resets the sink type and
            // mode.
            wfdAdapter.sendSessionState(false, Constants.WfdDeviceType.PRIMARY_SINK.ordinal(),
                    wfdManager.getSinkMode() == 1);
            stopP2pDiscovery();
            AaLog.info(TAG, "turn off wifi display");
        }

        // Always true, so callers cannot detect a failure from the result.
        return true;
    }

    /**
     * cancel p2p connect
     */
    public void cancelP2pConnect() {
        AaLog.info(TAG, "cancel p2pConnect by wfd");
        // Only a successful onConnectedListUpdate sets p2pConnected, so without one this call does
        // nothing.
        if (!p2pConnected) {
            AaLog.warn(TAG, "cancelConnect: already disconnected, do nothing!");
            return;
        }

        AaLog.info(TAG, "Force RemoveGroup");
        // Sends commands 235, 237 and 232 in that order, then resets the sink type and mode as
        // stopP2pDiscovery does.
        wfdAdapter.sendCommand235();
        wfdAdapter.sendCommand237();
        wfdAdapter.sendCommand232();
        setWfdDeviceType(true, Constants.WfdDeviceType.PRIMARY_SINK.ordinal(),
                wfdManager.getSinkMode() == 1);
        wfdAdapter.sendMode(0);
        p2pConnected = false;
    }

    /**
     * release
     */
    public void release() {
        unregisterP2pReceiver();
        // Dropping all queued messages keeps pending start and renewal timers from acting on the
        // released adapter.
        p2pHandler.removeCallbacksAndMessages(null);
        wfdAdapter.sendCommand237();
        wfdAdapter.destroy();
        p2pConnected = false;
        inConflict = false;
        if (instance == null) {
            return;
        }

        // The next getInstance builds a fresh manager.
        instance = null;
    }

    public WifiP2pDevice getConnectedPeer() {
        // A stored peer is returned only while WfdManager has a session; otherwise the result is
        // null even if a peer was selected.
        if (connectedPeer != null && !wfdManager.isSessionStackEmpty()) {
            return connectedPeer;
        }
        AaLog.error(TAG, "mConnectedPeer is not Connected");
        return null;
    }

    /**
     * get connectedPeerName
     *
     * @return : name
     */
    public String getConnectedPeerName() {
        // Returns an empty string when there is no peer with an active session.
        if (getConnectedPeer() != null) {
            return getConnectedPeer().deviceName;
        }
        return "";
    }

    public WifiP2pDevice getLocalDevice() {
        return localDevice;
    }

    public boolean isWifiChannelSameAsP2p() {
        // p2pFrequency is still -1 until a connected group has been seen.
        int p2pChannel = CommonUtils.channelFromFrequency(p2pFrequency);
        int wifiChannel = CommonUtils.getWifiChannel(context);
        AaLog.info(TAG, "wifiChannel: " + wifiChannel
                + " p2pChannel: " + p2pChannel);

        // -1 from either helper means the channel is unknown, which counts as a mismatch.
        if (p2pChannel == -1 || wifiChannel == -1) {
            AaLog.warn(TAG, "Fail to get wifiChannel or p2pChannel");
            return false;
        } else {
            return p2pChannel == wifiChannel;
        }
    }
}
