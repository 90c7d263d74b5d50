package com.obrenor.raapi.implement;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 证书管理抽象类，为证书申请、证书更新、证书吊销等接口提供统一的URL等信息。
 */
public abstract class AbsCaManager {
	protected String nameSpace = "";
	protected String accountHash = "";
	protected SoapSerializationEnvelope envelope = null;
	protected HttpTransportSE transport = null;
	protected ClientForAndroid client = null;
	
	/**
	 * 构造抽象类，检查其参数的有效性。
	 * @param Website 证书管理服务网址
	 * @param AccountHash 证书管理账号
	 */
	protected AbsCaManager(String Website, String AccountHash,Context act) {
		client=ClientForAndroid.getInstance(act);
		// An empty Website or AccountHash leaves the field at "", so SOAP actions become "/" +
		// method rather than null + method.
		if (!TextUtils.isEmpty(Website))
			nameSpace = Website;
		if (!TextUtils.isEmpty(AccountHash))
			accountHash = AccountHash;
		// One envelope and one transport are shared by every call on this instance, so calls made
		// at the same time would overwrite each other's bodyOut and response.
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.encodingStyle="UTF-8";
		// The transport always gets the Website argument as given, even when it is empty, while
		// nameSpace keeps its empty default in that case.
		transport = new HttpTransportSE(Website);
	}
	
	/**
	 * 证书申请。
	 * @param str_CSR 需要请求的p10
	 * @param ptr_user_info 用户信息对象
	 * @param str_aaPassPort 申请方的账号
	 * @param str_certReqChallenge 申请方的口令
	 * @param i_auto_approval_certificate 是否使用自动评估功能的标志
	 * @param ds 证书类型，1表示签名证书加转证书，2表示签名证书、加密证书和转证书都有
	 * @return  选择证书的所有信息
	 * @throws Exception 下层调用的异常
	 */
	protected abstract HashMap<String,String> enrollCert(String str_CSR, UserInfo ptr_user_info,
			String str_aaPassPort, String str_certReqChallenge,
			String i_auto_approval_certificate, int ds) throws Exception;
	
	
	/**
	 * 已颁发证书的提取。
	 * @param str_certReqChallenge 申请方的账户名
	 * @param str_certPin 申请方的口令
	 * @return 选择证书的签名
	 * @throws Exception 下层调用的异常
	 */
	protected abstract String pickupCert(String str_certReqChallenge,String str_certPin) throws Exception;
	
	/**
	 * 证书更新。
	 * @param str_cert_id 需要更新的证书
	 * @param passcode 更新证书所属用户的口令
	 * @return 选择证书的所有信息
	 * @throws Exception 下层调用的异常
	 */
	protected abstract HashMap<String,String> renewCert(String str_cert_id,String passcode) throws Exception;
	
	
	/**
	 * 证书吊销。
	 * @param str_cert_serial_number 需要吊销的证书
	 * @param str_revocation_reason_code 证书吊销事由
	 * @param str_pri_pwd 再次确认吊销的口令
	 * @return 选择证书的签名
	 * @throws Exception 下层调用的异常
	 */
	protected abstract String revokeCert(String str_cert_serial_number,String str_revocation_reason_code,String str_pri_pwd) throws Exception;
}
