package com.ixdevia.update.pojo;

/**
 * The newest version the check URL reports.
 */
public class UpdateInfo {
    /**
     * Gson matches these field names to the reply's JSON keys. A missing versionCode stays 0,
     * which is never newer.
     */
    public int versionCode;
    public String versionName;
    public String apkUrl;
    public String changeLog;
}
