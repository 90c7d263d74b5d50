/*
 * Returns the running app's own package info with no extra flags, turning the checked lookup
 * failure into an unchecked IllegalStateException.
 */
package com.welderen.ciac.cdzw.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PhoneUtil {

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
