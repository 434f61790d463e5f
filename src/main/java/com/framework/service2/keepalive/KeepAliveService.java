/*
 * Declares one call, keepAlive, that takes and returns nothing.
 */
package com.framework.service2.keepalive;

/**
 * 保活服务, 由主进程提供
 */
public interface KeepAliveService {

    void keepAlive();
}
