/*
 * Each step receives the Chain and returns a result or throws.
 */
package com.framework.service2.interceptor;

/**
 * 远程调用链上的一环
 */
public interface Interceptor {

    Object intercept(Chain chain) throws Throwable;
}
