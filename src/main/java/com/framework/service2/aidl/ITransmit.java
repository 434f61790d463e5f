/*
 * Carries one remote method call across a Binder boundary and returns its outcome. A caller gets
 * an ITransmit from asInterface. In the same process this is the Stub itself; otherwise it is a
 * Proxy that writes the MethodCall into a Parcel and calls transact. On the serving side
 * Stub.onTransact reads the same layout, calls transmit and writes the Result back. Both sides
 * must agree on DESCRIPTOR, the transaction code and the field order: interface token, a presence
 * int, then the parcelable.
 */
package com.framework.service2.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 *
 * 用于RPC实现的IPC通信接口
 */
public interface ITransmit extends IInterface {

    /**
     * @param methodCall 方法参数 方法签名等
     */
    public Result transmit(MethodCall methodCall) throws RemoteException;


    public static abstract class Stub extends Binder implements ITransmit {
        private static final String DESCRIPTOR = "com.framework.service2.aidl.ITransmit";

        /**
         * Proxy.transmit and onTransact share this code; a code onTransact does not know falls
         * through to super.onTransact.
         */
        static final int TRANSACTION_transmit = 0x0001;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in the same process return
            // this object, so calls skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static ITransmit asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A local match means caller and stub share a process, so calls go straight to
            // transmit; otherwise a Proxy marshals each call.
            if ((iin != null) && (iin instanceof ITransmit)) {
                return (ITransmit) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                case TRANSACTION_transmit: {
                    // Fails the call unless the sender wrote the same interface token first.
                    data.enforceInterface(DESCRIPTOR);
                    MethodCall _arg0;
                    // The leading int is 1 when a MethodCall follows and 0 for null, matching what
                    // Proxy.transmit writes.
                    if (0 != data.readInt()) {
                        _arg0 = MethodCall.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    Result result = this.transmit(_arg0);
                    // The exception header comes first because the proxy calls readException
                    // before it reads the result flag.
                    reply.writeNoException();
                    if ((result != null)) {
                        reply.writeInt(1);
                        // The flag marks a return value. Result.writeToParcel ignores flags.
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Answers descriptor queries made through IBinder.getInterfaceDescriptor.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ITransmit {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public Result transmit(MethodCall methodCall) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Result _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (methodCall != null) {
                        _data.writeInt(1);
                        methodCall.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Blocks until the remote onTransact returns; flag 0 makes this a two-way call
                    // with a reply.
                    mRemote.transact(TRANSACTION_transmit, _data, _reply, 0);
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = Result.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // The result is fully read before recycling, and finally returns both parcels
                    // to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
