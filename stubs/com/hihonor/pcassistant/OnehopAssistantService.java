/*
 * Stand-in for the OneHop device service of package com.hihonor.pcassistant (outside code), the
 * service the OneHop SDK binds. The link to the peer (phone or PC) is not rebuilt: the service
 * keeps what the app sends (JSON messages, raw TLV frames, bytes per window session, clips,
 * device info), and the program's runner plays the peer by delivering messages through the
 * callbacks the app registered.
 *
 * Under Robolectric the runner registers an instance as the binder of the bind intents, e.g.
 * shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
 *     new Intent(ACTION_ASSISTANT).setPackage(PACKAGE_NAME), COMPONENT, service)
 * (per action), or setComponentNameAndServiceForBindService(COMPONENT, service) for every bind,
 * which also serves the intents the SDK gives a unique identifier.
 */
package com.hihonor.pcassistant;

import android.content.ClipData;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.net.Uri;

import com.hihonor.onehopassistantsdk.AndroidSinkMsdpDeviceInfo;
import com.hihonor.onehopassistantsdk.IOnehopAssistantCallback;
import com.hihonor.onehopassistantsdk.IOnehopAssistantInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class OnehopAssistantService extends IOnehopAssistantInterface.Stub {
    public static final String PACKAGE_NAME = "com.hihonor.pcassistant";

    public static final ComponentName COMPONENT =
        new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".OnehopAssistantService");

    /** Bind action of the main connection. */
    public static final String ACTION_ASSISTANT = "com.onehopassistantsdk.aidl";

    /** Bind action of the main connection when NFC triggered it. */
    public static final String ACTION_NFC_TRIGGER = "com.onehopassistantsdk.NFC_TRIGGER";

    /** Bind action of the main connection for an asyn launch. */
    public static final String ACTION_SYNC_ASSISTANT = "com.onehopsyncassistantsdk.aidl";

    /** Bind action of the collaboration (async launch) connection. */
    public static final String ACTION_PAD_ASYN_LAUNCH = "com.hihonor.pcassistant.ACTION_PAD_ASYN_LAUNCH";

    /** A JSON message the app sent. */
    public static final class Message {
        public final int type;
        public final String content;

        Message(int type, String content) {
            this.type = type;
            this.content = content;
        }
    }

    /** Bytes the app sent to a window session. */
    public static final class ByteData {
        public final int type;
        public final int subType;
        public final byte[] data;
        public final long time;

        ByteData(int type, int subType, byte[] data, long time) {
            this.type = type;
            this.subType = subType;
            this.data = data;
            this.time = time;
        }
    }

    private final List<IOnehopAssistantCallback> callbacks = new CopyOnWriteArrayList<>();
    private final List<Message> messages = Collections.synchronizedList(new ArrayList<>());
    private final List<byte[]> rawData = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, List<byte[]>> sessionRawData = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, List<ByteData>> sessionByteData = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<ClipData> clips = Collections.synchronizedList(new ArrayList<>());
    private volatile AndroidSinkMsdpDeviceInfo deviceInfo;

    @Override
    public void registerCallback(IOnehopAssistantCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void unregisterCallback(IOnehopAssistantCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void sendMessage(int messageIndex, String content) {
        messages.add(new Message(messageIndex, content));
    }

    @Override
    public void sendData(byte[] data) {
        rawData.add(data);
    }

    @Override
    public void sendClip(int clipIndex, String text, ClipData clip) {
        clips.add(clip);
    }

    @Override
    public void setDeviceInfo(AndroidSinkMsdpDeviceInfo info) {
        deviceInfo = info;
    }

    @Override
    public void sendFrame(String id, int width, int height, byte[] data, long value) {
        sessionByteData.computeIfAbsent(id, key -> new CopyOnWriteArrayList<>())
            .add(new ByteData(width, height, data, value));
    }

    @Override
    public void sendBytes(String id, byte[] data) {
        sessionRawData.computeIfAbsent(id, key -> new CopyOnWriteArrayList<>()).add(data);
    }

    // What the app sent.

    public List<Message> getMessages() {
        return new ArrayList<>(messages);
    }

    public List<byte[]> getRawData() {
        return new ArrayList<>(rawData);
    }

    public List<byte[]> getRawData(String winSessionName) {
        List<byte[]> data = sessionRawData.get(winSessionName);
        return data == null ? new ArrayList<>() : new ArrayList<>(data);
    }

    public List<ByteData> getByteData(String winSessionName) {
        List<ByteData> data = sessionByteData.get(winSessionName);
        return data == null ? new ArrayList<>() : new ArrayList<>(data);
    }

    public List<ClipData> getClips() {
        return new ArrayList<>(clips);
    }

    public AndroidSinkMsdpDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public boolean hasCallback() {
        return !callbacks.isEmpty();
    }

    // What the runner delivers as the peer; each goes to every registered callback.

    /** A common (JSON or text) message of a type. */
    public void deliverMessage(int what, String content) {
        for (IOnehopAssistantCallback callback : callbacks) {
            callback.onStateChanged(what, content);
        }
    }

    /** A raw TLV frame: 3-byte business id, optional session name, 2-byte sequence, TLVs. */
    public void deliverRawData(byte[] data) {
        for (IOnehopAssistantCallback callback : callbacks) {
            callback.onDataReceived(data, 0, data.length);
        }
    }

    /** A bitmap message of a type with its text. */
    public void deliverBitmap(int what, String text, Bitmap bitmap) {
        for (IOnehopAssistantCallback callback : callbacks) {
            callback.onImageReceived(what, text, bitmap);
        }
    }

    /** Drag data of a type. */
    public void deliverDragData(int what, String text, Uri uri, Bitmap bitmap, ClipData clip) {
        for (IOnehopAssistantCallback callback : callbacks) {
            callback.onContentReceived(what, text, uri, bitmap, clip);
        }
    }

    /** Bytes for a window session. */
    public void deliverByteData(String winSessionName, int type, int subType, byte[] data) {
        for (IOnehopAssistantCallback callback : callbacks) {
            callback.onDataSent(winSessionName, type, subType, data);
        }
    }
}
