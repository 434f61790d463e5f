/*
 * Single entry point that returns a service instance for a context.
 */
package com.framework.service.fetcher;

import android.content.Context;

@Deprecated
public interface ServiceFetcher<T> {

    T getService(Context context);
}
