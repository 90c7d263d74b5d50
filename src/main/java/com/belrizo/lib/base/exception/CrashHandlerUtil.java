/*
 * Builds a CrashEntity from the package's version code and name, the time, the device model, the
 * OS release and the full stack trace. It stores the entity as JSON, replacing any earlier
 * crash.log. init has to run before a crash, because uncaughtException uses the context that init
 * stores.
 */
package com.belrizo.lib.base.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.belrizo.lib.base.utils.PhoneUtil;
import com.belrizo.lib.base.utils.TimeUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

/**
 * Writes an uncaught exception to crash.log in PhoneUtil.getCatchDir(), then hands it on to the
 * handler that was installed before, so Service_UpdateCatchInfo uploads it on the next start.
 */
public class CrashHandlerUtil implements Thread.UncaughtExceptionHandler {
    private static CrashHandlerUtil instance;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Created lazily. The synchronized method keeps a second instance from appearing when threads
     * race on the first call.
     */
    public static synchronized CrashHandlerUtil getInstance() {
        if (instance == null) {
            instance = new CrashHandlerUtil();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept rather than the caller's, so no activity is held by this
        // long-lived handler.
        this.context = context.getApplicationContext();
        // The check stops a repeated init from storing this handler as its own predecessor, which
        // would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        CrashEntity entity = new CrashEntity();
        try {
            // If the package lookup fails, the failure is printed and the record is still written,
            // without version fields.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            entity.setVersionCode(String.valueOf(info.versionCode));
            entity.setVersionName(info.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        entity.setCrashTime(TimeUtil.getNowTime());
        entity.setMODEL(Build.MODEL);
        entity.setRELEASE(Build.VERSION.RELEASE);
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        entity.setCrumbleInfo(trace.toString());
        // FileOutputStream without append replaces the file, so only the latest crash is kept for
        // upload.
        try (FileOutputStream out = new FileOutputStream(new File(PhoneUtil.getCatchDir(), "crash.log"))) {
            out.write(new Gson().toJson(entity).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passing the exception on lets the earlier handler, typically the platform's, end the
        // process. When no handler was installed before, nothing more happens.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
