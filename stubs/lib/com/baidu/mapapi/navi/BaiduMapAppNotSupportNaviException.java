package com.baidu.mapapi.navi;

/**
 * Stand-in for the Baidu map SDK (not served): the Baidu Map app is missing.
 */
public class BaiduMapAppNotSupportNaviException extends Exception {
    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
