/*
 * Receives the results of a Tencent SDK UI request: completion and cancel show short toasts on the
 * application context, and the completion response and any error message are printed to standard
 * output.
 */
package com.welderen.ciac.cdzw.listener;

import android.widget.Toast;

import com.welderen.ciac.cdzw.base.MyApplication;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class Listener_QQ implements IUiListener {

	@Override
	public void onComplete(Object response) {
		Toast.makeText(MyApplication.ctx, "onComplete", Toast.LENGTH_SHORT).show();
		System.out.println(response.toString());
	}

	@Override
	public void onError(UiError uiError) {
		System.out.println("onError:" + uiError.errorMessage);

	}
	@Override
	public void onCancel() {
		Toast.makeText(MyApplication.ctx, "onCancel", Toast.LENGTH_SHORT).show();
	}
}
