package com.framework.service2.proxy.transmit.provider;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.framework.service2.TransmitService;
import com.framework.service2.utils.Compat;

public class TransmitProvider extends ContentProvider {

    /**
     * Set by the first call() and not reset in this class; being static, it reflects only the
     * provider's own process.
     */
    public static boolean startFromProvider = false;

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        startFromProvider = true;
        Bundle bundle = new Bundle();
        // The method name, arg and extras are ignored; each call creates a fresh TransmitService.
        Compat.putBinder(bundle,"transmitService", new TransmitService(getContext()).asBinder());
        return bundle;
    }

    public static IBinder getTransmitBinder(Context context, String pkg) throws RemoteException {
        Uri uri = Uri.parse("content://" + pkg + ".provider.TransmitProvider");
        ContentResolver resolver = context.getContentResolver();
        Bundle bundle = new Bundle();
        // An unstable client means a crash of the provider's process does not take the caller's
        // process down with it.
        ContentProviderClient providerClient = resolver.acquireUnstableContentProviderClient(uri);
        if (providerClient == null) {
            Compat.throwDeadObjectException("Can not acquire Content Provider Client");
        }

        try {
            Bundle result = providerClient.call("method", "arg", bundle);
            return Compat.getBinder(result, "transmitService");
        } finally {
            // Released in finally so the client is freed whether call() returns or throws.
            providerClient.release();
        }
    }

    @Override
    public int delete(Uri uri, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {
        return 0;
    }
}
