package com.belrizo.lib.base.utils;

import com.belrizo.lib.base.core.BaseApplication;

import java.io.File;

public class PhoneUtil {

    /**
     * The folder that holds crash.log, inside the application's own files.
     */
    public static File getCatchDir() {
        // mkdirs is called on every call; a folder that already exists is left untouched.
        File dir = new File(BaseApplication.getInstance().getFilesDir(), "catch");
        dir.mkdirs();
        return dir;
    }
}
