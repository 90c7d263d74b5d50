/*
 * Passes a business request's raw response text straight to CallBack.onSucess without parsing it;
 * with a null callback the result is ignored.
 */
package com.pelronor.si.cd.bus;

import com.pelronor.si.cd.net.ResultListener;

class BusinessResultCallback implements ResultListener {
	private final CallBack callback;

	BusinessResultCallback(CallBack callback) {
		this.callback = callback;
	}

	@Override
	public void onResult(Object result) {
		// The result must be a String, or this cast throws ClassCastException.
		onSuccess((String) result);

	}


	public void onSuccess(String result) {
		if (callback != null)
			callback.onSucess(result);

	}

}
