/*
 * Connection types passed to NetChangeObserver.onConnect and kept in AbstractActivity.netType.
 */
package com.belrizo.lib.base.core;

/**
 * 网络类型
 */
public enum NetType {
    WIFI, // wifi网络
    CMNET,
    CMWAP,
    NONE_NET
}
