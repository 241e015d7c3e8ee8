/*
 * Keeps a PowerKit resource claim alive for this package while a connection lasts. init() connects
 * to HiHonorPowerKit once and adds a 30-minute app event on connection or on later calls. Each
 * claim also posts message 1 on a private HandlerThread, so it is renewed every 30 minutes.
 * stopApplyPowerResource removes the event and the pending renewal, and a service disconnect also
 * cancels renewal. A single lazily built instance is shared, so its handler thread and package
 * name last for the process.
 */
package com.hihonor.associateassistant.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.hihonor.android.powerkit.HiHonorPowerKit;
import com.hihonor.android.powerkit.PowerKitConnection;
import com.hihonor.associateassistant.activity.AaActivityManager;

/**
 * 与PowerKit对接工具
 */
public class PowerKitUtil {
    /**
     * 定义PowerKit管理单例类
     */
    private static PowerKitUtil instance;

    private static final String tag = PowerKitUtil.class.getSimpleName();

    /**
     * Null until init() receives a non-null context; stopApplyPowerResource returns early while it
     * is null.
     */
    private HiHonorPowerKit powerKit;
    private String packageName;

    private Handler handler;

    private PowerKitUtil() {
        // 处理子线程消息
        HandlerThread thread = new HandlerThread("powerkitHandler");
        // The thread is started here and never quit, so it lives as long as the singleton.
        thread.start();

        handler = new PowerKitHandler(thread.getLooper());

        Context context = AaActivityManager.getInstance().getActivityContext();
        String tmpPkgName = getPackageName(context);
        // Falls back to a fixed package name when no activity context is available or the lookup
        // fails.
        packageName = TextUtils.isEmpty(tmpPkgName)
                ? "com.hihonor.associateassistant"
                : tmpPkgName;
    }

    /**
     * 单例对象
     *
     * @return PowerKitUtil
     */
    public static synchronized PowerKitUtil getInstance() {
        // synchronized makes concurrent first calls build a single instance.
        if (instance == null) {
            instance = new PowerKitUtil();
        }
        return instance;
    }

    /**
     * 向PowerKit申请资源，申请时长30min，
     * 并在30min后通过消息1再次申请
     */
    private void applyPowerResource() {
        try {
            // The same 65535 value is passed to removeAppEvent, so the two calls must stay in
            // step. 1800000 ms is 30 minutes.
            powerKit.addAppEvent(
                    packageName,
                    65535,
                    1800000L,
                    "associateassistant connection established"
            );
            AaLog.info(tag, "applyForResourceUse...");
        } catch (RemoteException exception) {
            AaLog.error(tag, "applyForResourceUse powerkit applyForResourceUse exception");
        }

        // Renewal is scheduled even if addAppEvent threw, so a failed claim is retried after 30
        // minutes. removeMessages first leaves only one renewal pending when init() is called
        // repeatedly.
        if (handler != null) {
            handler.removeMessages(1);
            handler.sendMessageDelayed(
                    handler.obtainMessage(1),
                    1800000L
            );
        }
    }

    /**
     * 获取包名称
     *
     * @param context 上下文
     * @return 包名
     */
    private String getPackageName(Context context) {
        if (context == null) {
            return "";
        }
        String pkgName;
        try {
            // Any of the listed failures gives an empty string, which the constructor replaces
            // with the fixed name.
            pkgName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException
                 | IllegalArgumentException
                 | IndexOutOfBoundsException exception) {
            pkgName = "";
            AaLog.info(tag, "fail to get app package name error.");
        }
        return pkgName;
    }

    /**
     * 初始化适配PowerKit功耗管控方案
     * 初始化方法
     *
     * @param context 上下文
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        // The connection is created once. Later init() calls claim directly instead of waiting for
        // onConnected.
        if (powerKit == null) {
            powerKit = HiHonorPowerKit.getInstance(context, new PowerKitConnection() {
                // 服务断开连接
                @Override
                public void onDisconnected() {
                    AaLog.info(tag, "PowerKitConnection onServiceDisconnected");
                    // A disconnect stops renewal but does not remove the event already added.
                    if (handler != null) {
                        handler.removeMessages(1);
                    }
                }

                // 服务连接成功
                @Override
                public void onConnected() {
                    AaLog.info(tag, "PowerKitConnection onServiceConnected");
                    applyPowerResource();
                }
            });
        } else {
            applyPowerResource();
        }
    }

    /**
     * 适配PowerKit功耗管控方案
     * 释放申请的资源并停止定时申请
     */
    public void stopApplyPowerResource() {
        if (powerKit == null) {
            AaLog.debug(tag, "stopApplyPowerResource powerkit is no inited...");
            return;
        }

        try {
            // The pending renewal is cleared only when removeAppEvent returns normally. On
            // RemoteException it stays queued.
            powerKit.removeAppEvent(packageName, 65535);
            AaLog.info(tag, "unapplyForResourceUse");
            if (handler != null) {
                // 移除掉计时器
                handler.removeMessages(1);
            }
        } catch (RemoteException exception) {
            AaLog.error(tag, "unapplyForResourceUse powerkit applyForResourceUse exception");
        }
    }

    /**
     * PowerKit Handler类
     */
    private class PowerKitHandler extends Handler {
        /**
         * Bound to the powerkitHandler thread, so renewals call PowerKit off the main thread.
         */
        PowerKitHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 根据消息类型，做对应的操作处理
            switch (msg.what) {
                // 申请资源
                case 1: {
                    // Message 1 is the renewal timer posted by applyPowerResource, which reposts
                    // it each time it runs.
                    applyPowerResource();
                    break;
                }

                default:
                    AaLog.info(tag, "unknow msg type...");
            }
        }
    }
}
