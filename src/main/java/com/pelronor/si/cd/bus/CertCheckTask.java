/*
 * Generates a CSR on a background thread, then, back on the main thread, makes sure the bundled
 * root certificate is installed before passing the CSR to CdSi.applyCert; failures are reported as
 * certErrorJson.
 */
package com.pelronor.si.cd.bus;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelronor.si.cd.cert.CertManager;

import org.json.JSONObject;

class CertCheckTask extends AsyncTask<Void, Void, String> {

	private Context context;
	private JSONObject params;
	private CallBack callback;

	public CertCheckTask(Context context, JSONObject params, CallBack callback) {
		this.context = context;
		this.params = params;
		this.callback = callback;
	}


	protected String generateTestCsr(Void... params) {
		return CertManager.getInstance(context).genCsr("test", "test@test.com",
				"test", "test");
	}



	/**
	 * CSR生成完成后，如未安装根证书则先导入，然后申请业务证书
	 *
	 * @param csr
	 */
	protected void handleCheckResult(String csr) {
		CertManager instance = CertManager.getInstance(context);
		// A missing root certificate is imported first, and either an empty CSR or a failed import
		// ends the flow with an error.
		if (!instance.isCertInstalled()) {
			if (instance.importCert()) {
				if (!TextUtils.isEmpty(csr)) {
					CdSi.applyCert(csr, context, params, callback);
				} else {
					CdSi.reportError(callback, CdSi.certErrorJson());
					return;
				}

			} else {
				CdSi.reportError(callback, CdSi.certErrorJson());
				return;
			}

		} else {
			CdSi.applyCert(csr, context, params, callback);
		}
	}



	@Override
	protected String doInBackground(Void... params) {
		return generateTestCsr(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleCheckResult(result);

	}


}
