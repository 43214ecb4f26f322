/*
 * Hand-written AIDL-style binder contract that both services use. Each service returns a subclass
 * of this stub from onBind, so a caller holding the binder can send one string message, which the
 * stub unpacks and hands to onMessage.
 */
package com.lordara.base.daemon_service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ProgressConnection extends IInterface {

    abstract class ProgressConnectionStub extends Binder implements ProgressConnection {


        public ProgressConnectionStub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers
            // asking with the same descriptor.
            this.attachInterface(this, "com.lordara.base.daemon_service.ProgressConnection");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.lordara.base.daemon_service.ProgressConnection");
                    return true;
                // This transaction carries one string. enforceInterface rejects a parcel written
                // for another descriptor before the string is read.
                case FIRST_CALL_TRANSACTION: {
                    data.enforceInterface("com.lordara.base.daemon_service.ProgressConnection");
                    String _arg0;
                    _arg0 = data.readString();
                    this.onMessage(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void onMessage(final String message);
}
