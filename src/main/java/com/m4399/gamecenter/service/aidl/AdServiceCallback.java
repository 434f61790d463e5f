/*
 * A Binder callback through which the ad service reports the result of ad initialisation, as an
 * int ad type and a message. Stub receives the transaction and calls adInitCallback. Proxy writes
 * the int and then the string, the order in which Stub reads them. asInterface picks the local
 * Stub in the same process or a Proxy otherwise, and setDefaultImpl sets a once-only fallback for
 * transactions the remote does not handle.
 */
package com.m4399.gamecenter.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AdServiceCallback extends IInterface {

    void adInitCallback(int adType, String msg) throws RemoteException;

    abstract class Stub extends Binder implements AdServiceCallback {

        /**
         * The token that Proxy writes and onTransact enforces; it must match on both sides.
         */
        private static final String DESCRIPTOR = "com.m4399.gamecenter.service.aidl.AdServiceCallback";

        /**
         * The only method code; it must match between the calling and the receiving process.
         */
        static final int TRANSACTION_adInitCallback = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);

        }

        /**
         * Cast an IBinder object into an AdServiceCallback interface,
         * generating a proxy if needed.
         */
        public static AdServiceCallback asInterface(IBinder iBinder) {
            if ((iBinder == null)) {
                return null;
            }
            IInterface in = iBinder.queryLocalInterface(DESCRIPTOR);
            // In the same process, the callback is called directly without parceling.
            if (((in != null) && (in instanceof AdServiceCallback))) {
                return ((AdServiceCallback) in);
            }
            return new AdServiceCallback.Stub.Proxy(iBinder);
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
                case TRANSACTION_adInitCallback: {
                    // A mismatched token makes enforceInterface throw before any argument is read.
                    data.enforceInterface(descriptor);
                    // Reads the int and then the string, mirroring the order of Proxy's writes.
                    int adType = data.readInt();
                    String msg = data.readString();
                    this.adInitCallback(adType, msg);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static boolean setDefaultImpl(AdServiceCallback impl) {
            // Once set, the fallback cannot be replaced, because a second call throws; a null
            // argument returns false.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static AdServiceCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        private static class Proxy implements AdServiceCallback {
            /**
             * The fallback used by every Proxy when its transaction is not handled.
             */
            public static AdServiceCallback sDefaultImpl;
            private IBinder mRemote; // remote context

            Proxy(IBinder mRemote) {
                this.mRemote = mRemote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void adInitCallback(int adType, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(adType);
                    data.writeString(msg);
                    // Flags of 0 make this a two-way call that waits for the reply; a false result
                    // means the code was unhandled, and the call is routed to the fallback if one
                    // is set.
                    boolean status = mRemote.transact(TRANSACTION_adInitCallback, data, reply, 0);
                    if (!status && AdServiceCallback.Stub.getDefaultImpl() != null) {
                        AdServiceCallback.Stub.getDefaultImpl().adInitCallback(adType, msg);
                        return;
                    }
                    // Surfaces here any exception the receiving side wrote into the reply.
                    reply.readException();
                } finally {
                    // Releases both parcels on every path, including an early return or an
                    // exception.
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
     * A no-op implementation with no binder behind it.
     */
    public static class Default implements AdServiceCallback {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void adInitCallback(int adType, String msg) throws RemoteException {

        }
    }
}
