/*
 * Hands out a remote interface and accepts reports of failed calls.
 */
package com.framework.service.fetcher.proxy;

@Deprecated
public interface ProxyFetcher<T> {

    T getProxy();

    void error(Throwable e);
}
