/*
 * Controls Wi-Fi auto-join and Wi-Fi mode through reflective calls into vendor APIs.
 * disableAutoJoinAndDisconnect passes true to the auto-join setter, disconnects the current
 * network, and on success starts a loop that reapplies true every 50 seconds. recoverWifiAutoJoin,
 * for lite devices only, stops that loop and passes false. setWifiMode records whether its call
 * returned true, and restoreWifi uses that flag to set mode 0 once.
 */
package com.hihonor.associateassistant.manager.devices;

import android.content.Context;
import android.os.Handler;

import com.hihonor.android.net.wifi.WifiManagerEx;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.model.DeviceCollabrationConfig;
import com.hihonor.associateassistant.utils.AaLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 设置wifi自动连接及wifi模式
 */
public class WifiManager {
    private static final String logTag = WifiManager.class.getSimpleName();

    /**
     * Captured once in the static initializer; recoverWifiAutoJoin reads it.
     */
    private static DeviceCollabrationConfig collabrationConfig;


    static {
        collabrationConfig = DeviceCollabrationConfig.getInstance();
    }

    private static WifiManager instance;

    /**
     * True only after a setWifiMode call returned true, which tells restoreWifi whether a reset is
     * needed.
     */
    private boolean wifiModeChanged = false;

    /**
     * A no-argument Handler binds to the Looper of the thread that first creates the singleton,
     * and throws if that thread has none.
     */
    private Handler handler = new Handler();

    private boolean loopRunning = false;
    /**
     * Runs only the loop's first pass; every later pass goes through the handler.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The first run happens on the executor thread, and each run then reposts itself to the
     * handler 50000 ms (50 s) later.
     */
    private Runnable autoJoinLoop = new Runnable() {
        @Override
        public void run() {
            AaLog.info(logTag, "loop set wifi not allow auto join");
            setWifiAutoJoin(true);
            handler.postDelayed(this, 50000L);
        }
    };

    private void startAutoJoinLoop() {
        // The guard stops repeated successful disable calls from starting a second loop.
        if (loopRunning) {
            AaLog.debug(logTag, "loop thread is running");
            return;
        }
        executor.submit(autoJoinLoop);
        loopRunning = true;
    }

    private void stopAutoJoinLoop() {
        if (handler != null) {
            // removeCallbacks only drops pending handler posts; the flag is reset so a later
            // disable can start the loop again.
            handler.removeCallbacks(autoJoinLoop);
            loopRunning = false;
        }
    }

    private boolean disconnectWifi(Context context) {
        AaLog.debug(logTag, "disconnect current wifi");
        Object obj = context.getSystemService(Context.WIFI_SERVICE);
        // Returns the platform manager's disconnect result, or false if the service is not that
        // type.
        if (obj instanceof android.net.wifi.WifiManager) {
            android.net.wifi.WifiManager wifiManager = (android.net.wifi.WifiManager) obj;
            return wifiManager.disconnect();
        }
        return false;
    }


    public static synchronized WifiManager getInstance() {
        if (instance == null) {
            instance = new WifiManager();
        }
        return instance;
    }

    private boolean setWifiAutoJoin(Boolean auto) {
        try {
            AaLog.debug(logTag, "setWifiAutoJoin:" + auto);
            // Looks up a static getDefaultManager and then a boolean setWifiAutoJoin. Any
            // reflection failure is logged and returns false.
            Class<?> WifiMgrEx = Class.forName("android.net.wifienhance.WifiEnhanceManager");
            Object wifiManager = WifiMgrEx.getDeclaredMethod("getDefaultManager").invoke(WifiMgrEx);
            WifiMgrEx.getDeclaredMethod("setWifiAutoJoin", boolean.class).invoke(wifiManager, auto);
            return true;
        } catch (ClassNotFoundException | InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
            AaLog.error(logTag, "setWifiAutoJoin error" + e.getMessage());
            return false;
        }
    }


    /**
     * 允许wifi不自动连接,并且断开wifi连接
     *
     * @return 是否成功
     */
    public synchronized boolean disableAutoJoinAndDisconnect() {
        // 获取上下文
        Context context = Environment.getContext();

        // context没拿到，还不如返回外面
        if (context == null) {
            AaLog.error(logTag, "get context error before disconnect wifi");
            return false;
        }

        // 关闭wifi自动连接，成功后断开已连接的wifi
        boolean result = setWifiAutoJoin(true);
        // Short-circuits, so disconnect is attempted only after the auto-join call succeeded; both
        // must succeed for the loop to start.
        boolean result2 = result && disconnectWifi(context);
        if (result && result2) {
            // 启动定时器循环设置wifi
            startAutoJoinLoop();
            return true;
        } else {
            AaLog.error(logTag, "close wifi auto join or disconnect current wifi fail");
            return false;
        }
    }

    /**
     * 允许wifi自动连接
     */
    public synchronized void recoverWifiAutoJoin() {
        // Only when the lite-device value is 1; other configs leave the loop and the auto-join
        // setting untouched.
        if (collabrationConfig.getLiteDevice() != 1) {
            AaLog.info(logTag, "this is not lite device, not need recover wifi auto join");
            return;
        }

        AaLog.info(logTag, "recover wifi auto join");
        stopAutoJoinLoop();
        setWifiAutoJoin(false);
    }

    public synchronized void restoreWifi() {
        // 仅对flag为true的情况还原
        if (!wifiModeChanged) {
            AaLog.info(logTag, "no need to restore wifi");
            return;
        }

        AaLog.info(logTag, "restoreWifi");
        // setWifiMode(0) sets the flag to its own result, and the next step then forces it to
        // false whatever that result was.
        setWifiMode(0);
        wifiModeChanged = false;
    }

    /**
     * 通过反射设置wifi模式
     */
    public synchronized boolean setWifiMode(int wifiModel) {
        Object object;
        // 使用反射获取并执行方法
        try {
            Method method = WifiManagerEx.class.getDeclaredMethod("setWifiMode", Context.class, int.class);
            // A static method, so the receiver argument passed here is ignored by invoke.
            object = method.invoke(WifiManagerEx.class, Environment.getContext(), wifiModel);
        } catch (NoSuchMethodException e) {
            AaLog.error(logTag, "NoSuchMethodException: setWifiMode");
            object = null;
        } catch (IllegalAccessException e) {
            AaLog.error(logTag, "IllegalAccessException: setWifiMode");
            object = null;
        } catch (InvocationTargetException e) {
            AaLog.error(logTag, "InvocationTargetException: setWifiMode");
            object = null;
        }

        boolean result = false;
        // A reflection failure leaves object null, so the result is false and the flag keeps its
        // old value.
        if (object instanceof Boolean) {
            result = (Boolean) object;
            wifiModeChanged = result;
        }
        AaLog.info(logTag, "setWifiMode : " + wifiModel + ", result:" + result);
        return result;
    }
}
