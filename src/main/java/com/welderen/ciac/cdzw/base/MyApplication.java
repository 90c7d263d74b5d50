/*
 * Holds process-wide state: onCreate stores the instance in static fields, initializes the xUtils
 * and Baidu map SDKs, builds an external-storage cache path from the package name, and creates the
 * QQ and WeChat API objects. The static getters return null until onCreate has run. saveCity keeps
 * a city in memory and writes it as JSON to shared preferences, and getCityFromShared parses it
 * back from preferences.
 */
package com.welderen.ciac.cdzw.base;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.GsonBuilder;
import com.welderen.ciac.cdzw.constants.APPConstants;
import com.welderen.ciac.cdzw.constants.Constants.City;
import com.welderen.ciac.cdzw.entity.Entity_City;
import com.welderen.ciac.cdzw.util.PhoneUtil;
import com.welderen.ciac.cdzw.util.SPUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class MyApplication extends Application {


    public static IWXAPI api_wx;

    public static Tencent mTencent;

    public static MyApplication ins;
    private Entity_City cityEntity;
    private static String catchDir;

    public static Context ctx;

    public static MyApplication getInstance() {
        return ins;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        ins = this;
        ctx = this;

        x.Ext.init(this);
        SDKInitializer.initialize(this);

        // Gives <external storage>/Android/data/<package name>; the path is only built as a string
        // here, no directory is created.
        catchDir =
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator + "data" + File.separator + PhoneUtil.getPackageInfo(this).packageName;

        mTencent = Tencent.createInstance(APPConstants.APP_ID_QQ, getApplicationContext());

        api_wx = WXAPIFactory.createWXAPI(this, APPConstants.APP_ID_WX, false);
        // Registers the WeChat app id with the API object just created.
        api_wx.registerApp(APPConstants.APP_ID_WX);
    }

    public void saveCity(Entity_City entity) {
        // A null entity is logged and ignored, leaving the memory field and the stored JSON
        // unchanged.
        if (entity == null) {
            LogUtil.e("保存城市的时候城市信息不能为空！");
            return;
        }
        this.cityEntity = entity;
        SPUtils.putString(this, City.NAME, City.CITY_ENTITY, new GsonBuilder().create().toJson(entity));
    }

    public Entity_City getCityFromShared() {
        // Gson's fromJson returns null for a null or empty string, so if SPUtils yields either
        // before any city is saved, callers get null.
        String json = SPUtils.getString(this, City.NAME, City.CITY_ENTITY);
        return new GsonBuilder().create().fromJson(json, Entity_City.class);
    }


    public static String getCatchDir() {
        return catchDir;
    }
}
