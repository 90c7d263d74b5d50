package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK (not served), a plain stand-in of a host program: opens the Baidu
 * Map app with a baidumap:// intent carrying the points, names and key, or throws when the app is
 * not installed.
 */
public class BaiduMapApp {
    public static final String PACKAGE = "com.baidu.BaiduMap";

    public static void open(Context context, String path, String... query) throws BaiduMapAppNotSupportNaviException {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new BaiduMapAppNotSupportNaviException("the Baidu Map app is not installed");
        }
        Uri.Builder uri = Uri.parse("baidumap://map/" + path).buildUpon();
        for (int i = 0; i + 1 < query.length; i += 2) {
            if (query[i + 1] != null) uri.appendQueryParameter(query[i], query[i + 1]);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        intent.setPackage(PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String point(LatLng point, String name) {
        if (point == null) return name == null ? null : "name:" + name;
        return "latlng:" + point + (name == null ? "" : "|name:" + name);
    }
}
