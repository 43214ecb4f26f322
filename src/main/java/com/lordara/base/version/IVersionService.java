/*
 * Binder IPC contract for the version service: clients check for, start, cancel and watch app
 * updates, and can ask the service process to end itself. Stub is the service side, which unpacks
 * each incoming Parcel by transaction code and calls the matching method. Proxy is the client
 * side, which packs arguments in the same order and blocks on transact until the reply arrives.
 * Listener arguments travel as binder objects, so callbacks flow back to the caller's process.
 * Both sides rely on the shared DESCRIPTOR and TRANSACTION codes, so any change to argument order
 * or codes must be made in Stub and Proxy together.
 */
package com.lordara.base.version;

import android.os.RemoteException;

import com.lordara.base.version.listener2.CheckResultListener;
import com.lordara.base.version.listener2.VListener;
import com.lordara.base.version.bean.AppVInfo;

public interface IVersionService extends android.os.IInterface {

    /**
     * isBlock is sent as an int, 1 for true and 0 for false.
     */
    void checkUpdate(CheckResultListener callback, boolean isBlock) throws RemoteException;

    /**
     * updateInfo is in-out: the service writes it back, and the proxy refreshes the caller's
     * object from the reply.
     */
    void startUpdate(VListener mVListener, AppVInfo updateInfo) throws RemoteException;

    void cancelUpdate() throws RemoteException;

    void setListener(VListener listener) throws RemoteException;

    void autoUpdate() throws RemoteException;

    void killProcess() throws RemoteException;


    static abstract class Stub extends android.os.Binder implements IVersionService {
        /**
         * Every proxy call writes this interface token first, and enforceInterface checks it on
         * arrival; a mismatch rejects the call.
         */
        private static final String DESCRIPTOR = "com.lordara.base.version.IVService";

        public Stub() {
            // Registers this object so that queryLocalInterface with DESCRIPTOR returns it to
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and
         * otherwise a Proxy that marshals calls across processes.
         */
        public static IVersionService asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IVersionService) {
                return ((IVersionService) iin);
            }
            return new IVersionService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Each method case first verifies the interface token, reads arguments in the exact order
         * the proxy wrote them, calls the implementation and writes a no-exception header to the
         * reply.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query without a token check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_checkUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    CheckResultListener callback = CheckResultListener.CheckResultListenerStub.asInterface(data.readStrongBinder());
                    // Any non-zero int means true, matching the proxy's 1 or 0.
                    boolean isBlock = data.readInt() != 0;
                    checkUpdate(callback, isBlock);

                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    VListener listener = VListener.VListenerStub.asInterface(data.readStrongBinder());
                    AppVInfo updateInfo = null;
                    // A leading 0 marks a null info; 1 means an AppVInfo parcel follows.
                    if (0 != data.readInt()) {
                        updateInfo = AppVInfo.CREATOR.createFromParcel(data);
                    }
                    startUpdate(listener, updateInfo);

                    reply.writeNoException();
                    // After the call, the possibly changed info is written back, flagged as a
                    // return value, with the same 0 or 1 presence marker.
                    if (updateInfo != null) {
                        reply.writeInt(1);
                        updateInfo.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_cancelUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelUpdate();

                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setListener: {
                    data.enforceInterface(DESCRIPTOR);
                    VListener listener = VListener.VListenerStub.asInterface(data.readStrongBinder());
                    setListener(listener);

                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_autoUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    autoUpdate();

                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_killProcess: {
                    data.enforceInterface(DESCRIPTOR);
                    killProcess();

                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not listed here fall back to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }

            }
        }

        /**
         * Client-side wrapper around the remote binder; every method makes a synchronous transact
         * with flags 0, so it blocks until the service replies.
         */
        private static class Proxy implements IVersionService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void checkUpdate(CheckResultListener callback, boolean isBlock) throws android.os.RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    data.writeInt(isBlock ? 1 : 0);
                    mRemote.transact(IVersionService.Stub.TRANSACTION_checkUpdate, data, reply, 0);
                    // Rethrows on the client any exception the service recorded in the reply
                    // header.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startUpdate(VListener listener, AppVInfo updateInfo) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((listener != null ? listener.asBinder() : null));
                    if (updateInfo != null) {
                        data.writeInt(1);
                        updateInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(IVersionService.Stub.TRANSACTION_startUpdate, data, reply, 0);
                    reply.readException();
                    // When the service sends back an info, it is read into the caller's
                    // updateInfo; the stub replies 1 only when it received an info, so this object
                    // is non-null in that case.
                    if (0 != reply.readInt()) {
                        updateInfo.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Calls without arguments send only the interface token and read only the exception
             * header.
             */
            @Override
            public void cancelUpdate() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    mRemote.transact(IVersionService.Stub.TRANSACTION_cancelUpdate, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void autoUpdate() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    mRemote.transact(IVersionService.Stub.TRANSACTION_autoUpdate, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setListener(VListener listener) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((listener != null ? listener.asBinder() : null));

                    mRemote.transact(IVersionService.Stub.TRANSACTION_setListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void killProcess() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    mRemote.transact(IVersionService.Stub.TRANSACTION_killProcess, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }


        /**
         * Transaction codes start at FIRST_CALL_TRANSACTION and need not follow declaration order
         * (autoUpdate is +3, setListener +4), but they must be identical in the caller's and the
         * service's build.
         */
        static final int TRANSACTION_checkUpdate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_startUpdate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_cancelUpdate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_autoUpdate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_killProcess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    }

}
