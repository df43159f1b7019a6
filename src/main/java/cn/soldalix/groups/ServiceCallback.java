/*
 * Carries calls between processes over Binder: the app implements Stub, and the core service talks
 * to it through the ServiceCallback that Stub.asInterface returns. Each Proxy method writes the
 * interface token and its arguments into a Parcel, sends a synchronous transaction with a fixed
 * code, and reads back the exception header and any result. Stub.onTransact reads the same fields
 * in the same order and calls the real method. Both sides must agree on the descriptor, the
 * transaction codes and the field order, or data is read out of place.
 */
package cn.soldalix.groups;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the core service (CoreService) calls back into the app
 * process: intents to dispatch, request results, transfer progress and the app's state.
 * Written as the AIDL tool would generate it.
 */
public interface ServiceCallback extends IInterface {

    void sendIntent(Intent intent) throws RemoteException;

    void sendBundle(String userId, int reqId, Bundle bundle) throws RemoteException;

    void sendLongs(String url, long bytesRead, long contentLength, long doneTime) throws RemoteException;

    boolean isActive() throws RemoteException;

    int getVersion() throws RemoteException;

    abstract class Stub extends Binder implements ServiceCallback {
        private static final String DESCRIPTOR = "cn.soldalix.groups.ServiceCallback";
        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION; renumbering or reordering one
         * changes which method a given code reaches on the other side.
         */
        static final int TRANSACTION_sendIntent = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_sendBundle = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sendLongs = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isActive = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface return it when
            // the caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. When the object lives in this process it returns the
         * object itself, so calls skip parceling; otherwise it returns a Proxy that sends each
         * call across the binder.
         */
        public static ServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ServiceCallback) {
                return (ServiceCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the system's descriptor query without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_sendIntent:
                    // Rejects a parcel whose leading token is not this descriptor (Parcel throws
                    // SecurityException) before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int marks a present (nonzero) or null Intent, mirroring what
                    // Proxy.sendIntent writes.
                    sendIntent(data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendBundle: {
                    data.enforceInterface(DESCRIPTOR);
                    String userId = data.readString();
                    int reqId = data.readInt();
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    sendBundle(userId, reqId, bundle);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendLongs: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    // Read in the order bytesRead, contentLength, doneTime, matching what
                    // Proxy.sendLongs writes.
                    long a = data.readLong();
                    long b = data.readLong();
                    long c = data.readLong();
                    sendLongs(url, a, b, c);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isActive:
                    data.enforceInterface(DESCRIPTOR);
                    boolean active = isActive();
                    // The exception header must come before the result, because the proxy side
                    // calls readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(active ? 1 : 0);
                    return true;
                case TRANSACTION_getVersion:
                    data.enforceInterface(DESCRIPTOR);
                    int version = getVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                default:
                    // Unknown codes go to Binder, which handles its own system transactions and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ServiceCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends one synchronous call: flags 0 means the caller blocks until the other side
             * returns. The request parcel is always recycled. On success the reply goes to the
             * caller, who must recycle it; on failure it is recycled here before the exception is
             * rethrown. readException turns an exception written by the other side into one thrown
             * here.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                // The token written first is what enforceInterface checks on the receiving side.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void sendIntent(Intent intent) throws RemoteException {
                Parcel data = start();
                if (intent != null) {
                    data.writeInt(1);
                    intent.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                // Even void calls wait for the reply, so that an exception thrown remotely is
                // rethrown here; the empty reply is then recycled.
                call(TRANSACTION_sendIntent, data).recycle();
            }

            @Override
            public void sendBundle(String userId, int reqId, Bundle bundle) throws RemoteException {
                Parcel data = start();
                data.writeString(userId);
                data.writeInt(reqId);
                if (bundle != null) {
                    data.writeInt(1);
                    bundle.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_sendBundle, data).recycle();
            }

            @Override
            public void sendLongs(String url, long bytesRead, long contentLength, long doneTime) throws RemoteException {
                Parcel data = start();
                data.writeString(url);
                data.writeLong(bytesRead);
                data.writeLong(contentLength);
                data.writeLong(doneTime);
                call(TRANSACTION_sendLongs, data).recycle();
            }

            @Override
            public boolean isActive() throws RemoteException {
                Parcel reply = call(TRANSACTION_isActive, start());
                try {
                    // Any nonzero int reads as true, matching the 1 or 0 that onTransact writes.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel reply = call(TRANSACTION_getVersion, start());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
