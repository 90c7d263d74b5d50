package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (not served): receives what LocationClient located.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
