package com.welderen.ciac.cdzw.util;

import android.app.Activity;
import android.os.Build;

public class StatusBarCompat {

    /**
     * Colours the status bar where the system allows it (Android 5.0 and later).
     */
    public static void setStatusBarStytle(Activity activity, int color) {
        // setStatusBarColor exists only from API 21; older devices keep their default colour.
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
