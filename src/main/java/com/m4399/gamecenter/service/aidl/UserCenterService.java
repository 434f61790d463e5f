/*
 * Defines a five-call Binder contract for user-session operations, plus the stub and proxy pair
 * that carries it between processes. A caller turns an IBinder into this interface with
 * Stub.asInterface and gets the local object when it lives in the same process, or a Proxy
 * otherwise. Each Proxy method writes the interface token and any arguments into a Parcel, sends
 * them under a numbered transaction and reads the reply. On the serving side, Stub.onTransact
 * switches on that number, checks the token, calls the abstract method and writes the result. A
 * process-wide fallback, set once through setDefaultImpl, handles calls the remote side does not
 * recognize, and Default is a no-op implementation.
 */
package com.m4399.gamecenter.service.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.framework.service.aidl.Data;

public interface UserCenterService extends IInterface {
    public static abstract class Stub extends Binder implements UserCenterService {
        /**
         * Every Proxy call writes this string as the interface token, and enforceInterface in
         * onTransact checks it. Both processes must use the same string, or every method call is
         * rejected.
         */
        private static final String DESCRIPTOR = "com.m4399.gamecenter.service.aidl.UserCenterService";
        /**
         * These codes are the wire contract: the Proxy sends them and onTransact dispatches on
         * them. A peer built with a different number for a method would run the wrong method, or
         * none.
         */
        static final int TRANSACTION_confirmAuth = 1;
        static final int TRANSACTION_confirmAuthWithBundle = 2;
        /**
         * The codes are not in declaration order: isLogin is 3 and getUserInfo is 4.
         */
        static final int TRANSACTION_getUserInfo = 4;
        static final int TRANSACTION_isLogin = 3;
        static final int TRANSACTION_logout = 5;

        private static class Proxy implements UserCenterService {
            /**
             * Process-wide fallback shared by all Proxy instances. Stub.setDefaultImpl writes it
             * once and Stub.getDefaultImpl reads it.
             */
            public static UserCenterService sDefaultImpl;
            /**
             * Every call is sent to this binder; the Proxy is only a typed wrapper over it.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void confirmAuth() throws RemoteException {
                // Both parcels come from the platform pool and go back to it in the finally block,
                // even when transact or readException throws.
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // With flag 0, transact blocks until the remote side replies. It returns false
                    // only when the remote onTransact did not handle the code, and only then, if a
                    // fallback is set, does the call go to the fallback. Otherwise readException
                    // rethrows any exception the server wrote in the reply header.
                    if (this.mRemote.transact(TRANSACTION_confirmAuth, request, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().confirmAuth();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void confirmAuthWithBundle(Bundle bundle) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A 1/0 marker goes ahead of the Bundle so that null survives the trip.
                    // onTransact reads the marker and passes null when it is 0.
                    if (bundle != null) {
                        request.writeInt(1);
                        bundle.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }
                    if (this.mRemote.transact(TRANSACTION_confirmAuthWithBundle, request, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().confirmAuthWithBundle(bundle);
                    }
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public Data getUserInfo() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Data data;
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_getUserInfo, request, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Reply layout: exception header, then a 1/0 presence marker, then Data
                        // only when the marker is nonzero. This mirrors the getUserInfo case in
                        // onTransact.
                        if (reply.readInt() != 0) {
                            data = Data.CREATOR.createFromParcel(reply);
                        } else {
                            data = null;
                        }
                        return data;
                    }
                    // On the fallback path the result comes from the local default implementation
                    // and no reply is read.
                    data = Stub.getDefaultImpl().getUserInfo();
                    return data;
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public boolean isLogin() throws RemoteException {
                boolean result = false;
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_isLogin, request, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // After the exception header the server writes 1 for true and 0 for false.
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    }
                    result = Stub.getDefaultImpl().isLogin();
                    return result;
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            public void logout() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_logout, request, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().logout();
                    }
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }

        /**
         * Registering this object under the descriptor lets asInterface return it directly to a
         * caller in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. If the binder belongs to this process and implements the
         * interface, the object itself is returned and calls are plain method calls. Otherwise a
         * new Proxy is built on every call, so two calls with the same binder give two distinct
         * Proxy objects.
         */
        public static UserCenterService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof UserCenterService)) ? new Proxy(iBinder) : (UserCenterService) queryLocalInterface;
        }

        public static UserCenterService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Once a fallback is set, any later call throws, even one passing null. Before that,
         * passing null returns false and changes nothing.
         */
        public static boolean setDefaultImpl(UserCenterService userCenterService) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (userCenterService == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = userCenterService;
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each method case checks the token before it reads arguments, runs the local
         * implementation, then writes a no-exception header followed by any result. An exception
         * thrown by the implementation leaves onTransact before writeNoException is reached.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_confirmAuth:
                    data.enforceInterface(DESCRIPTOR);
                    confirmAuth();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_confirmAuthWithBundle:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the 1/0 marker the Proxy wrote. On 1 the Bundle is rebuilt from the
                    // bytes that follow; on 0 the method receives null.
                    confirmAuthWithBundle(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isLogin:
                    data.enforceInterface(DESCRIPTOR);
                    boolean isLogin = isLogin();
                    reply.writeNoException();
                    reply.writeInt(isLogin ? 1 : 0);
                    return true;
                case TRANSACTION_getUserInfo /*4*/:
                    data.enforceInterface(DESCRIPTOR);
                    Data userInfo = getUserInfo();
                    reply.writeNoException();
                    if (userInfo != null) {
                        reply.writeInt(1);
                        // The flag marks the object as a return value.
                        userInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        return true;
                    }
                    reply.writeInt(0);
                    return true;
                case TRANSACTION_logout /*5*/:
                    data.enforceInterface(DESCRIPTOR);
                    logout();
                    reply.writeNoException();
                    return true;
                // Answers a descriptor query without any token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder.onTransact, which handles the platform's own
                    // codes and returns false for the rest. That false is what makes the Proxy
                    // turn to the fallback.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Every call does nothing, and queries return null or false. asBinder is null, so this object
     * has no binder of its own to send.
     */
    public static class Default implements UserCenterService {
        public IBinder asBinder() {
            return null;
        }

        public void confirmAuth() throws RemoteException {
        }

        public void confirmAuthWithBundle(Bundle bundle) throws RemoteException {
        }

        public Data getUserInfo() throws RemoteException {
            return null;
        }

        public boolean isLogin() throws RemoteException {
            return false;
        }

        public void logout() throws RemoteException {
        }
    }

    void confirmAuth() throws RemoteException;

    void confirmAuthWithBundle(Bundle bundle) throws RemoteException;

    Data getUserInfo() throws RemoteException;

    boolean isLogin() throws RemoteException;

    void logout() throws RemoteException;
}
