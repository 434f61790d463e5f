/*
 * Contract for an environment-aware base URL that can switch between a primary and a standby
 * address and can tell whether a URL belongs to it.
 */
package com.m4399.gamecenter.shell.app;

public interface Host {

    /**
     * 设置当前环境
     */
    void setUpEnv(String env);

    int getType();

    String getHost();

    boolean changeHost();


    /**
     * 如果URL匹配这个Host则返回true,否则false
     */
    boolean isMatch(String url);

    /**
     * 设置当前默认环境Host为备用Host
     *
     * @param standbyHost 备用host或默认host
     */
    void setStandbyHost(boolean standbyHost);

    /**
     * 当前是否为备用Host
     */
    boolean isStandbyHost();


    void reset();
}
