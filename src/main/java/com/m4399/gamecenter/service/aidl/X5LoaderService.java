/*
 * Defines a Binder contract through which a client registers and unregisters an
 * X5LoaderServiceCallback with a service in another process, plus the stub and proxy pair that
 * carries it. The Proxy sends the callback's binder under a numbered transaction. Stub.onTransact
 * turns the received binder back into an X5LoaderServiceCallback with that interface's
 * asInterface, then passes it to addCallback or removeCallback. The service can then call the
 * callback's methods across processes through the object it received. A once-set fallback covers
 * codes the remote side does not handle, and Default is a no-op version.
 */
package com.m4399.gamecenter.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface X5LoaderService extends IInterface {
    public static abstract class Stub extends Binder implements X5LoaderService {
        /**
         * The Proxy writes this token and onTransact enforces it, so both processes must use the
         * same string.
         */
        private static final String DESCRIPTOR = "com.m4399.gamecenter.service.aidl.X5LoaderService";
        /**
         * Both sides must agree on these numbers; onTransact dispatches only on these two codes
         * plus the platform's descriptor query.
         */
        static final int TRANSACTION_addCallback = 1;
        static final int TRANSACTION_removeCallback = 2;

        private static class Proxy implements X5LoaderService {
            /**
             * Shared by all Proxy instances in the process and set at most once through
             * Stub.setDefaultImpl.
             */
            public static X5LoaderService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public void addCallback(X5LoaderServiceCallback x5LoaderServiceCallback) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Only the callback's binder crosses the process boundary, not the Java
                    // object. A null callback is written as a null binder and arrives on the other
                    // side as null.
                    request.writeStrongBinder(x5LoaderServiceCallback != null ? x5LoaderServiceCallback.asBinder() : null);
                    // Blocks until the reply arrives. A false return means the remote side did not
                    // handle the code, and only then is a set fallback used. Otherwise
                    // readException rethrows whatever the server reported.
                    if (this.mRemote.transact(TRANSACTION_addCallback, request, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().addCallback(x5LoaderServiceCallback);
                    }
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void removeCallback(X5LoaderServiceCallback x5LoaderServiceCallback) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeStrongBinder(x5LoaderServiceCallback != null ? x5LoaderServiceCallback.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_removeCallback, request, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().removeCallback(x5LoaderServiceCallback);
                    }
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself when the binder is local; otherwise it wraps the binder in a
         * fresh Proxy each time. A null binder gives null.
         */
        public static X5LoaderService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof X5LoaderService)) ? new Proxy(iBinder) : (X5LoaderService) queryLocalInterface;
        }

        public static X5LoaderService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * A second call throws even when it passes null. A first call with null returns false and
         * leaves no fallback.
         */
        public static boolean setDefaultImpl(X5LoaderService x5LoaderService) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (x5LoaderService == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = x5LoaderService;
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_addCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // For a remote binder, asInterface builds a new Proxy each time. The callback
                    // given to removeCallback is therefore a different object from the one given
                    // to addCallback, and matching them goes by asBinder(). In the same process
                    // the original callback object comes back instead.
                    addCallback(X5LoaderServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeCallback:
                    data.enforceInterface(DESCRIPTOR);
                    removeCallback(X5LoaderServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * No-op version: registering and unregistering do nothing, and asBinder returns null.
     */
    public static class Default implements X5LoaderService {
        public void addCallback(X5LoaderServiceCallback x5LoaderServiceCallback) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }

        public void removeCallback(X5LoaderServiceCallback x5LoaderServiceCallback) throws RemoteException {
        }
    }

    void addCallback(X5LoaderServiceCallback x5LoaderServiceCallback) throws RemoteException;

    void removeCallback(X5LoaderServiceCallback x5LoaderServiceCallback) throws RemoteException;
}
