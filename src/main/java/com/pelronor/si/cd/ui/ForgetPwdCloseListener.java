/*
 * Click handler that closes the SiForgetPwd activity passed to its constructor by calling finish
 * on it.
 */
package com.pelronor.si.cd.ui;

import android.view.View;

class ForgetPwdCloseListener implements View.OnClickListener {
	final SiForgetPwd activity;

	ForgetPwdCloseListener(SiForgetPwd siForgetPwd) {
		this.activity = siForgetPwd;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
