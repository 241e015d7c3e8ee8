/*
 * Stand-in for the system server's priority-keep service (outside code), which keeps a bound app
 * in priority: a Messenger service. It keeps the messages it is sent, for the program's runner to
 * read.
 */
package com.hihonor.systemserver.associateassistant;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

public class HnPriorityKeepService extends Service {
    public static final ComponentName COMPONENT = new ComponentName("com.hihonor.systemserver",
            HnPriorityKeepService.class.getName());

    private final List<Integer> received = new ArrayList<>();

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            received.add(msg.what);
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /** The what of each message sent, in order. */
    public List<Integer> getReceived() {
        return new ArrayList<>(received);
    }
}
