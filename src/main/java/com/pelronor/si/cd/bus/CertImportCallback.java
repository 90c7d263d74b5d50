/*
 * Handles the caCertApplyAction reply: with code "1" and a certBuf, it imports that certificate
 * and then sends the original business request with the saved params.
 */
package com.pelronor.si.cd.bus;

import android.content.Context;

import com.pelronor.si.cd.net.ResultListener;
import com.pelronor.si.cd.cert.CertManager;

import org.json.JSONException;
import org.json.JSONObject;

class CertImportCallback implements ResultListener {

	private final Context context;
	private final JSONObject params;
	private final CallBack callback;

	CertImportCallback(Context context, JSONObject params, CallBack callback) {
		this.context = context;
		this.params = params;
		this.callback = callback;
	}

	@Override
	public void onResult(Object result) {
		handleResponse((String) result);
	}

	public void handleResponse(String result) {
		CertManager instance = CertManager.getInstance(context);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			// Any other code forwards the server's message, e.g. {"code":"0","message":"m"} yields
			// onError with {"code":"-1","message":"m"}; a missing message becomes an empty one.
			if (jsonObject.getString("code").equals("1")) {
				if (jsonObject.has("certBuf")) {
					String certBufStr = jsonObject.getString("certBuf");
					boolean importCertBuf = instance.importCertBuf(certBufStr);
					if (importCertBuf) {
						CdSi.sendBusinessRequest(context, params, callback);

					} else {
						String errorJson = CdSi.certErrorJson();
						CdSi.reportError(callback,  errorJson);

					}

				} else {
					CdSi.reportError(callback, CdSi.certErrorJson());
				}
			}else {
				String errorJson = CdSi.errorJson(jsonObject.optString("message"));
				CdSi.reportError(callback, errorJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			CdSi.reportError(callback, CdSi.certErrorJson());
		}

	}

}
