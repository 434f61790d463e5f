/*
 * A Binder interface for an ad service that can be called across processes, with initAd and showAd
 * each taking an AdServiceCallback for results. Stub is the service side: it unpacks incoming
 * transactions by code and calls the matching method. asInterface returns the local object in the
 * same process, or otherwise wraps a remote binder in Proxy, which packs the arguments in the
 * order Stub reads them. Default is a no-op implementation, and setDefaultImpl installs a fallback
 * that Proxy calls when the remote side does not handle a transaction.
 */
package com.m4399.gamecenter.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AdService extends IInterface {

    void initAd(String uid, AdServiceCallback callBack) throws RemoteException;

    void showAd(String adType, boolean canSkip, AdServiceCallback callBack) throws RemoteException;

    abstract class Stub extends Binder implements AdService {
        /**
         * The interface token that Proxy writes and Stub checks; both sides must use the same
         * string.
         */
        private static final String DESCRIPTOR = "com.m4399.gamecenter.service.aidl.AdService";
        /**
         * The transaction codes; client and service must agree on these values for each method.
         */
        static final int TRANSACTION_initAd = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_showAd = IBinder.FIRST_CALL_TRANSACTION + 1;


        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it in the
            // same process.
            this.attachInterface(this, DESCRIPTOR);
        }


        /**
         * Cast an IBinder object into an AdService interface,
         * generating a proxy if needed.
         */
        public static AdService asInterface(IBinder iBinder) {
            if ((iBinder == null)) {
                return null;
            }
            // A caller in the same process gets the Stub itself and skips parceling, while any
            // other caller goes through a Proxy.
            IInterface iIn = iBinder.queryLocalInterface(DESCRIPTOR);
            if (((iIn != null) && (iIn instanceof AdService))) {
                return ((AdService) iIn);
            }
            return new AdService.Stub.Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers an interface query with the descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_initAd: {
                    // Rejects a parcel whose interface token does not match, then reads the
                    // arguments in the order Proxy wrote them.
                    data.enforceInterface(descriptor);
                    String uid = data.readString();
                    // The callback arrives as a binder and is turned back into an
                    // AdServiceCallback, which is null if the caller sent none.
                    AdServiceCallback callBack = AdServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.initAd(uid, callBack);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_showAd: {
                    data.enforceInterface(descriptor);
                    String adType = data.readString();
                    // The boolean travels as an int, 1 for true and 0 for false, matching Proxy's
                    // writeInt.
                    boolean canSkip = data.readInt() != 0;
                    AdServiceCallback callBack = AdServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.showAd(adType, canSkip, callBack);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any unknown code is passed to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static boolean setDefaultImpl(AdService impl) {
            // After one successful install, any further call throws, even with null; while nothing
            // is installed, null is refused by returning false.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static AdService getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        private static class Proxy implements AdService {
            /**
             * A fallback shared by every Proxy of this interface and set only through
             * setDefaultImpl.
             */
            public static AdService sDefaultImpl;
            private IBinder mRemote; // remote context

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void initAd(String uid, AdServiceCallback callBack) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Writes the token and the arguments in the order onTransact reads them.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(uid);
                    data.writeStrongBinder((callBack != null) ? callBack.asBinder() : null);
                    // transact returns false when the remote did not handle the code; the call
                    // then goes to the default implementation, if one is set, instead of reading a
                    // reply.
                    boolean status = this.mRemote.transact(TRANSACTION_initAd, data, reply, 0);
                    if (!status && AdService.Stub.getDefaultImpl() != null) {
                        AdService.Stub.getDefaultImpl().initAd(uid, callBack);
                        return;

                    }
                    // Rethrows on this side any exception that the service wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels return to the pool whether the call succeeded or threw.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void showAd(String adType, boolean canSkip, AdServiceCallback callBack) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(adType);
                    // Encodes canSkip as 1 or 0, which onTransact compares against 0.
                    data.writeInt(canSkip ? 1 : 0);
                    data.writeStrongBinder((callBack != null) ? callBack.asBinder() : null);
                    boolean status = this.mRemote.transact(TRANSACTION_showAd, data, reply, 0);
                    if (!status && AdService.Stub.getDefaultImpl() != null) {
                        AdService.Stub.getDefaultImpl().showAd(adType, canSkip, callBack);
                        return;

                    }
                    reply.readException();
                } finally {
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
     * A no-op implementation whose asBinder returns null, so it is backed by no binder.
     */
    public static class Default implements AdService {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void initAd(String uid, AdServiceCallback callBack) throws RemoteException {

        }

        @Override
        public void showAd(String adType, boolean canSkip, AdServiceCallback callBack) throws RemoteException {

        }
    }
}
