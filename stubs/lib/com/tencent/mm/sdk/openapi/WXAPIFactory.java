package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat SDK (not served), a plain stand-in of a sharing service: sendReq hands
 * the message to WeChat (com.tencent.mm) by an intent carrying its fields, and returns false when
 * WeChat is not installed.
 */
public class WXAPIFactory {
    public static final String WX_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                try {
                    context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(WX_PACKAGE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("appid", registered != null ? registered : appId);
                intent.putExtra("transaction", req.transaction);
                intent.putExtra("scene", req.scene);
                intent.putExtra("title", req.message.title);
                intent.putExtra("description", req.message.description);
                intent.putExtra("thumbData", req.message.thumbData);
                intent.putExtra("webpageUrl", req.message.mediaObject.webpageUrl);
                context.startActivity(intent);
                return true;
            }
        };
    }
}
