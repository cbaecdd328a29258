/*
 * The binder contract for ad event reports, log entries, the current action url and type, share
 * notices and callback registration. Stub is the receiving side: asInterface hands callers either
 * the local Stub or a Proxy, and onTransact unpacks each numbered call in the same order
 * Proxy.call packed it. Proxy serves two roles: it sends RemoteApi calls to a remote binder, and
 * it wraps a client's callback binder as a RemoteCallback. Both sides must agree on DESCRIPTOR,
 * the transaction numbers and the argument order.
 */
package com.dorrarex.SDK;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder interface of DorrarexService, written by hand in the form aidl generates.
 */
public interface RemoteApi extends IInterface {

    /**
     * eventType is an ActionTypes value, as ActionTypes.getValue gives it.
     */
    void adEventReport(int eventType, float duration) throws RemoteException;

    void cLLogEventReport(int eventType, Map logMap) throws RemoteException;

    String getActionUrl() throws RemoteException;

    int getActionType() throws RemoteException;

    void notifyShareSuccess(Map map) throws RemoteException;

    void registerCallback(RemoteCallback cb) throws RemoteException;

    void unregisterCallback(RemoteCallback cb) throws RemoteException;

    abstract class Stub extends Binder implements RemoteApi {
        /**
         * Each call carries this token and the receiver checks it, so both processes must use the
         * same string.
         */
        static final String DESCRIPTOR = "com.dorrarex.SDK.RemoteApi";
        /**
         * The codes are consecutive and the two callback codes come last; the range check in
         * onTransact and the code >= REGISTER_CALLBACK test in Proxy.call both depend on this
         * order.
         */
        static final int AD_EVENT_REPORT = FIRST_CALL_TRANSACTION, CL_LOG_EVENT_REPORT = FIRST_CALL_TRANSACTION + 1,
                GET_ACTION_URL = FIRST_CALL_TRANSACTION + 2, GET_ACTION_TYPE = FIRST_CALL_TRANSACTION + 3,
                NOTIFY_SHARE_SUCCESS = FIRST_CALL_TRANSACTION + 4, REGISTER_CALLBACK = FIRST_CALL_TRANSACTION + 5,
                UNREGISTER_CALLBACK = FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process returns it directly.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder in this process returns the Stub itself so calls are
         * direct; any other binder is wrapped in a Proxy that marshals each call.
         */
        public static RemoteApi asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof RemoteApi ? (RemoteApi) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside this interface's range, such as the framework's own interface and dump
            // transactions, go to Binder's default handling.
            if (code < AD_EVENT_REPORT || code > UNREGISTER_CALLBACK) {
                return super.onTransact(code, data, reply, flags);
            }
            // Reads the caller's token and throws SecurityException if it is not DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            // readHashMap uses this loader to rebuild the map's values.
            ClassLoader loader = getClass().getClassLoader();
            switch (code) {
                case AD_EVENT_REPORT:
                    // The int is read before the float, the order in which Proxy.call writes them.
                    adEventReport(data.readInt(), data.readFloat());
                    break;
                case CL_LOG_EVENT_REPORT:
                    cLLogEventReport(data.readInt(), data.readHashMap(loader));
                    break;
                case GET_ACTION_URL:
                    String url = getActionUrl();
                    // The no-exception header goes before the value because Proxy.call runs
                    // readException before the value is read.
                    reply.writeNoException();
                    reply.writeString(url);
                    return true;
                case GET_ACTION_TYPE:
                    int type = getActionType();
                    reply.writeNoException();
                    reply.writeInt(type);
                    return true;
                case NOTIFY_SHARE_SUCCESS:
                    notifyShareSuccess(data.readHashMap(loader));
                    break;
                default:
                    // Only the register and unregister codes reach here, after the range check.
                    // Each call wraps the binder in a new Proxy, which has no equals of its own,
                    // so an implementation pairing register with unregister has to compare
                    // asBinder().
                    IBinder binder = data.readStrongBinder();
                    RemoteCallback cb = binder == null ? null : new Proxy(binder);
                    if (code == REGISTER_CALLBACK) {
                        registerCallback(cb);
                    } else {
                        unregisterCallback(cb);
                    }
            }
            // Void calls still write the header, since the caller always runs readException.
            reply.writeNoException();
            return true;
        }

        /** A remote RemoteApi, or a client's RemoteCallback, seen through its binder. */
        private static class Proxy implements RemoteApi, RemoteCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped binder, so a wrapped callback can be passed on to another
                // process as-is.
                return remote;
            }

            /** Sends one call: its arguments are ints, floats and maps, or a callback's binder. */
            private Parcel call(int code, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (Object arg : args) {
                        // For the callback codes every argument is written as a binder; otherwise
                        // the boxed type picks the write, so adEventReport(2, 1.5f) becomes
                        // writeInt(2) then writeFloat(1.5f), and anything else is written as a
                        // Map.
                        if (code >= REGISTER_CALLBACK) {
                            data.writeStrongBinder((IBinder) arg);
                        } else if (arg instanceof Integer) {
                            data.writeInt((Integer) arg);
                        } else if (arg instanceof Float) {
                            data.writeFloat((Float) arg);
                        } else {
                            data.writeMap((Map) arg);
                        }
                    }
                    // Flags 0 makes the call synchronous, so it blocks until the other side has
                    // replied.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception that the receiving side wrote into the reply header.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // The reply is recycled here on failure because the caller never receives it.
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void adEventReport(int eventType, float duration) throws RemoteException {
                call(AD_EVENT_REPORT, eventType, duration).recycle();
            }

            @Override
            public void cLLogEventReport(int eventType, Map logMap) throws RemoteException {
                call(CL_LOG_EVENT_REPORT, eventType, logMap).recycle();
            }

            @Override
            public String getActionUrl() throws RemoteException {
                Parcel reply = call(GET_ACTION_URL);
                // Read after the header, matching the Stub's writeNoException then writeString.
                String url = reply.readString();
                reply.recycle();
                return url;
            }

            @Override
            public int getActionType() throws RemoteException {
                Parcel reply = call(GET_ACTION_TYPE);
                int type = reply.readInt();
                reply.recycle();
                return type;
            }

            @Override
            public void notifyShareSuccess(Map map) throws RemoteException {
                call(NOTIFY_SHARE_SUCCESS, map).recycle();
            }

            @Override
            public void registerCallback(RemoteCallback cb) throws RemoteException {
                // A null callback sends a null binder, and the Stub passes null on to
                // registerCallback.
                call(REGISTER_CALLBACK, cb == null ? null : cb.asBinder()).recycle();
            }

            @Override
            public void unregisterCallback(RemoteCallback cb) throws RemoteException {
                call(UNREGISTER_CALLBACK, cb == null ? null : cb.asBinder()).recycle();
            }
        }
    }
}
