/*
 * Fluent interface for building a request: parameters at optional numbered levels, headers, a
 * server index and a cache-read flag. Each setter returns the builder so calls can be chained.
 */
package com.framework.providers;

import java.util.Map;

interface RequestBuilder {
    RequestBuilder put(String k, Object v);

    RequestBuilder putAll(Map<String, Object> data);

    RequestBuilder put(String k, Object v, int level);

    RequestBuilder putAll(Map<String, Object> data, int level);

    boolean isStatic();

    /**
     * 基于某个服务器作为基础域名
     *
     * @param aServerIndex
     * @return
     */
    RequestBuilder setDomainType(int aServerIndex);

    RequestBuilder setReadCache(boolean aReadCache);

    RequestBuilder putHeader(String k, String v);
}
