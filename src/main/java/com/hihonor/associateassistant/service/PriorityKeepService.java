/*
 * Bound service whose onBind returns a new Messenger binder on each call. Messages sent to it are
 * only logged by their what code, and no reply or state is kept.
 */
package com.hihonor.associateassistant.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.hihonor.associateassistant.utils.AaLog;

public class PriorityKeepService extends Service {
    private static final String logTag = PriorityKeepService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return new Messenger(new BindHandler()).getBinder();
    }

    @Override
    public void onDestroy() {
        AaLog.debug(logTag, "PriorityKeepService destroy");
        super.onDestroy();
    }

    /**
     * Created on the thread that calls onBind, so messages are handled on that thread's looper.
     */
    static class BindHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            AaLog.debug(logTag, "priorityKeep handle receive msg:" + msg.what);
        }
    }
}
