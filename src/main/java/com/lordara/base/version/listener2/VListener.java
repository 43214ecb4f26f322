/*
 * Defines the Binder callback that carries download events from the remote service back to the
 * app. VListenerStub turns incoming transactions into calls on a local implementation, and its
 * private proxy turns calls into Parcels sent to a remote binder. asInterface chooses the local
 * object for an in-process binder and a proxy otherwise. Each proxy method blocks until the reply
 * arrives and returns nothing. Both sides must use the same descriptor, transaction codes and
 * argument order.
 */
package com.lordara.base.version.listener2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * VListener远程接口
 *
 */

public interface VListener extends IInterface {

    void onPrepare() throws RemoteException;

    void onProgress(int progress) throws RemoteException;

    void onFail() throws RemoteException;

    void onFileReady(String file) throws RemoteException;

    void onFailWithMessage(String msg) throws RemoteException;

    abstract class VListenerStub extends Binder implements VListener {

        /**
         * Written by the proxy as the interface token and checked by enforceInterface on each
         * incoming call; both processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.lordara.base.version.listener.IVListener";

        /**
         * Numbered in declaration order from FIRST_CALL_TRANSACTION; moving or inserting a method
         * changes later codes and breaks peers built with the old order.
         */
        static final int TRANSACTION_onPrepare = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onFail = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onFileReady = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onFailWithMessage = IBinder.FIRST_CALL_TRANSACTION + 4;

        public VListenerStub() {
            // Registers this object so that queryLocalInterface in the same process finds it.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 将Binder对象转换成Java层对象
         */
        public static VListener asInterface(IBinder binder) {
            // No binder means no listener.
            if (null == binder) return null;

            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            // On a local hit, calls go straight to the object without parcelling.
            if (null != iface && iface instanceof VListener) {
                return (VListener) iface;
            }

            return new VListenerProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a peer that asks which interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onPrepare: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onPrepare();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the same order the proxy wrote them; here that is just
                    // the progress int.
                    this.onProgress(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFail: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onFail();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFileReady: {
                    data.enforceInterface(DESCRIPTOR);
                    // Parcel string methods preserve null, so a null path or message reaches the
                    // implementation as null.
                    this.onFileReady(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFailWithMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onFailWithMessage(data.readString());
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * 远程Binder的代理，将调用转发给远程对象
         */
        private static class VListenerProxy implements VListener {

            private IBinder remote;

            VListenerProxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onPrepare() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call wait for the stub's reply; readException rethrows any
                    // exception the stub side recorded.
                    remote.transact(TRANSACTION_onPrepare, data, reply, 0);
                    reply.readException();
                } finally {
                    // Parcels go back to the pool in finally, even when the transaction throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProgress(int progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token, matching the stub's single readInt.
                    data.writeInt(progress);
                    remote.transact(TRANSACTION_onProgress, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFail() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onFail, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFileReady(String file) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The stub reads this with readString at the same position.
                    data.writeString(file);
                    remote.transact(TRANSACTION_onFileReady, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFailWithMessage(String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(msg);
                    remote.transact(TRANSACTION_onFailWithMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }

}
