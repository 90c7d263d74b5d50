/*
 * Bridges a WebView page to native phone features. The page calls postMessage with a JSON command,
 * and the method name in it selects a routine for nearby search, transit routes, email, SMS,
 * calls, app launching, sharing or exit. Methods marked JavascriptInterface are called from page
 * script off the UI thread, so dialogs and host callbacks are posted to the WebView. Location
 * comes from LocationUtil through a Handler; a fix with a city is saved in MyApplication, and the
 * route and navigation methods refuse to run unless a saved city has an address. Results go back
 * to the page by loading javascript:window.dialogBack(), and to the host through IWebListener and
 * a positioning broadcast.
 */
package com.welderen.ciac.cdzw.interfc;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.baidu.mapapi.utils.poi.BaiduMapPoiSearch;
import com.baidu.mapapi.utils.poi.PoiParaOption;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.welderen.ciac.cdzw.R;
import com.welderen.ciac.cdzw.base.MyApplication;
import com.welderen.ciac.cdzw.entity.Entity_City;
import com.welderen.ciac.cdzw.listener.Listener_QQ;
import com.welderen.ciac.cdzw.ui.AC_Main;
import com.welderen.ciac.cdzw.util.JsonUtil;
import com.welderen.ciac.cdzw.util.LocationUtil;
import com.welderen.ciac.cdzw.util.SPUtils;
import com.welderen.ciac.cdzw.util.Utils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.pelronor.si.cd.bus.CdSi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class AdvancedInterface {
    /**
     * Taken from the WebView in the constructor. shareToQQ casts it to Activity and exit casts it
     * to AC_Main, so those calls need the WebView to live in such an activity.
     */
    Context ctx;
    WebView webView;
    public String team_msg;
    /**
     * Optional; onLoadingFinish skips the callback when this is null.
     */
    IWebListener listener;

    /**
     * Host callback, run on the UI thread once the page reports through onLoadingFinish that it
     * has finished loading.
     */
    public interface IWebListener {
        void onHintSplashImg();
    }

    LatLng userPosition;

    /**
     * Takes the context from the WebView, so the bridge stays bound to that view's activity for
     * its whole life.
     */
    public AdvancedInterface(WebView webView, IWebListener listener) {
        super();
        this.ctx = webView.getContext();
        this.webView = webView;
        this.listener = listener;
    }

    /**
     * 加载完成
     */
    @JavascriptInterface
    public void onLoadingFinish() {
        if (listener != null) {
            // Posted to the WebView so the listener runs on the UI thread rather than on the
            // script bridge thread that delivered this call.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    listener.onHintSplashImg();
                }
            });
        }
    }

    /**
     * 方法入口
     */
    @JavascriptInterface
    public void postMessage(String json) {
        // Expects {"method": name, "param1": json}. param1 is read as a string and then parsed a
        // second time, so the page may send it as a JSON-encoded string. A missing key or bad JSON
        // throws JSONException, and the catch below drops the whole command.
        try {
            System.out.println("postMessage:"+json);
            JSONObject jsonObject = new JSONObject(json);
            String type = jsonObject.getString("method");//回调的多种类型
            String param1 = jsonObject.getString("param1");//回调的数据体
            JSONObject js_data = new JSONObject(param1);
            // A method name that matches no branch falls through all of them and does nothing.
            if ("POI".equals(type)) {//查询周边兴趣点（固定读取用户当前位置的经纬度）
                String poi = js_data.getString("key");
                showLocationPOI(poi);
            } else if ("traffic".equals(type)) {//实时交通
            } else if ("cposition".equals(type)) {
            } else if ("RoutePT2Name".equals(type)) {//根据地址导航
                String navName = js_data.getString("destination2Name");
                startRoutePlanTransit2Name(navName);
            } else if ("RoutePT2Point".equals(type)) {//根据经纬度导航
                double latitude = js_data.getDouble("Latitude");
                double longitude = js_data.getDouble("Longitude");
                // Packed as [longitude, latitude] because startRoutePlanTransit2Point reads index
                // 0 as longitude and index 1 as latitude.
                double[] points = new double[]{longitude, latitude};
                startRoutePlanTransit2Point(points);
            } else if ("email".equals(type)) {//跳转邮件
                String title = js_data.getString("title");
                String sendTo = js_data.getString("sendTo");
                String smg = js_data.getString("msg");
                sendtoEmail(sendTo, title, smg);
            } else if ("sms".equals(type)) {//发送短信
                final String phone = js_data.getString("tel");
                final String msg = js_data.getString("msg");
                // SMS and calls never start straight from page script. confirmThen shows the
                // number and text first and runs the action only on the positive button.
                confirmThen("确认向 " + phone + " 发送短信？\n" + msg, new Runnable() {
                    @Override
                    public void run() {
                        sendSMS(phone, msg);
                    }
                });
            } else if ("tel".equals(type)) {//拨打电话
                final String phone = js_data.getString("tel");
                confirmThen("确认拨打电话 " + phone + "？", new Runnable() {
                    @Override
                    public void run() {
                        callPhone(phone);
                    }
                });
            } else if ("exit".equals(type)) {//退出程序
                exit();
            } else if ("weibo".equals(type)) {//启动微博
                startSinaWeibo();
            } else if ("weixin".equals(type)) {//启动微信
                startWXApp();
            } else if ("alipay".equals(type)) {//启动支付宝
                startAlipay();
            } else if ("GPS".equals(type)) {//根据坐标点导航
                String point = js_data.getString("point");
                // The point string is "longitude,latitude". For "12.5,34.25", pt[0] gives
                // longitude 12.5 and pt[1] gives latitude 34.25. They are stored in the same
                // [longitude, latitude] order as in RoutePT2Point.
                String[] pt = point.split(",");
                double longitude = Double.parseDouble(pt[0]);
                double latitude = Double.parseDouble(pt[1]);
                double[] points = new double[]{longitude, latitude};
                System.out.println("坐标："+points);
                startRoutePlanTransit2Point(points);
            } else if ("wx".equals(type)) {//微信分享
                String descreption = js_data.getString("descreption");
                // The boolean picks the WeChat scene: false here for a chat session, true in the
                // pyq branch for the timeline.
                shareToWX(descreption, false);
            } else if ("pyq".equals(type)) {//微信朋友圈分享
                String descreption = js_data.getString("descreption");
                shareToWX(descreption, true);
            } else if ("qq".equals(type)) {//QQ分享
                String descreption = js_data.getString("descreption");
                shareToQQ(descreption, false);
            } else if ("qqzone".equals(type)) {//QQ空间分享
                String descreption = js_data.getString("descreption");
                shareToQQ(descreption, true);
            } else if ("loginCdSi".equals(type)) {//登陆成都社保
                // Passes only the context to CdSi.login; this class does nothing further with the
                // outcome.
                CdSi.login(ctx);
            }

        } catch (JSONException e) {
            // Only JSON errors are caught here. The stack trace is printed and nothing is reported
            // back to the page.
            e.printStackTrace();
        }
    }

    /**
     * 用户确认后再执行操作
     */
    private void confirmThen(final String message, final Runnable action) {
        // Posted so the dialog is built on the UI thread, because postMessage runs on the bridge
        // thread. The action then runs from the button click, also on the UI thread, and cancel
        // dismisses without running it.
        webView.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(ctx)
                        .setTitle("提示")
                        .setMessage(message)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                action.run();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    /**
     * Edge length in pixels of the square thumbnail attached to WeChat shares.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * 微信分享
     *
     * @param type 是否分享到朋友圈
     */
    private void shareToWX(String text, boolean type) {
        // Decodes the launcher icon and scales it to 150 by 150 with filtering. The full-size
        // bitmap is recycled only after the scaled copy exists.
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        bitmap.recycle();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://203.0.113.10:8780/DownloadPage.HTML";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "成都服务";
        msg.description = text;
        msg.thumbData = Utils.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Gives each request a time-based transaction id: "webpage" followed by the current
        // millisecond count.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // true posts to WXSceneTimeline and false to WXSceneSession. The request goes out through
        // the shared api_wx instance held by MyApplication.
        req.scene = type ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        MyApplication.api_wx.sendReq(req);
    }

    /**
     * QQ分享
     *
     * @param type 分享类型（是否分享到QQ空间）
     */

    public void shareToQQ(String text, boolean type) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", "成都服务");
        params.putString("summary", text);
        params.putString("targetUrl", "http://203.0.113.10:8780/DownloadPage.HTML");
        params.putString("imageUrl", "http://203.0.113.10:8786/Content/image/icon/logo.png");
        params.putString("appName", "成都服务");
        // The qqzone branch passes true and so sets cflag 1; the qq branch passes false and sets
        // cflag 2.
        if (type) {
            params.putInt("cflag", 1);
        } else {
            params.putInt("cflag", 2);
        }
        // Needs ctx to be an Activity; share results are reported to a new Listener_QQ.
        MyApplication.mTencent.shareToQQ((Activity) ctx, params, new Listener_QQ());
    }

    /**
     * 生成带时间戳的事务标识
     */
    private String buildTransaction(final String type) {
        // A null type yields only the millisecond count. Otherwise the type is prefixed, giving
        // for example "webpage" followed by the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 显示Toast
     */
    @JavascriptInterface
    public void showToast(String msg) {
        // Also logs the text under tag "Log". Besides page script, debug, the SMS receivers and
        // the POI handler call it.
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        Log.d("Log", msg);
    }

    /**
     * Behaves like showToast: it toasts and logs the string and has no other effect.
     */
    @JavascriptInterface
    public void setLocationCN(String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        Log.d("Log", msg);
    }

    /**
     * 启动百度定位
     */
    public void startLocation() {
        // A null handler makes getLocation broadcast its result to AC_Main instead of forwarding
        // it.
        getLocation(null);
    }


    /**
     * Starts one location request. The wrapper Handler forwards each message to the caller's
     * handler first, then stops locating and saves the city if one came back.
     */
    private void getLocation(final Handler handler) {
        LocationUtil.startLocation(ctx, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The caller gets the raw message even when the city is empty, so its own handler
                // must cope with that, as showLocationPOI does for a null city.
                if (handler != null) {
                    handler.handleMessage(msg);
                }
                LocationUtil.stopLocation();
                BDLocation location = (BDLocation) msg.obj;
                String city = location.getCity();
                // With no city name, nothing is saved and no broadcast is sent.
                if (city == null || city.equals("")) {
                    return;
                }
                Entity_City ety_City = new Entity_City();
                ety_City.setLatitude(location.getLatitude());
                ety_City.setLongitude(location.getLongitude());
                ety_City.setBaiduCityId(location.getCityCode());
                ety_City.setName(city);
                ety_City.setAddr(location.getAddrStr());
                LogUtil.i("-------- 定位:" + JsonUtil.toJson(ety_City));
                // Persists the whole fix through MyApplication; just the city name is also written
                // under LocationStorage / City below.
                MyApplication.getInstance().saveCity(ety_City);
                LocationUtil.stopLocation();
                String cityName = ety_City.getName();
                SPUtils.putString(ctx, "LocationStorage", "City", cityName);
                // Only the startLocation path broadcasts ACTION_POSITIONING_FINISH, with the city
                // name in extra "Data". Callers that pass their own handler get no broadcast.
                if (handler == null) {
                    Intent intent = new Intent(AC_Main.ACTION_POSITIONING_FINISH);
                    intent.putExtra("Data", cityName);
                    ctx.sendBroadcast(intent);
                }
            }
        });

    }

    /**
     * A null entity, or one without a city id, is replaced by a failure placeholder with id "-1".
     * That placeholder is itself replaced by the stored city when one exists. The chosen entity is
     * only logged, never returned or saved, so a failed fix leaves saved state as it was.
     */
    public void handleLocationResult(Entity_City entity) {
        LogUtil.i("定位结束，定位结果处理中……");
        if (entity == null || TextUtils.isEmpty(entity.getBaiduCityId())) {
            LogUtil.i("定位失败……");
            entity=new Entity_City();
            entity.setBaiduCityId("-1");
            entity.setName("定位失败");
            Entity_City stored = MyApplication.getInstance().getCityFromShared();
            if (stored != null)
                entity = stored;
        } else {
            MyApplication.getInstance().saveCity(entity);
        }
        LogUtil.i("城市Code:" + entity.getBaiduCityId());
        LocationUtil.stopLocation();
    }

    /**
     * 根据地图名称导航(公交）
     */
    public void startRoutePlanTransit2Name(String endName) {
        // Needs a saved city with a non-empty address, used as both start point and start name.
        Entity_City entity_City = MyApplication.getInstance().getCityFromShared();
        if (entity_City == null || TextUtils.isEmpty(entity_City.getAddr())) {
            Toast.makeText(ctx, "-_-抱歉，定位失败不能导航！", Toast.LENGTH_LONG).show();
            // Starts a fresh location so that a later retry may find an address; this call still
            // returns without routing.
            startLocation();
            return;
        }
        LatLng pt1 = new LatLng(entity_City.getLatitude(), entity_City.getLongitude());
        // Routes from the saved coordinates to the named destination, searched within the saved
        // city's name, with the recommended bus strategy.
        RouteParaOption para = new RouteParaOption()
                .startPoint(pt1)
                .startName(entity_City.getAddr())
                .endName(endName)
                .cityName(entity_City.getName())
                .busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
        //bus_recommend_way 推荐路线
        try {
            // Any exception while opening the route leads to the install prompt.
            BaiduMapRoutePlan.openBaiduMapTransitRoute(para, ctx);
        } catch (Exception e) {
            e.printStackTrace();
            showInstallBDDialog();
        }
    }

    /**
     * 根据坐标导航（公交）
     *
     * @param endpoint [pt2.longitude,pt2.latitude ] 地址
     */
    public void startRoutePlanTransit2Point(double[] endpoint) {
        // endpoint is [longitude, latitude] but LatLng takes latitude first, so {12.5, 34.25}
        // becomes latitude 34.25, longitude 12.5.
        LatLng pt2 = new LatLng(endpoint[1], endpoint[0]);

        Entity_City entity_City = MyApplication.getInstance().getCityFromShared();
        // Unlike the name-based route, a missing address here only shows a toast and does not
        // start a new location.
        if (entity_City == null || TextUtils.isEmpty(entity_City.getAddr())) {
            Toast.makeText(ctx, "-_-抱歉，定位失败不能导航！", Toast.LENGTH_LONG).show();
            return;
        }

        String name = "com.baidu.BaiduMap";
        checkInstApp(name);

        LatLng pt1 = new LatLng(entity_City.getLatitude(), entity_City.getLongitude());
        // Only coordinates are given here: no start or end names and no city.
        RouteParaOption para = new RouteParaOption()
                .startPoint(pt1)
                .endPoint(pt2)
                .busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
        //bus_recommend_way 推荐路线
        try {
            BaiduMapRoutePlan.openBaiduMapTransitRoute(para, ctx);
        } catch (Exception e) {
            e.printStackTrace();
            showInstallBDDialog();
        }
    }

    /**
     * @param param POI名称
     */
    public void showLocationPOI(final String param) {
        // Runs when getLocation forwards a fresh fix, before getLocation stops locating and saves
        // the city. The search is therefore centred on this fix, not on the previously saved city.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                BDLocation location = (BDLocation) msg.obj;
                String city = location.getCity();
                if (city == null) {
                    showToast("获取当前位置失败！");
                    return;
                }
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                LatLng ptCenter = new LatLng(latitude, longitude);
                // Searches for the keyword within radius 1000 around the current position.
                PoiParaOption para = new PoiParaOption()
                        .key(param)
                        .center(ptCenter)
                        .radius(1000);
                try {
                    BaiduMapPoiSearch.openBaiduMapPoiNearbySearch(para, ctx);
                } catch (Exception e) {
                    e.printStackTrace();
                    showInstallBDDialog();
                }
            }
        };
        // Passing a handler means getLocation sends no positioning broadcast for this fix.
        getLocation(handler);
    }

    /**
     * @param pt2     经纬度
     * @param endName 名称
     */
    public void startNavi(LatLng pt2, String endName) {
        // Same saved-city check as startRoutePlanTransit2Name, including the fresh location
        // request when it fails.
        Entity_City entity_City = MyApplication.getInstance().getCityFromShared();
        if (entity_City == null || TextUtils.isEmpty(entity_City.getAddr())) {
            Toast.makeText(ctx, "-_-抱歉，定位失败不能导航！", Toast.LENGTH_LONG).show();
            startLocation();
            return;
        }

        LatLng pt1 = new LatLng(entity_City.getLatitude(), entity_City.getLongitude());
        NaviParaOption para = new NaviParaOption()
                .startPoint(pt1).endPoint(pt2)
                .startName(entity_City.getAddr()).endName(endName);
        // Only the not-supported exception is caught here, while the route and POI methods catch
        // every exception.
        try {
            BaiduMapNavigation.openBaiduMapNavi(para, ctx);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            showInstallBDDialog();
        }
    }

    /**
     * 提示安装百度地图
     */
    public void showInstallBDDialog() {
        // Shown when the map app cannot open a route, search or navigation. Confirm calls
        // OpenClientUtil.getLatestBaiduMapApp; cancel only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                OpenClientUtil.getLatestBaiduMapApp(ctx);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 发送短信
     */
    public void sendSMS(String phoneNumber, String message) {
        // Create the PendingIntents for the intent call-backs
        String SENT_SMS_ACTION = "SENT_SMS_ACTION";
        Intent sentIntent = new Intent(SENT_SMS_ACTION);
        // Request code 0 plus an action name. The same PendingIntent serves every part of a split
        // message.
        PendingIntent sendIntent = PendingIntent.getBroadcast(ctx, 0, sentIntent, 0);
        // Register for SENT_SMS_ACTION and DELIVERED_SMS_ACTION events
        // Send broadcast when SMS has been sent
        BroadcastReceiver sendReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context _context, Intent _intent) {
                // Unregisters on the first result, so for a multipart message only the first
                // part's result produces a toast.
                ctx.unregisterReceiver(this);
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        showToast("短信发送成功");
                        // On success the page is told through window.dialogBack(); a failure only
                        // shows a toast.
                        webView.loadUrl("javascript:window.dialogBack()");
                        break;
                    default:
                        showToast("短信发送失败");
                        break;
                }
            }
        };
        // Registered before any part is sent, so the result broadcast cannot arrive before a
        // receiver exists.
        ctx.registerReceiver(sendReceiver, new IntentFilter(SENT_SMS_ACTION));

        // Send broadcast when SMS is delivered
        String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
        Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
        PendingIntent backIntent = PendingIntent.getBroadcast(ctx, 0, deliverIntent, 0);
        BroadcastReceiver backReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context _context, Intent _intent) {
                // Any delivery broadcast counts as success; no result code is checked, and the
                // receiver unregisters on the first one.
                ctx.unregisterReceiver(this);
                showToast("收信人已经成功接收");
            }
        };
        ctx.registerReceiver(backReceiver, new IntentFilter(DELIVERED_SMS_ACTION));
        //---get the SMS manager---
        SmsManager smsManager = SmsManager.getDefault();
        // Split long messages and send each part
        List<String> divideContents = smsManager.divideMessage(message);
        // divideMessage splits text longer than one SMS into parts. Each part is sent with the
        // same sent and delivery intents.
        for (String text : divideContents) {
            smsManager.sendTextMessage(
                    phoneNumber,
                    null,
                    text,
                    sendIntent,
                    backIntent);
        }
    }

    /**
     * Opens a chooser for an ACTION_SEND mail with fixed recipients, subject and body.
     */
    private void sendEmail() {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("plain/text");
        String[] emailReciver = new String[]{"recipient1@mail.example", "recipient2@mail.example"};//邮件接收人
        String emailSubject = "这里是邮件的标题";//邮件主题
        String emailBody = "这里是发送的内容";//邮件内容
        email.putExtra(Intent.EXTRA_EMAIL, emailReciver);
        email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        email.putExtra(Intent.EXTRA_TEXT, emailBody);
        ctx.startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
    }

    private void sendtoEmail(String emailAddr, String title, String content) {
        // ACTION_SENDTO with a mailto: URI limits handlers to mail apps and carries the address in
        // the URI, so no EXTRA_EMAIL is set.
        Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:" + emailAddr));
        data.putExtra(Intent.EXTRA_SUBJECT, title);
        data.putExtra(Intent.EXTRA_TEXT, content);
        data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(data);
        // Calls window.dialogBack() on the UI thread right after starting the composer, without
        // waiting for the mail to be sent.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:window.dialogBack()");
            }
        });
    }

    /**
     * 请求拨打电话
     */
    public void callPhone(String mobile) {
        // From API 23 CALL_PHONE is a runtime permission. When it is not granted, no call is made
        // and no permission request is shown. Earlier versions grant it at install, so the call
        // starts directly.
        if (Build.VERSION.SDK_INT >= 23) {
            int checkPermission = ctx.checkSelfPermission(Manifest.permission.CALL_PHONE);
            if (checkPermission == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + mobile);
                intent.setData(data);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // NEW_TASK lets the call activity start from whatever context ctx is.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + mobile);
            intent.setData(data);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    /**
     * 退出程序
     */
    public void exit() {
        ((AC_Main) ctx).exitApp();
    }

    @JavascriptInterface
    public void debug(String... args) {
        // Joins the arguments in brackets, so ("a", "b") shows "[a, b]".
        showToast(Arrays.toString(args));
    }

    /***************************************第三方应用集成*******************************************************/

    /**
     * 启动新浪微博
     */
    public void startSinaWeibo() {
        // Each launcher first checks the installed package list, then starts that package's launch
        // intent; a missing app only produces a toast.
        String name = "com.sina.weibo";
        boolean isInst = checkInstApp(name);
        if (isInst) {
            showToast("正在启动微博");
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(name);
            ctx.startActivity(intent);
        } else {
            showToast("您尚未安装新浪微博");
        }
    }

    /**
     * 启动腾讯微博
     */
    public void startTXWeibo() {
        // Same pattern as startSinaWeibo, for its own package name.
        String name = "com.tencent.WBlog";
        boolean isInst = checkInstApp(name);
        if (isInst) {
            showToast("正在启动腾讯微博");
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(name);
            ctx.startActivity(intent);
        } else {
            showToast("您尚未安装腾讯微博");
        }
    }

    /**
     * 启动微信
     */
    public void startWXApp() {
        // Same pattern as startSinaWeibo; postMessage reaches it through the "weixin" method.
        String name = "com.tencent.mm";
        boolean isInst = checkInstApp(name);
        if (isInst) {
            showToast("正在启动微信");
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(name);
            ctx.startActivity(intent);
        } else {
            showToast("您尚未安装微信");
        }
    }

    /**
     * 启动QQ
     */
    public void startQQApp() {
        String name = "com.tencent.mobileqq";
        boolean isInst = checkInstApp(name);
        if (isInst) {
            showToast("正在启动QQ");
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(name);
            ctx.startActivity(intent);
        } else {
            showToast("您尚未安装QQ");
        }
    }

    /**
     * 启动支付宝
     */
    public void startAlipay() {
        // Same pattern as startSinaWeibo; postMessage reaches it through the "alipay" method.
        String name = "com.eg.android.AlipayGphone";
        boolean isInst = checkInstApp(name);
        if (isInst) {
            showToast("正在启动支付宝");
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(name);
            ctx.startActivity(intent);
        } else {
            showToast("您尚未安装支付宝");
        }
    }

    /**
     * 检查是否安装
     *
     * @param apppackageName app的packageName
     */
    public boolean checkInstApp(String apppackageName) {
        // Collects every installed package name returned with flags 0, then tests membership. Each
        // name is also printed to standard output along the way.
        List<String> pakgns = new ArrayList<>();
        List<ApplicationInfo> packages = ctx.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo appinfo : packages) {
            pakgns.add(appinfo.packageName);
            System.out.println(appinfo.packageName);
        }
        return pakgns.contains(apppackageName);
    }

    /**
     * 获取正在运行的进程所含的包名列表
     */
    public ArrayList<String> getRunApp() {
        // Flattens the package lists of all running processes; a package shared by several
        // processes appears more than once.
        ArrayList<String> runapps = new ArrayList<>();
        ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : processList) {
            String[] pkgNameList = appProcess.pkgList;

            for (String pkgName : pkgNameList) {
                Log.i("1", "packageName " + pkgName);
                runapps.add(pkgName);
            }
        }
        return runapps;
    }

    public void getuseApp() {
        // Only logs each running process name; nothing is returned.
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
        for (int j = 0; j < list.size(); j++) {
            Log.i("Log", list.get(j).processName);
        }
    }

}
