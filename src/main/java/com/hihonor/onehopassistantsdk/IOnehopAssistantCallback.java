/*
 * Binder callback interface through which the other end reports state changes, received data,
 * images, clip content and sent data, and asks the holder to handle a request. Stub is the
 * receiving side: onTransact reads the arguments for codes 1 to 6 in the order they were written
 * and calls the matching abstract method. asInterface returns either the local Stub itself or a
 * Proxy around a binder from another process. Default is an implementation that ignores every
 * call.
 */
package com.hihonor.onehopassistantsdk;

import android.content.ClipData;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOnehopAssistantCallback extends IInterface {
    public void onDataReceived(byte[] bytes, int heightIndex, int lenIndex);

    public void onStateChanged(int code, String content);

    public boolean handleRequest(int type, int param);

    public void onContentReceived(int type, String clipText, Uri uri, Bitmap bitmap, ClipData clip);

    public void onImageReceived(int type, String corrText, Bitmap bitmap);

    public void onDataSent(String id, int width, int height, byte[] bytes);

    public static abstract class Stub extends Binder implements IOnehopAssistantCallback {

        /**
         * Wraps a binder from another process; asBinder hands that binder back so it can be
         * written into a parcel.
         */
        private static class Proxy implements IOnehopAssistantCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void onDataReceived(byte[] bytes, int heightIndex, int lenIndex) {
            }

            public void onStateChanged(int code, String content) {
            }

            public boolean handleRequest(int type, int param) {
                return false;
            }

            public void onContentReceived(int type, String clipText, Uri uri, Bitmap bitmap, ClipData clip) {
            }

            public void onImageReceived(int type, String corrText, Bitmap bitmap) {
            }

            public void onDataSent(String id, int width, int height, byte[] bytes) {
            }
        }

        /**
         * Registers this object under the descriptor, so queryLocalInterface finds it when the
         * caller is in the same process.
         */
        public Stub() {
            attachInterface(this, "com.hihonor.onehopassistantsdk.IOnehopAssistantCallback");
        }


        /**
         * Each code's reads must follow the sender's write order exactly; reading one value out of
         * order shifts every value after it.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int hasResult = 0;
            Bitmap bitmap = null;
            Uri uri = null;
            ClipData clipData = null;
            switch (code) {
                // Answers descriptor queries without checking an interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.hihonor.onehopassistantsdk.IOnehopAssistantCallback");
                    return true;
                // Every numbered code first checks the interface token, which throws
                // SecurityException if the parcel was written for a different descriptor.
                case 1:
                    data.enforceInterface("com.hihonor.onehopassistantsdk.IOnehopAssistantCallback");
                    onStateChanged(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.hihonor.onehopassistantsdk.IOnehopAssistantCallback");
                    onDataReceived(data.createByteArray(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.hihonor.onehopassistantsdk.IOnehopAssistantCallback");
                    // The first int is passed on as the type argument. The bitmap is preceded by a
                    // 0/1 presence flag and is null when the flag is 0.
                    int heightIndex = data.readInt();
                    String corrText = data.readString();
                    if (data.readInt() != 0) {
                        bitmap = Bitmap.CREATOR.createFromParcel(data);
                    } else {
                        bitmap = null;
                    }
                    onImageReceived(heightIndex, corrText, bitmap);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.hihonor.onehopassistantsdk.IOnehopAssistantCallback");
                    // The no-exception header goes out before the result, which is written as 1 or
                    // 0, so the caller must read the exception slot before the int.
                    boolean isResult = handleRequest(data.readInt(), data.readInt());
                    reply.writeNoException();
                    if (isResult) {
                        hasResult = 1;
                    }
                    reply.writeInt(hasResult);
                    return true;
                // Carries three flagged values in the order uri, bitmap, clip data; each is parsed
                // only when its flag is non-zero, and clipData keeps its initial null otherwise.
                case 5:
                    data.enforceInterface("com.hihonor.onehopassistantsdk.IOnehopAssistantCallback");
                    int clipHeightIndex = data.readInt();
                    String clipText = data.readString();
                    if (data.readInt() != 0) {
                        uri = Uri.CREATOR.createFromParcel(data);
                    } else {
                        uri = null;
                    }
                    if (data.readInt() != 0) {
                        bitmap = Bitmap.CREATOR.createFromParcel(data);
                    } else {
                        bitmap = null;
                    }
                    if (data.readInt() != 0) {
                        clipData = ClipData.CREATOR.createFromParcel(data);
                    }
                    onContentReceived(clipHeightIndex, clipText, uri, bitmap, clipData);
                    reply.writeNoException();
                    return true;
                // Order is string, width, height, then the byte array, unlike code 2, where the
                // array comes first.
                case 6:
                    data.enforceInterface("com.hihonor.onehopassistantsdk.IOnehopAssistantCallback");
                    String assistantText = data.readString();
                    int width = data.readInt();
                    int height = data.readInt();
                    byte[] assistantBytes = data.createByteArray();
                    onDataSent(assistantText, width, height, assistantBytes);
                    reply.writeNoException();
                    return true;
                // Codes not listed go to Binder's own handling, which returns false for codes it
                // does not know.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns the in-process Stub directly, so its calls skip parceling; any other binder is
         * wrapped in a Proxy, and a null binder gives null.
         */
        public static IOnehopAssistantCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iIn = obj.queryLocalInterface("com.hihonor.onehopassistantsdk.IOnehopAssistantCallback");
            if (iIn == null || !(iIn instanceof IOnehopAssistantCallback)) {
                return new Proxy(obj);
            }

            return (IOnehopAssistantCallback) iIn;
        }
    }

    /**
     * Every method ignores its arguments, handleRequest answers false and asBinder returns null.
     */
    class Default implements IOnehopAssistantCallback {
        public void onDataReceived(byte[] bytes, int heightIndex, int lenIndex) {
        }

        public void onStateChanged(int code, String content) {
        }

        public boolean handleRequest(int type, int param) {
            return false;
        }

        public void onContentReceived(int type, String clipText, Uri uri, Bitmap bitmap, ClipData clip) {
        }

        public void onImageReceived(int type, String corrText, Bitmap bitmap) {
        }

        public void onDataSent(String id, int width, int height, byte[] bytes) {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
