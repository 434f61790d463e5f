/*
 * Picks a local or a remote service instance depending on whether the current process is the app's
 * main one, whose name equals the package name.
 */
package com.framework.service.fetcher;

import android.content.Context;
import android.text.TextUtils;

import com.framework.utils.AppUtils;

@Deprecated
public abstract class MultiProcessFetcher<T> implements ServiceFetcher<T> {

    @Override
    public T getService(Context context) {
        String curProcessName = AppUtils.getCurProcessName(context);
        String mainProcessName = context.getPackageName();
        // An empty or unknown process name counts as the main process.
        boolean isSubProcess = !TextUtils.isEmpty(curProcessName)
                && !curProcessName.equals(mainProcessName);
        if (isSubProcess) {
            T remote = null;
            RuntimeException remoteException = null;
            try {
                remote = getRemote(context);
            } catch (RuntimeException e) {
                remoteException = e;
            }
            // If the remote call threw or returned null, the local instance is used instead; the
            // remote exception is rethrown only if the local one is null too.
            if(remote == null){
                remote = getLocal(context);
            }
            if(remote != null){
                return remote;
            }
            if(remoteException != null){
                throw remoteException;
            }
            return null;
        } else {
            return getLocal(context);
        }


    }


    public abstract T getLocal(Context context);

    public abstract T getRemote(Context context);
}
