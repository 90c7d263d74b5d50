package com.belrizo.lib.base.core;

/**
 * 网络状态监听者
 */
public interface NetChangeObserver {
    /**
     * 网络连接回调
     */
    void onConnect(NetType type);

    /**
     *  无网络回调
     */
    void onDisConnect();

}
