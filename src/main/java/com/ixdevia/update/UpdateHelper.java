/*
 * UpdateHelper reads every setting from the Builder that built it. check sends an asynchronous GET
 * to the check URL, parses the reply into UpdateInfo and compares its versionCode with the
 * installed one. When the reply is newer, it either shows a dialog or downloads straight away. The
 * APK is written to update.apk in the external cache, and the installer is started when
 * autoInstall is set. The check and the download carry the same headers, and a failed request is
 * only printed.
 */
package com.ixdevia.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.ixdevia.update.pojo.UpdateInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * check() asks the check URL, with the headers, for the newest version; when it is newer than the
 * installed versionCode it asks first where isHintNewVersion says so, downloads the APK, and where
 * isAutoInstall says so starts the installer on the downloaded file.
 */
public class UpdateHelper {
    /**
     * The Builder itself is kept, not a copy, so setters called on it after build still change
     * what check does.
     */
    private final Builder builder;

    private UpdateHelper(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        private final Context context;
        private String checkUrl;
        /**
         * Starts empty so that a request without setHeader simply has no extra headers. setHeader
         * keeps the map it is given.
         */
        private HashMap<String, String> header = new HashMap<String, String>();
        /**
         * Both flags default to true, so a plain Builder asks the user first and installs after
         * the download.
         */
        private boolean autoInstall = true;
        private boolean hintNewVersion = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder checkUrl(String checkUrl) {
            this.checkUrl = checkUrl;
            return this;
        }

        public Builder setHeader(HashMap<String, String> header) {
            this.header = header;
            return this;
        }

        public Builder isAutoInstall(boolean autoInstall) {
            this.autoInstall = autoInstall;
            return this;
        }

        public Builder isHintNewVersion(boolean hintNewVersion) {
            this.hintNewVersion = hintNewVersion;
            return this;
        }

        public UpdateHelper build() {
            return new UpdateHelper(this);
        }
    }

    public void check() {
        x.http().get(withHeaders(builder.checkUrl), new Answer<String>() {
            @Override
            public void onSuccess(String result) {
                // Gson gives null for an empty body, so an empty answer does nothing.
                UpdateInfo info = new Gson().fromJson(result, UpdateInfo.class);
                // The test is strictly greater than. For example, installed 3 and reported 3 does
                // nothing, while reported 4 leads on to download.
                if (info != null && info.versionCode > installedVersionCode()) {
                    if (builder.hintNewVersion) {
                        askThenDownload(info);
                    } else {
                        download(info);
                    }
                }
            }
        });
    }

    /** A request's callback that only acts on success; a failure is printed. */
    private abstract static class Answer<T> implements Callback.CommonCallback<T> {
        /**
         * The only reaction to a failed check or download is the printed stack trace; no retry
         * follows.
         */
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            ex.printStackTrace();
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }

    /**
     * Builds the request for a URL with every configured header added; both the check and the APK
     * download use it.
     */
    private RequestParams withHeaders(String url) {
        RequestParams params = new RequestParams(url);
        for (Map.Entry<String, String> entry : builder.header.entrySet()) {
            params.addHeader(entry.getKey(), entry.getValue());
        }
        return params;
    }

    /**
     * Gives 0 when the lookup fails, so any reported versionCode above 0 then counts as newer.
     */
    private int installedVersionCode() {
        try {
            return builder.context.getPackageManager().getPackageInfo(builder.context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private void askThenDownload(final UpdateInfo info) {
        // Cancel has no listener: it only dismisses the dialog, and the next check asks again.
        new AlertDialog.Builder(builder.context)
                .setTitle("发现新版本 " + info.versionName)
                .setMessage(info.changeLog)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(info);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void download(UpdateInfo info) {
        RequestParams params = withHeaders(info.apkUrl);
        // The file name is fixed, so each download overwrites the previous update.apk.
        params.setSaveFilePath(new File(builder.context.getExternalCacheDir(), "update.apk").getPath());
        x.http().get(params, new Answer<File>() {
            @Override
            public void onSuccess(File apk) {
                // With autoInstall off, the APK stays downloaded and nothing else happens.
                if (builder.autoInstall) {
                    install(apk);
                }
            }
        });
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type is what makes the platform open the installer for this
        // file.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that isn't
        // an activity, such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.context.startActivity(intent);
    }
}
