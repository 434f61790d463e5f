/*
 * Defines a two-call Binder contract for sending an int progress value and a finish notice to
 * another process, with the usual stub and proxy pair. The receiving side subclasses Stub and
 * passes it to X5LoaderService.addCallback. The other process gets a Proxy from asInterface, and
 * its calls travel back as numbered transactions to the receiver's onTransact, which runs the
 * local methods. Calls use flag 0, so the sender's thread blocks until the receiver's method
 * returns. A once-set fallback and a no-op Default follow the same pattern as the other interfaces
 * here.
 */
package com.m4399.gamecenter.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface X5LoaderServiceCallback extends IInterface {
    public static abstract class Stub extends Binder implements X5LoaderServiceCallback {
        /**
         * The Proxy writes this token and onTransact enforces it. A mismatch on either side
         * rejects the call.
         */
        private static final String DESCRIPTOR = "com.m4399.gamecenter.service.aidl.X5LoaderServiceCallback";
        static final int TRANSACTION_onDownloadProgress = 1;
        static final int TRANSACTION_onLoaderFinish = 2;

        private static class Proxy implements X5LoaderServiceCallback {
            /**
             * Process-wide fallback shared by every Proxy, read through Stub.getDefaultImpl and
             * set at most once.
             */
            public static X5LoaderServiceCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void onDownloadProgress(int progress) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The progress value is passed as a raw int, with no range check on either
                    // side. onTransact reads it back from the same position, right after the
                    // token.
                    request.writeInt(progress);
                    // transact returns false only when the receiver did not handle the code, and
                    // only then is a set fallback called locally. Otherwise readException rethrows
                    // any exception the receiver reported.
                    if (this.mRemote.transact(TRANSACTION_onDownloadProgress, request, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onDownloadProgress(progress);
                    }
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void onLoaderFinish() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_onLoaderFinish, request, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onLoaderFinish();
                    }
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }

        /**
         * Registering under the descriptor lets asInterface hand back this very object in its own
         * process, so local calls skip marshalling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null, and a local binder gives the object itself. Any other binder gets a new
         * Proxy on each call.
         */
        public static X5LoaderServiceCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof X5LoaderServiceCallback)) ? new Proxy(iBinder) : (X5LoaderServiceCallback) queryLocalInterface;
        }

        public static X5LoaderServiceCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Once a fallback is set, any later call throws, even with null. Before that, null returns
         * false and sets nothing.
         */
        public static boolean setDefaultImpl(X5LoaderServiceCallback x5LoaderServiceCallback) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (x5LoaderServiceCallback == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = x5LoaderServiceCallback;
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onDownloadProgress:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the one int the Proxy wrote after the token and passes it unchanged to
                    // the local implementation.
                    onDownloadProgress(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onLoaderFinish:
                    data.enforceInterface(DESCRIPTOR);
                    onLoaderFinish();
                    reply.writeNoException();
                    return true;
                // Replies with the descriptor and skips the token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Binder.onTransact answers the platform's own codes and returns false for the
                    // rest, which sends the caller's Proxy to its fallback.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Both notifications are ignored, and asBinder returns null, so this object cannot be sent as
     * a binder.
     */
    public static class Default implements X5LoaderServiceCallback {
        public IBinder asBinder() {
            return null;
        }

        public void onDownloadProgress(int progress) throws RemoteException {
        }

        public void onLoaderFinish() throws RemoteException {
        }
    }

    void onDownloadProgress(int progress) throws RemoteException;

    void onLoaderFinish() throws RemoteException;
}
