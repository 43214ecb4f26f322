/*
 * Defines a Binder callback interface that reports a task's start, progress, cancellation, success
 * with a path, and failure with a reason across processes. Stub is the receiving side: a subclass
 * implements the five callbacks, and onTransact unpacks each incoming parcel and calls the
 * matching one. Proxy is the sending side: each call packs its argument into a parcel and sends it
 * to the remote binder under the same transaction code. asInterface chooses between them,
 * returning the local object within one process and a Proxy otherwise.
 */
package com.zalnotix.p2p;

import android.os.RemoteException;

public interface IP2PListener extends android.os.IInterface {

    /**
     * Every callback declares RemoteException because, through a Proxy, it is a cross-process call
     * that can fail in transit.
     */
    void onStartTask() throws RemoteException;

    void onProgress(int i) throws RemoteException;

    void onCancel() throws RemoteException;

    void onSuccess(String path) throws RemoteException;

    void onFail(String reason) throws RemoteException;


    abstract class Stub extends android.os.Binder implements IP2PListener {
        /**
         * Proxy writes this descriptor as the interface token and Stub checks it. Both sides must
         * use the same string, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.zalnotix.p2p.IP2PListener";
        // 各方法调用的事务码
        static final int TRANSACTION_onStartTask = android.os.IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onProgress = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onCancel = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onSuccess = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;
        /**
         * Codes are matched by value on both sides, so reordering them changes which callback a
         * remote caller reaches.
         */
        static final int TRANSACTION_onFail = android.os.IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface returns it,
            // which is how asInterface skips marshalling within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IP2PListener asInterface(android.os.IBinder obj) {
            // A null binder yields null. A binder from another process has no local interface, so
            // it is wrapped in a Proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IP2PListener))) {
                return ((IP2PListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION asks for the descriptor, which is written to the reply
                // without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onStartTask: {
                    // Each case first checks the interface token, then reads arguments in the
                    // order Proxy wrote them and calls the implementation. It then writes an empty
                    // exception header so that the caller's readException returns normally.
                    data.enforceInterface(DESCRIPTOR);
                    this.onStartTask();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onProgress(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCancel: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onCancel();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.onSuccess(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFail: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.onFail(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed here fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side wrapper around a remote binder; asBinder returns that binder rather than
         * this object.
         */
        private static class Proxy implements IP2PListener {

            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onStartTask() throws android.os.RemoteException {
                // Parcels come from the shared pool and are returned to it in finally, even if
                // transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a two-way call that blocks until the remote onTransact
                    // finishes. readException then rethrows any exception the remote side
                    // reported.
                    mRemote.transact(TRANSACTION_onStartTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onProgress(int value) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The int is written after the token, matching the readInt in the Stub's
                    // onProgress case.
                    _data.writeInt(value);
                    mRemote.transact(TRANSACTION_onProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCancel() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onCancel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSuccess(String value) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(value);
                    mRemote.transact(TRANSACTION_onSuccess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFail(String msg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(msg);
                    mRemote.transact(TRANSACTION_onFail, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
