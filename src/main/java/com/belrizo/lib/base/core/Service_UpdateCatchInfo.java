/*
 * Background service that sends the saved crash log to the server and deletes it once the upload
 * succeeds. onHandleIntent runs on the IntentService worker thread and reads crash.log from the
 * cache directory. If the log has content, it posts it asynchronously to the URL from
 * BaseApplication.
 */
package com.belrizo.lib.base.core;

import android.app.IntentService;
import android.content.Intent;

import com.belrizo.lib.base.utils.FileUtils;
import com.belrizo.lib.base.utils.PhoneUtil;
import com.belrizo.lib.base.utils.StringUtil;

import java.io.File;
import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Service_UpdateCatchInfo extends IntentService {
    public boolean isFinish;

    public Service_UpdateCatchInfo() {
        super(Service_UpdateCatchInfo.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File mFile = new File(PhoneUtil.getCatchDir(), "crash.log");
        // Creates the log if it is absent; an empty log leads to no upload.
        if (!mFile.exists()) {
            try {
                mFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String errInfo = FileUtils.readFile(mFile);
        if (!StringUtil.isEmpty(errInfo)) {
            uploadCatch(errInfo);
        }
    }

    public void uploadCatch(String upInfo) {
        String url = BaseApplication.getInstance().getUploadCatchURL();
        RequestParams params = new RequestParams(url);
        // The whole log is sent as the json query parameter.
        params.addQueryStringParameter("json", upInfo);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike.
                isFinish = true;
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.d("onSuccess code:" + result);
                // Deleting only after success keeps the log, so a failed post is tried again on
                // the next start.
                File mFile = new File(PhoneUtil.getCatchDir(), "crash.log");
                if (mFile.exists()) {
                    mFile.delete();
                }
            }

        });
    }

}
