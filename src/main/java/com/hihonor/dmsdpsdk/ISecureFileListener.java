/*
 * Lets a remote side ask a listener for file operations over Binder: query a file's size, read its
 * bytes, and save bytes to a path. The Stub registers under its descriptor and maps code 1 to
 * getFileSize, code 2 to readFile and code 3 to saveFile. Each reply holds a no-exception header
 * followed by the result, written as a long, a byte array or an int. asInterface returns the local
 * Stub for same-process binders and a Proxy otherwise. Default reports 0, null and false.
 */
package com.hihonor.dmsdpsdk;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISecureFileListener extends IInterface {
    long getFileSize(String filePath);

    byte[] readFile(String content);

    boolean saveFile(String filePath, byte[] content);

    abstract class Stub extends android.os.Binder implements com.hihonor.dmsdpsdk.ISecureFileListener {
        public Stub() {
            attachInterface(this, "com.hihonor.dmsdpsdk.ISecureFileListener");
        }

        /**
         * Cast an IBinder object into an ISecureFileListener interface, generating a proxy if needed.
         */
        public static com.hihonor.dmsdpsdk.ISecureFileListener asInterface(IBinder binder) {
            // A null binder yields null, not a Proxy.
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.hihonor.dmsdpsdk.ISecureFileListener");
            // Same-process callers get the Stub itself and skip parceling.
            if (queryLocalInterface != null && (queryLocalInterface instanceof com.hihonor.dmsdpsdk.ISecureFileListener)) {
                return (com.hihonor.dmsdpsdk.ISecureFileListener) queryLocalInterface;
            }
            return new Proxy(binder);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface("com.hihonor.dmsdpsdk.ISecureFileListener");
                // The path string is the only argument; the size travels back as a 64-bit long.
                long fileSize = getFileSize(data.readString());
                reply.writeNoException();
                reply.writeLong(fileSize);
                return true;
            } else if (code == 2) {
                data.enforceInterface("com.hihonor.dmsdpsdk.ISecureFileListener");
                // The single string argument is passed straight to readFile, and its result
                // becomes the reply.
                byte[] readFile = readFile(data.readString());
                reply.writeNoException();
                // writeByteArray writes a length prefix, so a null result reaches the caller as
                // null rather than as an empty array.
                reply.writeByteArray(readFile);
                return true;
            } else if (code == 3) {
                data.enforceInterface("com.hihonor.dmsdpsdk.ISecureFileListener");
                // The path is read before the bytes, and the boolean result is carried as an int,
                // with true sent as 1 and false as 0.
                int saveFile = saveFile(data.readString(), data.createByteArray()) ? 1 : 0;
                reply.writeNoException();
                reply.writeInt(saveFile);
                return true;
            } else if (code != 1598968902) {
                // Codes other than 1 to 3 and the descriptor query go to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                // INTERFACE_TRANSACTION: answer with the interface descriptor
                reply.writeString("com.hihonor.dmsdpsdk.ISecureFileListener");
                return true;
            }
        }

        private static class Proxy implements com.hihonor.dmsdpsdk.ISecureFileListener {
            /**
             * The wrapped binder, returned by asBinder.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.hihonor.dmsdpsdk.ISecureFileListener
            public long getFileSize(String filePath) {
                return 0;
            }

            @Override // com.hihonor.dmsdpsdk.ISecureFileListener
            public byte[] readFile(String content) {
                return null;
            }

            @Override // com.hihonor.dmsdpsdk.ISecureFileListener
            public boolean saveFile(String filePath, byte[] content) {
                return false;
            }
        }
    }

    /**
     * Default has no binder, and its answers (size 0, no bytes, save not done) match what an empty
     * listener would report.
     */
    class Default implements ISecureFileListener {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.hihonor.dmsdpsdk.ISecureFileListener
        public long getFileSize(String filePath) {
            return 0;
        }

        @Override // com.hihonor.dmsdpsdk.ISecureFileListener
        public byte[] readFile(String content) {
            return null;
        }

        @Override // com.hihonor.dmsdpsdk.ISecureFileListener
        public boolean saveFile(String filePath, byte[] content) {
            return false;
        }
    }
}
