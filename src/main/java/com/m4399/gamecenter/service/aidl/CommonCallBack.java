/*
 * A Binder callback that delivers a result code, a message and an optional Data payload. Proxy
 * writes the code, the message, and then a presence flag followed by the Data parcel when the
 * payload is not null. Stub's onTransact reads these back in the same order and calls onResult.
 * asInterface chooses the local Stub or a Proxy, and a once-only default implementation handles
 * transactions that the remote does not.
 */
package com.m4399.gamecenter.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.framework.service.aidl.Data;

public interface CommonCallBack extends IInterface {

    void onResult(int code, String message, Data result) throws RemoteException;

    abstract class Stub extends Binder implements CommonCallBack {
        /**
         * The interface token that is written by Proxy and checked in onTransact.
         */
        private static final String DESCRIPTOR = "com.m4399.gamecenter.service.aidl.CommonCallBack";

        /**
         * The code for onResult, which caller and receiver must agree on.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a CommonCallBack interface,
         * generating a proxy if needed.
         */
        public static CommonCallBack asInterface(IBinder iBinder) {
            if ((iBinder == null)) {
                return null;
            }
            IInterface iIn = iBinder.queryLocalInterface(DESCRIPTOR);
            // In the same process, the Stub is returned and the payload is passed without being
            // parceled.
            if (((iIn != null) && (iIn instanceof CommonCallBack))) {
                return ((CommonCallBack) iIn);
            }
            return new CommonCallBack.Stub.Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResult: {
                    // A parcel whose token does not match is rejected before any field is read.
                    data.enforceInterface(descriptor);
                    int resultCode = data.readInt();
                    String message = data.readString();
                    // A flag of 0 means there is no payload, so onResult receives null; any other
                    // value rebuilds Data through its CREATOR from the following bytes.
                    Data result = data.readInt() != 0 ? Data.CREATOR.createFromParcel(data) : null;
                    this.onResult(resultCode, message, result);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any unknown code is left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static boolean setDefaultImpl(CommonCallBack impl) {
            // Only one fallback can ever be installed: a second call throws, and null is refused
            // with false while nothing is installed.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static CommonCallBack getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        private static class Proxy implements CommonCallBack {
            /**
             * Shared by all Proxy instances and consulted only when transact returns false.
             */
            public static CommonCallBack sDefaultImpl;
            private IBinder mRemote; // remote context

            Proxy(IBinder mRemote) {
                this.mRemote = mRemote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(int code, String message, Data result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(message);
                    // The flag must come right before the Data bytes; for example, onResult(0,
                    // msg, null) writes int 0, then msg, then int 0.
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A two-way call that waits for the reply; false means the remote did not
                    // handle this code.
                    boolean status = mRemote.transact(TRANSACTION_onResult, data, reply, 0);
                    // Falls back to the default implementation with the original arguments instead
                    // of reading a reply.
                    if (!status && CommonCallBack.Stub.getDefaultImpl() != null) {
                        CommonCallBack.Stub.getDefaultImpl().onResult(code, message, result);
                        return;
                    }
                    // Rethrows any exception that the remote side recorded in the reply.
                    reply.readException();
                } finally {
                    // Both parcels are recycled on every exit path.
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    /**
     * A no-op implementation whose asBinder returns null.
     */
    public static class Default implements CommonCallBack {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onResult(int code, String message, Data result) throws RemoteException {

        }
    }
}
