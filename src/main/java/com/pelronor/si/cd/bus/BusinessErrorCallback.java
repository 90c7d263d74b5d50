/*
 * Adapts network failures of a business request into CallBack.onError, turning the
 * RequestException into error JSON through ErrorResponse; with a null callback the error is
 * dropped.
 */
package com.pelronor.si.cd.bus;

import com.pelronor.si.cd.net.ErrorListener;
import com.pelronor.si.cd.net.RequestException;
import com.pelronor.si.cd.util.ErrorResponse;

class BusinessErrorCallback implements ErrorListener {
	
	private final CallBack callback;

	BusinessErrorCallback(CallBack callback) {
		this.callback = callback;
	}

	@Override
	public void onErrorResponse(RequestException error) {
		if (callback != null)
			callback.onError(ErrorResponse.buildErrorJson(error));
	}

}
