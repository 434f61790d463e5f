/*
 * Static wrappers over putting and getting a binder in a Bundle. throwDeadObjectException always
 * throws DeadObjectException with the given message, and its declared RemoteException must be
 * handled by callers.
 */
package com.framework.service2.utils;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

public class Compat {

    public static void putBinder(Bundle bundle, String key, IBinder binder) {
        bundle.putBinder(key, binder);
    }

    public static IBinder getBinder(Bundle bundle, String key) {
        return bundle.getBinder(key);
    }

    public static void throwDeadObjectException(String message) throws RemoteException {
        throw new DeadObjectException(message);
    }
}
