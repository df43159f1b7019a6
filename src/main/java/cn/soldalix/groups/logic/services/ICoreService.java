/*
 * Defines the calls the app makes on the core service across processes, and implements both ends
 * of the binder protocol. A caller gets an ICoreService from asInterface. In the same process that
 * is the service object itself; otherwise it is a Proxy around the binder. Proxy writes each
 * call's arguments into a Parcel under a transaction code, and CoreServiceStub.onTransact on the
 * service side reads them back in the same order and calls the matching abstract method. Codes,
 * argument order and the descriptor must match on both sides, or calls reach the wrong method or
 * fail the interface check.
 */
package cn.soldalix.groups.logic.services;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.soldalix.groups.ServiceCallback;

/**
 * Binder interface of the core service (CoreService): the app registers its callback, starts
 * the push (MQTT) connection, logs out, passes session data and asks for the server time.
 * Written as the AIDL tool would generate it.
 */
public interface ICoreService extends IInterface {

    /**
     * The callback crosses processes as a binder; Proxy sends a null binder when the callback is
     * null.
     */
    void registerCallback3(ServiceCallback callback) throws RemoteException;

    void unregisterCallback3(ServiceCallback callback) throws RemoteException;

    /**
     * The seven arguments are written in this order, and the boolean travels as an int of 1 or 0.
     */
    int submitRequest(String mqttUri, String uid, String token, String topic, String userName, boolean async,
                      String userId) throws RemoteException;

    boolean setBackgroundEnabled(boolean flag) throws RemoteException;

    void setAutoSync(boolean value) throws RemoteException;

    void setUserId(String id) throws RemoteException;

    void uploadRecord(long sessionGroupId, String sessionId, String sessionName, String sessionAlias,
                      String sessionContent, String sessionTopic, boolean sessionFlag) throws RemoteException;

    void postData(String sessionUid, String sessionToken, String sessionType) throws RemoteException;

    void postDataWithExtra(String sessionMsgId, String sessionPersonId, String sessionGroupId, String sessionType)
            throws RemoteException;

    long getServerTime(long sessionTime) throws RemoteException;

    void refresh() throws RemoteException;

    /**
     * A null component is sent as a 0 marker with no component data after it.
     */
    void setServiceComponent(ComponentName launchComponent) throws RemoteException;

    /**
     * Service-side base class: the service extends it and implements the interface methods, and
     * incoming calls arrive through onTransact.
     */
    abstract class CoreServiceStub extends Binder implements ICoreService {
        private static final String DESCRIPTOR = "cn.soldalix.groups.logic.services.ICoreService";
        /**
         * Codes start at FIRST_CALL_TRANSACTION and rise by one. onTransact relies on them being
         * contiguous, because it treats every code from T_REGISTER to T_COMPONENT as its own.
         */
        static final int T_REGISTER = IBinder.FIRST_CALL_TRANSACTION;
        static final int T_UNREGISTER = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int T_SUBMIT = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int T_BACKGROUND = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int T_AUTO_SYNC = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int T_USER_ID = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int T_UPLOAD = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int T_POST = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int T_POST_EXTRA = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int T_SERVER_TIME = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int T_REFRESH = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int T_COMPONENT = IBinder.FIRST_CALL_TRANSACTION + 11;

