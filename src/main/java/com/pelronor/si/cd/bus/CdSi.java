/*
 * Entry point the host app calls to run a business transaction, named by the jybh field, against
 * the server. callBusiness checks jybh and the saved token, and prepareRequest opens the account's
 * certificate store. routeRequest then either sends the request at once or, when no certificate
 * exists, starts CertCheckTask; its CSR goes to applyCert, and CertImportCallback imports the
 * issued certificate before calling sendBusinessRequest. Failures reach CallBack.onError as JSON
 * with a code and message, except the not-logged-in answer. requestList is static state shared by
 * every call.
 */
package com.pelronor.si.cd.bus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelronor.si.cd.net.RequestParams;
import com.pelronor.si.cd.net.request.HttpRequest;
import com.pelronor.si.cd.net.request.RequestQueue;
import com.pelronor.si.cd.cert.CertManager;
import com.pelronor.si.cd.ui.SiLogin;
import com.pelronor.si.cd.util.AppInfo;
import com.pelronor.si.cd.util.SessionPrefs;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class CdSi {
	/**
	 * sendBusinessRequest adds entries keyed by jybh, and only cacelRequest removes them; a later
	 * request with the same jybh replaces the earlier entry, which can then no longer be cancelled
	 * here.
	 */
	private static Hashtable<String, HttpRequest> requestList = new Hashtable<String, HttpRequest>();
	public static final int REQUESTCODE_SI_LOGIN = 101;

	public static final String CDSILOGIN_ACTION = "com.si.cd.login";


	/**
	 * Wraps the caller's JSON in an envelope, e.g. {"jybh":"q1","a":1} becomes
	 * {"token":…,"appkey":…,"mobiletype":"android","jybh":"q1","indata":{"a":1}}, then encrypts
	 * it, signs the ciphertext and queues it to sdkCallAction. jybh is removed from the caller's
	 * own object.
	 */
	static void sendBusinessRequest(Context context,
			JSONObject jsonObject, CallBack callBack) {
		String appKey = AppInfo.getAppFingerprint(context);
		String token = SessionPrefs.getToken(context);

		JSONObject paramsJson = new JSONObject();

		String jybh = null;
		try {
			paramsJson.put("token", token);
			paramsJson.put("appkey", appKey);
			paramsJson.put("mobiletype", "android");

			if (jsonObject == null) {
				jsonObject = new JSONObject();
			}
			// callBusiness makes sure jybh is present, which registerRequest needs because
			// Hashtable rejects a null key.
			if (jsonObject.has("jybh")) {
				jybh = jsonObject.getString("jybh");
				jsonObject.remove("jybh");

			}
			paramsJson.put("jybh", jybh);

			paramsJson.put("indata", jsonObject);


		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		CertManager instance = CertManager.getInstance(context);
		// Line breaks are stripped before signing, so the signature covers exactly the text sent
		// as inputString.
		String encryptMessage = instance.encryptMessage(paramsJson.toString())
				.replaceAll("\r\n", "");

		String signData = instance.signData(encryptMessage);

		if (!TextUtils.isEmpty(signData))
			signData = signData.replaceAll("\r\n", "");
		params.put("inputString", encryptMessage);
		params.put("signData", signData);
		HttpRequest request = new HttpRequest(context, "sdkCallAction", params,
				new BusinessResultCallback(callBack), new BusinessErrorCallback(callBack));
		registerRequest(jybh, request);
		// 接口请求
		RequestQueue queue = RequestQueue.getInstance(context);
		queue.add(request);
	}

	/**
	 * Sends the CSR with aac001 and password to caCertApplyAction, using empty strings for missing
	 * fields; the body is encrypted but not signed. CertImportCallback receives the same params so
	 * it can continue with the original business request.
	 */
	static void applyCert(String csr, Context context,
			JSONObject params, CallBack callback) {
		String appKey = AppInfo.getAppFingerprint(context);
		RequestParams requestParams = new RequestParams();
		JSONObject json = new JSONObject();

		try {
			json.put("mobiletype", "android");
			json.put("appkey", appKey);
			if (params.has("aac001")) {
				json.put("aac001", params.get("aac001"));
			} else {
				json.put("aac001", "");
			}
			if (params.has("password")) {
				json.put("password", params.get("password"));
			} else {
				json.put("password", "");
			}

			json.put("csr", csr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String jsonStr = json.toString();
		String inputString = CertManager.getInstance(context).encryptMessage(
				jsonStr);
		requestParams.put("inputString", inputString);
		HttpRequest request = new HttpRequest(context, "caCertApplyAction",
				requestParams, new CertImportCallback(context, params, callback), new CertApplyErrorCallback(callback));
		RequestQueue queue = RequestQueue.getInstance(context);
		queue.add(request);

	}

	/**
	 * 请求前的准备工作，检查用户是否存在未处理的证书。
	 *
	 * @param context
	 * @param params
	 * @param callBack
	 */
	private static void prepareRequest(Context context, JSONObject params,
			CallBack callBack) {
		String jybh = null;
		String aac001 = null;
		if (params.has("jybh")) {
			try {
				jybh = params.getString("jybh");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// For the four login-free operations the account comes from params, because none is stored
		// yet; for every other operation the stored username is used.
		if (!requiresLogin(jybh)) {
			try {
				aac001 = params.getString("aac001");
			} catch (JSONException e) {
				e.printStackTrace();
				reportError(callBack, errorJson("缺少aac001"));
				return;
			}
		} else {
			aac001 = SessionPrefs.getUsername(context);
		}

		CertManager instance = CertManager.getInstance(context);

		// The store is opened under the account's hash, giving each account its own directory; if
		// it cannot be opened, certErrorJson is reported.
		boolean initUser = instance.initUser(instance.hashOf(aac001));
		if (initUser) {
			routeRequest(instance, context, params, callBack);

		} else {
			String errorJson = certErrorJson();
			reportError(callBack, errorJson);
		}
	}

	/**
	 * True for every jybh except sdklogin, sdkcheckcode, sdkchangetel and sdkreg; a null jybh
	 * throws NullPointerException, so callers check it first.
	 */
	private static boolean requiresLogin(String jybh) {
		return !jybh.equals("sdklogin") && !jybh.equals("sdkcheckcode")
				&& !jybh.equals("sdkchangetel") && !jybh.equals("sdkreg");
	}


	private static void registerRequest(String sid, HttpRequest request) {
		requestList.put(sid, request);
	}

	/**
	 * 取消之前的请求
	 *
	 * @param sid
	 */
	public static void cacelRequest(String sid) {
		if (requestList.containsKey(sid)) {
			HttpRequest request = requestList.get(sid);
			request.cancel();
			removeRequest(sid);
		}
	}

	private static void removeRequest(String sid) {
		requestList.remove(sid);
	}

	/**
	 * 打开登录界面
	 *
	 * @param context
	 */
	public static void login(Context context) {
		login(context, null);
	}

	public static void login(Context context, Bundle bundle) {
		Intent intent = new Intent(context, SiLogin.class);
		if (bundle != null)
			intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 该方法制作sdk调用端业务请求回调的入口<br>
	 * 包含证书的检查签名环节
	 * 
	 * @param context
	 * @param params
	 * @param callback
	 */
	public static void callBusiness(Context context, JSONObject params,
			CallBack callback) {
		String jybh = null;
		if (params.has("jybh")) {
			try {
				jybh = params.getString("jybh");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// jybh stays null both when the key is absent and when getString fails, and in either case
		// nothing is sent.
		if (jybh == null) {
			reportError(callback, errorJson("缺少jybh"));
			return;
		}

		// Only operations that need login require a non-empty saved token; logout stores an empty
		// one, so this check then fails.
		if (requiresLogin(jybh)) {
			String token = SessionPrefs.getToken(context);
			if (TextUtils.isEmpty(token)) {
				notLoggedIn(callback);
				return;

			}

		}
		prepareRequest(context, params, callback);

	}

	/**
	 * Delivered through onSucess rather than onError, with code "-2", so callers must read the
	 * code in successful responses to detect a missing or expired login.
	 */
	private static void notLoggedIn(CallBack callback) {
		JSONObject json = new JSONObject();
		try {
			json.put("code", "-2");
			json.put("message", "未登录");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callback.onSucess(json.toString());
	}

	public static boolean logout(Context context) {
		 return SessionPrefs.saveToken("", context);
	}

	static void reportError(CallBack callback, String errorJson) {
		if (callback != null)
			callback.onError(errorJson);

	}

	private static void routeRequest(CertManager instance, Context context,
			JSONObject params, CallBack callBack) {

		// With a valid certificate the request goes out directly, an expired one is treated as
		// logged out, and with none a new certificate is requested in the background.
		if (instance.hasAnyCert()) {
			if (instance.isCertExpired()) {
				notLoggedIn(callBack);
			} else
				sendBusinessRequest(context, params, callBack);

		} else {
			new CertCheckTask(context, params, callBack).execute();

		}

	}

	static String certErrorJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("code", "-1");
			json.put("message", "证书异常");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	static String errorJson(String message) {
		JSONObject json = new JSONObject();
		try {
			json.put("code", "-1");
			json.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}





}
