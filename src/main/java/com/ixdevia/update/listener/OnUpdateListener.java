/*
 * Callback interface for an update flow, reporting the check, download start, progress and finish,
 * and APK installation.
 */
package com.ixdevia.update.listener;

import com.ixdevia.update.pojo.UpdateInfo;

public interface OnUpdateListener {

    public void onStartCheck();

    public void onFinishCheck(UpdateInfo info);

    public void onStartDownload();

    public void onDownloading(int progress);

    public void onFinshDownload();

    public void onInstallApk();
}