        public CoreServiceStub() {
            // Registering the descriptor lets queryLocalInterface find this object, so callers in
            // the same process get it directly instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static ICoreService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the service's own process this is the stub itself, and calls become plain method
            // calls with no parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICoreService) {
                return (ICoreService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks for the descriptor and carries no interface token, so it
            // is answered before enforceInterface.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the range go to Binder's default handling.
            if (code < T_REGISTER || code > T_COMPONENT) {
                return super.onTransact(code, data, reply, flags);
            }
            // Rejects the parcel when its interface token is not DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case T_REGISTER:
                    // The binder read here is wrapped by ServiceCallback.Stub.asInterface before
                    // it is passed on.
                    registerCallback3(ServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case T_UNREGISTER:
                    unregisterCallback3(ServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case T_SUBMIT: {
                    // Reads must follow Proxy's write order: five strings, an int for the boolean,
                    // then a string. Java evaluates the arguments left to right, which keeps the
                    // reads in that order.
                    int r = submitRequest(data.readString(), data.readString(), data.readString(), data.readString(),
                            data.readString(), data.readInt() != 0, data.readString());
                    // writeNoException must come before the result, because Proxy calls
                    // readException first and then reads the int.
                    reply.writeNoException();
                    reply.writeInt(r);
                    break;
                }
                case T_BACKGROUND: {
                    boolean r = setBackgroundEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(r ? 1 : 0);
                    break;
                }
                case T_AUTO_SYNC:
                    setAutoSync(data.readInt() != 0);
                    reply.writeNoException();
                    break;
                case T_USER_ID:
                    setUserId(data.readString());
                    reply.writeNoException();
                    break;
                case T_UPLOAD:
                    uploadRecord(data.readLong(), data.readString(), data.readString(), data.readString(),
                            data.readString(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    break;
                case T_POST:
                    postData(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    break;
                case T_POST_EXTRA:
                    postDataWithExtra(data.readString(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    break;
                case T_SERVER_TIME: {
                    long r = getServerTime(data.readLong());
                    reply.writeNoException();
                    reply.writeLong(r);
                    break;
                }
                case T_REFRESH:
                    refresh();
                    reply.writeNoException();
                    break;
                // Only T_COMPONENT reaches default, since the range check above excludes every
                // other code. A leading int says whether a ComponentName follows; 0 means null.
                default:
                    setServiceComponent(data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    break;
            }
            return true;
        }

        /**
         * Client side, used when the service runs in another process; transact is called with
         * flags 0, so each call blocks until the service answers.
         */
        private static class Proxy implements ICoreService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Every request parcel begins with the interface token that onTransact checks with
             * enforceInterface.
             */
            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /** Sends the call and returns the reply, past its exception header; the caller recycles it. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service wrote instead of writeNoException,
                    // before any result is read.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    // The request parcel is recycled on every path, so callers must not use it
                    // after call returns.
                    data.recycle();
                }
            }

            @Override
            public void registerCallback3(ServiceCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                // Calls without a result recycle the reply straight away.
                call(T_REGISTER, data).recycle();
            }

            @Override
            public void unregisterCallback3(ServiceCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(T_UNREGISTER, data).recycle();
            }

            @Override
            public int submitRequest(String mqttUri, String uid, String token, String topic, String userName,
                                     boolean async, String userId) throws RemoteException {
                Parcel data = start();
                data.writeString(mqttUri);
                data.writeString(uid);
                data.writeString(token);
                data.writeString(topic);
                data.writeString(userName);
                data.writeInt(async ? 1 : 0);
                data.writeString(userId);
                Parcel reply = call(T_SUBMIT, data);
                // The finally block still recycles the reply if reading the result throws.
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean setBackgroundEnabled(boolean flag) throws RemoteException {
                Parcel data = start();
                data.writeInt(flag ? 1 : 0);
                Parcel reply = call(T_BACKGROUND, data);
                try {
                    // Any non-zero value counts as true, matching the 1 or 0 that onTransact
                    // writes.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setAutoSync(boolean value) throws RemoteException {
                Parcel data = start();
                data.writeInt(value ? 1 : 0);
                call(T_AUTO_SYNC, data).recycle();
            }

            @Override
            public void setUserId(String id) throws RemoteException {
                Parcel data = start();
                data.writeString(id);
                call(T_USER_ID, data).recycle();
            }

            @Override
            public void uploadRecord(long sessionGroupId, String sessionId, String sessionName, String sessionAlias,
                                     String sessionContent, String sessionTopic, boolean sessionFlag) throws RemoteException {
                Parcel data = start();
                data.writeLong(sessionGroupId);
                data.writeString(sessionId);
                data.writeString(sessionName);
                data.writeString(sessionAlias);
                data.writeString(sessionContent);
                data.writeString(sessionTopic);
                data.writeInt(sessionFlag ? 1 : 0);
                call(T_UPLOAD, data).recycle();
            }

            @Override
            public void postData(String sessionUid, String sessionToken, String sessionType) throws RemoteException {
                Parcel data = start();
                data.writeString(sessionUid);
                data.writeString(sessionToken);
                data.writeString(sessionType);
                call(T_POST, data).recycle();
            }

            @Override
            public void postDataWithExtra(String sessionMsgId, String sessionPersonId, String sessionGroupId,
                                          String sessionType) throws RemoteException {
                Parcel data = start();
                data.writeString(sessionMsgId);
                data.writeString(sessionPersonId);
                data.writeString(sessionGroupId);
                data.writeString(sessionType);
                call(T_POST_EXTRA, data).recycle();
            }

            @Override
            public long getServerTime(long sessionTime) throws RemoteException {
                Parcel data = start();
                data.writeLong(sessionTime);
                Parcel reply = call(T_SERVER_TIME, data);
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void refresh() throws RemoteException {
                // No arguments: the parcel holds only the interface token.
                call(T_REFRESH, start()).recycle();
            }

            @Override
            public void setServiceComponent(ComponentName launchComponent) throws RemoteException {
                Parcel data = start();
                // Same flag-then-data layout that onTransact's default case reads back.
                if (launchComponent != null) {
                    data.writeInt(1);
                    launchComponent.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(T_COMPONENT, data).recycle();
            }
        }
    }
}
