/*
 * Binds to a priority-keep service in another package and talks to it through a Messenger, but
 * only when the device collaboration config reports a lite device (value 1). bindService resolves
 * the explicit component first and binds asynchronously. The connection callback then wraps the
 * binder and sends message 0. unbindService needs a prior successful connection: it sends message
 * 1 while the Messenger is still live, then unbinds and clears the shared state (mService, context
 * and the static bound flag).
 */
package com.hihonor.associateassistant.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.model.DeviceCollabrationConfig;
import com.hihonor.associateassistant.service.PriorityKeepService;
import com.hihonor.associateassistant.utils.AaLog;

import java.util.List;

/**
 * 轻设备相关
 */
public enum PriorityKeepManager {
    /**
     * The single constant is the process-wide instance, so all binding state lives on it.
     */
    INSTANT;

    private static final String serviceTag = PriorityKeepService.class.getSimpleName();

    /**
     * Set true only once the service has connected, and cleared on disconnect or unbind.
     * unbindService checks it, so a bind that returned early or has not connected yet is not
     * unbound.
     */
    private static boolean bound = false;

    private Context context;

    private Messenger mService;

    /**
     * On connect it wraps the binder and sends message 0 right away. On disconnect it clears all
     * three fields, so a later bindService starts fresh.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AaLog.info(serviceTag, "connect HnPriorityKeepService success");
            mService = new Messenger(service);
            bound = true;
            sendMessage(0);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AaLog.error(serviceTag, "disconnected from HnPriorityKeepService");
            mService = null;
            context = null;
            bound = false;
        }
    };

    /**
     * Both bind and unbind return early unless a config exists and its lite-device value is
     * exactly 1.
     */
    private boolean isPadConfigEnabled() {
        DeviceCollabrationConfig deviceCollabrationConfig = DeviceCollabrationConfig.getInstance();
        if (deviceCollabrationConfig == null) {
            AaLog.warn(serviceTag, "no device pad collabration config");
            return false;
        }
        if (deviceCollabrationConfig.getLiteDevice() != 1) {
            AaLog.warn(serviceTag, "pad collabration config : %d, do not bind server service", deviceCollabrationConfig.getLiteDevice());
            return false;
        }
        return true;
    }

    private void sendMessage(int msgType) {
        AaLog.info(serviceTag, "send msg:" + msgType);
        Message message = Message.obtain(null, msgType);
        // When no Messenger is held the message is dropped after logging.
        if (mService == null)  {
            AaLog.warn(serviceTag, "mService is null");
            return;
        }
        try {
            mService.send(message);
        } catch (RemoteException e) {
            AaLog.error(serviceTag, "send msg fail" + e.getMessage());
        }
    }

    /**
     * 绑定服务
     */
    public void bindService(Context ctx) {
        if (!isPadConfigEnabled()) {
            return;
        }
        AaLog.info(serviceTag, "bind HnPriorityKeepService in HnSystemServer");
        context = ctx;
        // A null argument falls back to the application-wide context from Environment.
        if (ctx == null) {
            context = Environment.getContext();
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.hihonor.systemserver", "com.hihonor.systemserver.associateassistant.HnPriorityKeepService"));
        PackageManager pm = context.getPackageManager();
        // If nothing resolves the explicit component, no bind is attempted, so the callback never
        // fires and bound stays false.
        final List<ResolveInfo> resolveInfos = pm.queryIntentServices(intent, 0);
        if (resolveInfos == null || resolveInfos.size() <= 0) {
            AaLog.warn(serviceTag, "there is no HnPriorityKeepService in HnSystemServer");
            return;
        }
        // The result arrives later in serviceConnection; BIND_AUTO_CREATE starts the remote
        // service if it is not running.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 解绑服务
     */
    public void unbindService() {
        if (!isPadConfigEnabled()) {
            return;
        }
        AaLog.info(serviceTag, "unbind HnPriorityKeepService in HnSystemServer");
        if (!bound) {
            AaLog.info(serviceTag, "connection with HnPriorityKeepService is not built");
            return;
        }
        // Message 1 is sent before unbinding, while mService is still set.
        sendMessage(1);
        if (context == null) {
            context = Environment.getContext();
        }
        // Unbinding a connection the context does not hold throws IllegalArgumentException; it is
        // caught, and the state below is reset either way.
        try {
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            AaLog.error(serviceTag, "unbind HnPriorityKeepService fail for exception" + e.getMessage());
        }
        mService = null;
        context = null;
        bound = false;
    }
}
