package com.baidu.mapapi.utils.route;

import android.content.Context;

import com.baidu.mapapi.navi.BaiduMapApp;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;

/**
 * Stand-in for the Baidu map SDK (not served): a transit route in the Baidu Map app.
 */
public class BaiduMapRoutePlan {
    public static void openBaiduMapTransitRoute(RouteParaOption para, Context context) throws BaiduMapAppNotSupportNaviException {
        BaiduMapApp.open(context, "direction", "origin", BaiduMapApp.point(para.startPoint, para.startName),
                "destination", BaiduMapApp.point(para.endPoint, para.endName), "region", para.cityName,
                "mode", "transit", "sy", String.valueOf(para.busStrategyType));
    }
}
