/*
 * Shows a short toast centred on screen, and does nothing when the context is null.
 */
package com.belrizo.lib.base.exception;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

	public static void showToast(Context ctx, String msg) {
		if (ctx != null) {
			Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
