/*
 * Forwards each Baidu location fix to the Handler given through setHandler, wrapping the
 * BDLocation as the obj of a new Message; fixes that arrive before a handler is set are dropped.
 */
package com.welderen.ciac.cdzw.listener;

import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * 百度定位回调，将定位结果发送给Handler
 */
public class CusLocationListener implements BDLocationListener {

    private Handler mHandler;
    // 处理位置变化
    @Override
    public void onReceiveLocation(BDLocation location) {
        if(mHandler != null){
            Message msg = new Message();
            msg.obj = location;
            mHandler.sendMessage(msg);
        }
    }
    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }



    // 处理 POI信息
    public void onReceivePoi(BDLocation bdLocation) {
    }
}
