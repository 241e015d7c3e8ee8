/*
 * Stand-in for the DMSDP SDK's virtual device manager (outside code), with the DMSDP device
 * service behind it kept in process. It lists the devices and services the program's runner
 * reports, keeps the device info, the data and the service events the app sends (projection start
 * 204, stop 202, service stop 205), and delivers data from a device to the DataListener the app
 * registered for that data type. A projection start succeeds only for a service last reported
 * available (204) on a connected device. A started partial-refresh service (65536) has the SDK's
 * RefreshDataListener receive its frames; its service stop (205) releases the listener.
 */
package com.hihonor.dmsdpsdk.dvagent;

import com.hihonor.dmsdpsdk.DMSDPAdapter;
import com.hihonor.dmsdpsdk.DMSDPDevice;
import com.hihonor.dmsdpsdk.DataListener;
import com.hihonor.dmsdpsdk.DeviceInfo;
import com.hihonor.dmsdpsdk.common.DvService;
import com.hihonor.dmsdpsdk.common.ObserverEventType;
import com.hihonor.dmsdpsdk.partialrefresh.listener.RefreshDataListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DvManager extends VirtualManager {
    /** One service event the app sent, with the result it got. */
    public static final class ServiceEvent {
        public final DvService service;
        public final int event;
        public final int result;

        ServiceEvent(DvService service, int event, int result) {
            this.service = service;
            this.event = event;
            this.result = result;
        }
    }

    /** One data message the app sent to a device. */
    public static final class SentData {
        public final DMSDPDevice device;
        public final int dataType;
        public final byte[] data;

        SentData(DMSDPDevice device, int dataType, byte[] data) {
            this.device = device;
            this.dataType = dataType;
            this.data = data;
        }
    }

    private final Set<String> connectedDevices = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Map<DvService, Integer> services = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<DMSDPDevice> connectRequests = Collections.synchronizedList(new ArrayList<>());
    private final List<ServiceEvent> serviceEvents = Collections.synchronizedList(new ArrayList<>());
    private final List<SentData> sentData = Collections.synchronizedList(new ArrayList<>());
    private final Map<Integer, DataListener> dataListeners = new ConcurrentHashMap<>();
    private final Map<Integer, DMSDPDevice> dataDevices = new ConcurrentHashMap<>();
    private volatile IDvDeviceObserver observer;
    private volatile DeviceInfo deviceInfo;

    DvManager() {
    }

    /** Updates the local device info. */
    public void y(DeviceInfo info) {
        deviceInfo = info;
    }

    /** Asks the service to connect the device. */
    public void m(DMSDPDevice device) {
        connectRequests.add(device);
    }

    /** Sends data of a type to a device. */
    public void sendData(DMSDPDevice device, int dataType, byte[] data) {
        sentData.add(new SentData(device, dataType, data));
    }

    /** Registers the listener for one data type of the device. */
    public void v(DMSDPDevice device, int dataType, DataListener listener) {
        dataListeners.put(dataType, listener);
        if (device != null) {
            dataDevices.put(dataType, device);
        }
    }

    /** Unregisters the listener of one data type. */
    public void x(DMSDPDevice device, int dataType) {
        dataListeners.remove(dataType);
        dataDevices.remove(dataType);
    }

    /** Subscribes the observer to device and service changes. */
    public void u(EnumSet<ObserverEventType> types, IDvDeviceObserver deviceObserver) {
        observer = deviceObserver;
    }

    /** Unsubscribes the observer. */
    public void w(EnumSet<ObserverEventType> types) {
        observer = null;
    }

    /**
     * Sends a service event (204 start, 202 stop, 205 stop service); 0 on success, -1 when the
     * service cannot take it.
     */
    public int sendServiceEvent(DvService service, int event, Map<String, Object> extra) {
        int result;
        Integer state = service == null ? null : services.get(service);
        if (state == null || !connectedDevices.contains(service.d())) {
            result = -1;
        } else if (event == 204) {
            result = state == 204 ? 0 : -1;
        } else {
            result = 0;
        }
        serviceEvents.add(new ServiceEvent(service, event, result));
        if (result == 0 && service.e() == 65536 && event == 204) {
            // The SDK numbers the connected devices from 1.
            int deviceId = getConnectedDevices().indexOf(service.d()) + 1;
            RefreshDataListener.getInstance().bind(new DMSDPAdapter(), deviceId);
            RefreshDataListener.getInstance().onServiceChange(event);
        } else if (result == 0 && service.e() == 65536 && event == 205) {
            RefreshDataListener.getInstance().release();
        }
        return result;
    }

    // What the program's runner uses to play the peer's side of the DMSDP service.

    /** Reports a device state (101 connected, 102 disconnected, ...) to the subscribed observer. */
    public void notifyDeviceState(String deviceId, int state) {
        if (state == 101) {
            connectedDevices.add(deviceId);
        } else if (state == 102 || state == 103 || state == 111) {
            connectedDevices.remove(deviceId);
        }
        IDvDeviceObserver deviceObserver = observer;
        if (deviceObserver != null) {
            deviceObserver.b(deviceId, state);
        }
    }

    /** Lists the service in the given state and reports it to the subscribed observer. */
    public void notifyServiceState(DvService service, int action) {
        services.put(service, action);
        IDvDeviceObserver deviceObserver = observer;
        if (deviceObserver != null) {
            deviceObserver.a(service, action, new HashMap<>());
        }
    }

    /** Delivers data of a type from the device to the listener registered for it. */
    public boolean deliverData(int dataType, byte[] data) {
        DataListener listener = dataListeners.get(dataType);
        if (listener == null) {
            return false;
        }
        listener.onDataReceived(dataDevices.get(dataType), dataType, data);
        return true;
    }

    public List<String> getConnectedDevices() {
        return new ArrayList<>(connectedDevices);
    }

    public Map<DvService, Integer> getServices() {
        return new LinkedHashMap<>(services);
    }

    public List<DMSDPDevice> getConnectRequests() {
        return new ArrayList<>(connectRequests);
    }

    public List<ServiceEvent> getServiceEvents() {
        return new ArrayList<>(serviceEvents);
    }

    public List<SentData> getSentData() {
        return new ArrayList<>(sentData);
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /** Forgets everything the service was given, as a fresh service would. */
    public void reset() {
        connectedDevices.clear();
        services.clear();
        connectRequests.clear();
        serviceEvents.clear();
        sentData.clear();
        dataListeners.clear();
        dataDevices.clear();
        observer = null;
        deviceInfo = null;
    }
}
