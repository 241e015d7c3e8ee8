/*
 * Singleton that queues numbered commands on a background handler thread and forwards them, with
 * optional string-keyed parameters, to the client proxy from OnehopAdapter once the service
 * connection is up. init() must run before any send method, because it creates the thread and the
 * handler they post to. startProcess() registers the listener that sets the shared bound flag.
 * Each handled message first polls that flag, so commands sent early wait in order. destroy()
 * clears the flag, releases the SDK adapter and stops the thread.
 */
package com.hihonor.associateassistant.wfd.client;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.onehopassistantsdk.onehop.OnehopAdapter;
import com.hihonor.onehopassistantsdk.onehop.OnehopConnectListener;

import java.util.HashMap;

public class WfdOnehopServiceAdapter {
    private static final String TAG = WfdOnehopServiceAdapter.class.getSimpleName();

    private static WfdOnehopServiceAdapter instance;
    /**
     * Written by the connection listener and read by the handler thread's polling loop; volatile
     * so the loop sees each change.
     */
    private static volatile boolean bound = false;

    private EventHandler handler;

    private HandlerThread handlerThread;

    /**
     * Lazily created under the class lock; the empty constructor leaves handler null until init()
     * runs.
     */
    public static synchronized WfdOnehopServiceAdapter getInstance() {
        if (instance == null) {
            instance = new WfdOnehopServiceAdapter();
        }
        return instance;
    }

    private WfdOnehopServiceAdapter() {

    }

    /**
     * Like every sendCommandNNN method, posts an empty message whose what is the command code;
     * with no init() first, handler is null and this throws NullPointerException.
     */
    public void sendCommand232() {
        handler.sendEmptyMessage(232);
    }

    public void destroy() {
        AaLog.info(TAG, "onDestroy executed");
        bound = false;
        OnehopSdkAdapter.getInstance().release();
        // The looper is stopped and a pending wait is interrupted; handler keeps its reference, so
        // sends after destroy() are dropped by the quit looper.
        handlerThread.quit();
        handlerThread.interrupt();
    }

    public void init() {
        OnehopSdkAdapter.getInstance().init();
        handlerThread = new HandlerThread("WfdOnehopThread");
        handlerThread.start();
        // getLooper() blocks until the started thread has prepared its looper and returns null
        // only if that thread is no longer alive.
        Looper looper = handlerThread.getLooper();
        if (looper != null) {
            handler = new EventHandler(looper);
        } else {
            AaLog.warn(TAG, "background thread init failed, switch to main thread");
            // The no-argument Handler binds to the calling thread's looper, so the waiting loop
            // and forwarding then run on that thread.
            handler = new EventHandler();
        }
    }

    class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        public EventHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // 等待Onehop服务绑定完成后再转发命令
            while (!bound) {
                AaLog.warn(TAG, "waiting for OnehopAssistantService bound");
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    AaLog.error(TAG, "InterruptedException");
                    return;
                }
            }
            AaLog.info(TAG, "handleMessage code: " + msg.what);
            switch (msg.what) {
                case 228:
                case 229:
                case 230:
                case 231:
                case 232:
                case 233:
                case 234:
                case 235:
                case 236:
                case 237:
                case 238:
                case 239: {
                    // Only String keys are copied from a HashMap in msg.obj; other keys are
                    // skipped and empty messages forward an empty map, e.g. sendMode(3) forwards
                    // code 236 with {"mode": 3}.
                    HashMap<String, Object> params = new HashMap<>();
                    Object objFlag = msg.obj;
                    if (objFlag instanceof HashMap) {
                        HashMap<Object, Object> flagHash = (HashMap<Object, Object>) objFlag;
                        flagHash.forEach((k, v) -> {
                            if (k instanceof String) {
                                params.put((String) k, v);
                            }
                        });
                    }
                    // If no client proxy is present, the command is dropped without a log.
                    OnehopAdapter.getInstance().getClientProxy().ifPresent(
                            p -> p.sendMapMessage(msg.what, params));
                    break;
                }
                // Codes outside 228 to 239 are logged and not forwarded.
                default: {
                    AaLog.info(TAG, "unknown msg.");
                    break;
                }
            }
        }
    }

    public void sendCommand231() {
        handler.sendEmptyMessage(231);
    }

    public void sendCommand230() {
        handler.sendEmptyMessage(230);
    }

    public void sendCommand235() {
        handler.sendEmptyMessage(235);
    }

    public void sendSessionState(boolean isAvailableForSession, int type, boolean devmode) {
        // The double-brace initializer makes an anonymous HashMap subclass, which still passes the
        // instanceof HashMap check in handleMessage.
        HashMap<String, Object> param = new HashMap<String, Object>() {
            {
                put("isAvailableForSession", isAvailableForSession);
                put("type", type);
                put("devmode", devmode);
            }
        };
        // obtainMessage() ties the message to this handler, so sendMessage queues it on the same
        // looper.
        Message m = handler.obtainMessage();
        m.what = 233;
        m.obj = param;
        handler.sendMessage(m);
    }

    public void sendMode(int val) {
        HashMap<String, Object> param = new HashMap<String, Object>() {
            {
                put("mode", val);
            }
        };

        Message m = handler.obtainMessage();
        m.what = 236;
        m.obj = param;
        handler.sendMessage(m);
    }

    public void sendCommand239() {
        handler.sendEmptyMessage(239);
    }

    public void sendCommand238() {
        handler.sendEmptyMessage(238);
    }

    public void sendCommand237() {
        handler.sendEmptyMessage(237);
    }

    public void sendCommand228() {
        handler.sendEmptyMessage(228);
    }

    /**
     * onConnected releases any message waiting in handleMessage; onDisconnected makes later
     * messages wait again until the next connection.
     */
    public void startProcess() {
        OnehopSdkAdapter.getInstance().initOnehopSdk(true,
                new OnehopConnectListener() {
                    @Override
                    public void onDisconnected() {
                        AaLog.warn(TAG, "WfdOnehopServiceAdapter Onehop binder died...");
                        bound = false;
                    }

                    @Override
                    public void onConnected() {
                        AaLog.info(TAG, "WfdOnehopServiceAdapter startProcess onBinded");
                        bound = true;
                    }
                });
    }

    public void sendCommand229() {
        handler.sendEmptyMessage(229);
    }
}
