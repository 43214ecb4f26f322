/*
 * Defines the Binder callback through which check results travel between processes.
 * CheckResultListenerStub unpacks incoming transactions and calls the matching method on a local
 * implementation, while its private proxy packs each call into a Parcel and sends it to a remote
 * binder. asInterface picks between them, returning the local object when the binder lives in this
 * process and a proxy otherwise. Both sides must agree on the descriptor, the transaction code of
 * each method and the Parcel layout, so a change on one side needs the same change on the other.
 * AppVInfo arguments travel behind an int flag, 1 for present and 0 for null, and are also sent
 * back in the reply.
 */
package com.lordara.base.version.listener2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lordara.base.version.bean.AppVInfo;

/**
 * Version校验结果回调接口
 *
 */

public interface CheckResultListener extends IInterface {

    void onNoUpdate() throws RemoteException;

    void onUpdateFound(AppVInfo info) throws RemoteException;

    void onUpdateFinished(AppVInfo info) throws RemoteException;

    void onError(int errCode) throws RemoteException;

    abstract class CheckResultListenerStub extends Binder implements CheckResultListener {

        /**
         * Written as the interface token by the proxy and checked by enforceInterface in
         * onTransact; a caller using a different string fails that check.
         */
        private static final String DESCRIPTOR = "com.lordara.base.version.listener.ICheckResultListener";

        /**
         * Codes are numbered in declaration order from FIRST_CALL_TRANSACTION; reordering or
         * inserting a method shifts the codes and breaks peers built with the old numbering.
         */
        static final int TRANSACTION_onNoUpdate = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onUpdateFound = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onUpdateFinished = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 3;

        public CheckResultListenerStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static CheckResultListener asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy.
            if (null == binder) return null;

            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            // In-process calls skip parcelling entirely by using the local object.
            if (null != iface && iface instanceof CheckResultListener) {
                return (CheckResultListener) iface;
            }

            return new CheckResultListenerProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                // Lets a peer ask which interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onNoUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onNoUpdate();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onUpdateFound: {
                    data.enforceInterface(DESCRIPTOR);
                    AppVInfo info;
                    // A 0 flag means the caller passed null; otherwise the AppVInfo follows in the
                    // parcel.
                    if (0 != data.readInt()) {
                        info = AppVInfo.CREATOR.createFromParcel(data);
                    } else {
                        info = null;
                    }
                    this.onUpdateFound(info);
                    reply.writeNoException();
                    // The info, possibly changed by the implementation, is written back into the
                    // reply with flag 1 (Parcelable.PARCELABLE_WRITE_RETURN_VALUE), so the proxy
                    // can copy the changes into the caller's object.
                    if (null != info) {
                        reply.writeInt(1);
                        info.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_onUpdateFinished: {
                    data.enforceInterface(DESCRIPTOR);
                    AppVInfo info;
                    if (0 != data.readInt()) {
                        info = AppVInfo.CREATOR.createFromParcel(data);
                    } else {
                        info = null;
                    }
                    this.onUpdateFinished(info);
                    reply.writeNoException();
                    if (null != info) {
                        reply.writeInt(1);
                        info.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    onError(data.readInt());
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class CheckResultListenerProxy implements CheckResultListener {

            /**
             * Binder of the remote implementation; every call is forwarded through it.
             */
            private IBinder remote;

            CheckResultListenerProxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onNoUpdate() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking call that waits for the reply; readException
                    // then rethrows any exception the stub side recorded.
                    remote.transact(TRANSACTION_onNoUpdate, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are returned to the pool in finally, including when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onUpdateFound(AppVInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (null != info) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onUpdateFound, data, reply, 0);
                    reply.readException();
                    // Mirrors the stub's reply: when the stub sent the object back, its fields are
                    // read into the same info the caller passed, so the caller sees changes made
                    // on the other side.
                    if (0 != reply.readInt()) {
                        info.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onUpdateFinished(AppVInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (null != info) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onUpdateFinished, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        info.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int errCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The error code is sent as a plain int, and the stub reads it back the same
                    // way.
                    data.writeInt(errCode);
                    remote.transact(TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }

}
