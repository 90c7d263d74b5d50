/*
 * Application base that publishes itself as a static singleton, installs the crash handler,
 * decrypts a value from manifest meta-data and starts the service that uploads saved crash logs.
 * The crash-upload URL comes only from a Builder passed to setBuilder.
 */
package com.belrizo.lib.base.core;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.belrizo.lib.base.exception.CrashHandlerUtil;
import com.belrizo.lib.base.utils.des.DESUtil;

public abstract class BaseApplication extends Application {
    private static BaseApplication instance;
    private String ROOTURL;
    private String UPLOAD_CATCH_URL;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the service starts, since Service_UpdateCatchInfo reads the upload URL
        // through getInstance().
        instance = this;
        CrashHandlerUtil.getInstance().init(this);
        // Any failure here, such as missing meta-data, is printed and startup goes on to start the
        // service.
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            ROOTURL = DESUtil.decryptDES(appInfo.metaData.getString("AUTH_KEY"),
                    "CHANGEME");
        } catch (Exception e) {
            e.printStackTrace();
        }
        startService(new Intent(this, Service_UpdateCatchInfo.class));
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    ApplicationInfo appInfo;

    public abstract void setSecretKey(String str);

    public abstract void setRooturlKey(String str);

    public String getUploadCatchURL() {
        // Null until setBuilder has been called.
        return UPLOAD_CATCH_URL;
    }

    public void setBuilder(Builder builder) {
        // Only the upload URL is taken from the builder.
        UPLOAD_CATCH_URL = builder.upload_catch_url;
    }

    public static class Builder {
        private String rooturl;
        private String upload_catch_url;

        private String secretKey;

        public BaseApplication.Builder setROOTURL(String rooturl) {
            this.rooturl = rooturl;
            return this;
        }

        public BaseApplication.Builder setUploadCatchURL(String upload_catch_url) {
            this.upload_catch_url = upload_catch_url;
            return this;
        }

        public BaseApplication.Builder setSecretKey(String secretKey) {
            this.secretKey = secretKey;
            return this;
        }
    }

}
