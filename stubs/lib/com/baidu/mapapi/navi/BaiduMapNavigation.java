package com.baidu.mapapi.navi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK (not served): navigation in the Baidu Map app.
 */
public class BaiduMapNavigation {
    public static void openBaiduMapNavi(NaviParaOption para, Context context) throws BaiduMapAppNotSupportNaviException {
        BaiduMapApp.open(context, "navi", "origin", BaiduMapApp.point(para.startPoint, para.startName),
                "destination", BaiduMapApp.point(para.endPoint, para.endName));
    }
}
