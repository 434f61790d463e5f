/*
 * Adds three host type codes, for download, log reporting and front end, on top of the framework's
 * base host type constants.
 */
package com.m4399.gamecenter.constants.host;

public class HostType extends com.framework.net.HostType{

    /** 下载 */
    public final static int DOWNLOAD = 1001;

    /** 上报 */
    public final static int LOG = 1002;

    /** 前端 */
    public final static int FRONT_END= 1003;
}
