package com.baidu.mapapi.utils.poi;

import android.content.Context;

import com.baidu.mapapi.navi.BaiduMapApp;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;

/**
 * Stand-in for the Baidu map SDK (not served): a nearby search in the Baidu Map app.
 */
public class BaiduMapPoiSearch {
    public static void openBaiduMapPoiNearbySearch(PoiParaOption para, Context context) throws BaiduMapAppNotSupportNaviException {
        BaiduMapApp.open(context, "place/nearby", "query", para.key, "location", String.valueOf(para.center),
                "radius", String.valueOf(para.radius));
    }
}
