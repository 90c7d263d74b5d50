/*
 * Calls a certificate service over SOAP 1.1 through ksoap2 to enroll, pick up, renew and revoke
 * certificates. Each method builds a SoapObject named after the remote operation, in the namespace
 * taken from the service address. It sets that object as the body of the envelope shared through
 * the superclass, calls the shared transport with the action namespace/operation, and scans the
 * response properties by name, ignoring case. One envelope serves every call on an instance, so a
 * response must be read before the next call reuses it. Only renewal also uses the local client,
 * to read the stored certificate and to build and sign a new request.
 */
package com.obrenor.raapi.implement;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpResponseException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 证书管理类，为申请证书、更新证书、吊销证书、已颁发证书的提取提供了具体实现。
 */
public class CaManager extends AbsCaManager{

	/**
	 * 构造证书管理类。
	 * @param Website 证书管理服务网址
	 * @param AccountHash 证书管理账号
	 */
	public CaManager(String Website, String AccountHash,Context act) {
		// The superclass keeps the address as the namespace only when it is non-empty, and points
		// the transport at it, so for an address W the enrollment action becomes W/enrollCert.
		super(Website, AccountHash,act);
	}

	/**
	 * 申请证书。
	 * @param str_CSR 需要申请的p10
	 * @param ptr_user_info 用户的信息业务Bean
	 * @param str_aaPassPort 申请方的账号
	 * @param str_certReqChallenge 申请方的口令
	 * @param i_auto_approval_certificate 是否使用自动评估功能的标志
	 * @param ds 证书类型，1表示签名证书加转证书，2表示签名证书、加密证书和转证书都有
	 * @return 返回证书信息
	 * @throws HttpResponseException 下层的异常
	 * @throws IOException 下层的异常
	 * @throws XmlPullParserException 下层的异常
	 */
	@Override
	public HashMap<String,String> enrollCert(String str_CSR, UserInfo ptr_user_info,
			                 String str_aaPassPort, String str_certReqChallenge,String i_auto_approval_certificate, int ds
			                 ) throws HttpResponseException, IOException, XmlPullParserException {
		String certbuf = "",certKmcRep1="",certSignBufKmc="";
		HashMap<String,String>retmap=null;
		// Manual review is used unless the approval flag equals 1 or the account equals
		// passCodeMode, both compared ignoring case. For example, flag "0" with account "user"
		// comes here, while flag "1" goes to enrollCertAA. Failures on this path reach the caller
		// and are not returned as an error entry.
		if ((!"1".equalsIgnoreCase(i_auto_approval_certificate))&&(!"passCodeMode".equalsIgnoreCase(str_aaPassPort))) { // 人工评估
			String method = "enrollCert";
			String SOAP_ACTION = nameSpace + "/" + method;
			String certValidity = "365";// 证书有效期

			// With the fixed validity this yields {'certValidity':'365'}, a single-quoted object.
			String json = "{'certValidity':'" + (certValidity == null ? "" : certValidity) + "'}";

			SoapObject rpc = new SoapObject(nameSpace, method);
			rpc.addProperty("userInfo", ptr_user_info);
			rpc.addProperty("certReqBuf", str_CSR);
			rpc.addProperty("certReqChallenge", str_certReqChallenge);
			rpc.addProperty("accountHash", accountHash);
			rpc.addProperty("json", json);
			envelope.bodyOut = rpc;
			
			envelope.setOutputSoapObject(rpc);
			transport.call(SOAP_ACTION, envelope);
			SoapObject result = (SoapObject) envelope.getResponse();
			// Fields missing from the response stay empty strings, and if a name repeats, the last
			// value wins.
			for (int i = 0; i < result.getPropertyCount(); i++) {
				PropertyInfo pf = new PropertyInfo();
				result.getPropertyInfo(i, pf);
				if (pf.getName().equalsIgnoreCase("certSignBuf")) {
					certbuf = pf.getValue().toString();
				}
				else if(pf.getName().equalsIgnoreCase("certKmcRep1")){
					certKmcRep1=pf.getValue().toString();
				}else if(pf.getName().equalsIgnoreCase("certSignBufKmc")){
					certSignBufKmc=pf.getValue().toString();
				}
			}
			// The map from Helper.initRep on the KMC reply is the base, and both signature buffers
			// are added to it.
			retmap=Helper.initRep(certKmcRep1);
			retmap.put("certSignBuf", certbuf);
			retmap.put("certSignBufKmc", certSignBufKmc);
		} else { // 自动评估
			retmap=new HashMap<String,String>();
			String method = "enrollCertAA";
			String SOAP_ACTION = nameSpace + "/" + method;
			String certValidity = "365";// 证书有效期
			String json=null;
			// When ds is 2 the request also carries kmcClientVersion; any other value sends only
			// the validity.
			if(ds == 2)
				json = "{'certValidity':'" + (certValidity == null ? "" : certValidity) + "','kmcClientVersion':'20101201'}";
			else
				json = "{'certValidity':'" + (certValidity == null ? "" : certValidity) + "'}";

			SoapObject rpc = new SoapObject(nameSpace, method);
			PropertyInfo pi=new PropertyInfo();
			pi.setName("userInfo");
			pi.setType(UserInfo.class);
			pi.setValue(ptr_user_info);
			rpc.addProperty(pi);
			rpc.addProperty("certReqBuf", str_CSR);
			rpc.addProperty("accountHash", accountHash);
			// Unlike the manual path, the challenge goes out as aaCheckPoint and the account as
			// passCode.
			rpc.addProperty("aaCheckPoint", str_certReqChallenge);
			rpc.addProperty("passCode", str_aaPassPort);
			rpc.addProperty("json", json);
			envelope.bodyOut = rpc;
			try {
				envelope.setOutputSoapObject(rpc);
				transport.call(SOAP_ACTION, envelope);
				SoapObject result = (SoapObject) envelope.getResponse();
				for (int i = 0; i < result.getPropertyCount(); i++) {
					PropertyInfo pf = new PropertyInfo();
					result.getPropertyInfo(i, pf);
					if (pf.getName().equalsIgnoreCase("certSignBuf")) {
						certbuf = pf.getValue().toString();
					}
					else if(pf.getName().equalsIgnoreCase("certKmcRep1")){
						certKmcRep1=pf.getValue().toString();
					}else if(pf.getName().equalsIgnoreCase("certSignBufKmc")){
						certSignBufKmc=pf.getValue().toString();
					}
				}
			} catch (Exception e) {
				// Any failure of the call or of reading the response comes back as an error entry
				// holding the exception message instead of being thrown.
				e.printStackTrace();
				retmap.clear();
				retmap.put("error", e.getMessage());
				return retmap;
			}
			retmap.clear();
			// For ds 2 the map is replaced by the Helper.initRep result plus ds and the KMC
			// signature. For ds 1 the fresh map keeps ds set to 1, and any other ds adds no ds
			// entry. Every success then maps error to null.
			if(ds == 2){
				retmap=Helper.initRep(certKmcRep1);
				retmap.put("ds", "2");
				retmap.put("certSignBufKmc", certSignBufKmc);
			}else if(ds ==1){
				retmap.put("ds", "1");
			}
			retmap.put("error", null);
			retmap.put("certSignBuf", certbuf);
		}
		return retmap;
	}
	
	/**
	 * 已颁发证书的提取。
	 * @param str_certReqChallenge 申请方的账户名
	 * @param str_certPin 申请方的口令
	 * @return 返回提取的证书
	 * @throws HttpResponseException 下层的异常
	 * @throws IOException 下层的异常
	 * @throws XmlPullParserException 下层的异常
	 */
	@Override
	public String pickupCert(String str_certReqChallenge,String str_certPin) throws HttpResponseException, IOException,XmlPullParserException {

		String method = "pickupCert";
		String SOAP_ACTION = nameSpace + "/" + method;
		String certbuf = "";

		String json = null;
		
		SoapObject rpc = new SoapObject(nameSpace, method);
		// The PIN and challenge are sent as given, and call failures reach the caller.
		rpc.addProperty("certPin", str_certPin);
		rpc.addProperty("certReqChallenge", str_certReqChallenge);
		rpc.addProperty("accountHash", accountHash);
		rpc.addProperty("json", json);
		envelope.bodyOut = rpc;
		
		envelope.setOutputSoapObject(rpc);
		transport.call(SOAP_ACTION, envelope);
		SoapObject result = (SoapObject) envelope.getResponse();
		for (int i = 0; i < result.getPropertyCount(); i++) {
			PropertyInfo pf = new PropertyInfo();
			result.getPropertyInfo(i, pf);
			if (pf.getName().equalsIgnoreCase("certSignBuf")) {
				certbuf = pf.getValue().toString();
			}
		}
		return certbuf;
	}
	
	/**
	 * 证书的更新。
	 * @param str_cert_id 需要更新的证书
	 * @return 选择证书的所有信息
	 * @throws HttpResponseException 下层的异常
	 * @throws IOException 下层的异常
	 * @throws XmlPullParserException 下层的异常
	 */
	@Override
	public HashMap<String,String> renewCert(String str_cert_id,String passcode) throws HttpResponseException, IOException,XmlPullParserException {
		HashMap<String,String>retmap=new HashMap<String,String>();
		String method = "renewCertAA";
		String SOAP_ACTION = nameSpace + "/" + method;
		String certbuf = "",certKmcRep1=null,certSignBufKmc=null;
		String certValidity = "365";// 证书有效期
		// The filterCert call comes before the client looks up the buffer and subject for this
		// certificate ID.
		client.filterCert("", "", "", 0, 0);
		certbuf=client.getCertBuf(str_cert_id);
		String subjctString=client.getCertSubject(str_cert_id);
		HashMap<String,String>info=new HashMap<String,String>();
		// Subject parts are split on commas, then on equals signs, so "CN=abc,O=def,OU=ghi" maps
		// CN, O and OU to abc, def and ghi. Parts with no equals sign, or whose value contains a
		// colon, are skipped. Keys keep any space that followed a comma, and text after a second
		// equals sign is dropped.
		String[] infos=subjctString.split(",");
		for(String str:infos){
			String[] kv=str.split("=");
			if((kv!=null)&&(kv.length>=2)){
				if(!kv[1].contains(":"))
					info.put(kv[0], kv[1]);
			}
		}
		
		// The stored certificate is put on one line before it becomes property 25 of the origin
		// info.
		certbuf=certbuf.replaceAll("\r\n", "");
		CACertInfo certinfo=new CACertInfo();
		certinfo.setProperty(25, certbuf);
		// The new request reuses CN, O and OU from the old subject; a missing key passes null.
		String p10=client.genCSRWithCertID(info.get("CN"), "TEST@ca.example", info.get("O"), info.get("OU"), str_cert_id);
		// Line breaks are removed because the request and signature are embedded in JSON strings,
		// which may not hold raw line breaks.
		p10=p10.replaceAll("\r\n", "");
		// The text LOGONDATA: followed by the new request is signed through the client with the
		// certificate being renewed, using SM3.
		String p7=client.signMessage("LOGONDATA:"+p10, str_cert_id, "SM3", 2);
		p7=p7.replaceAll("\r\n", "");
		// Unlike enrollment, this JSON uses double quotes: with signature P and request Q it reads
		// {"PKCSINFORMATION":"P","CERT_REQ_BUF":"Q","certValidity":"365"}.
		String json = "{\"PKCSINFORMATION\":\""+p7+"\""
				+",\"CERT_REQ_BUF\":\""+p10+"\""+",\"certValidity\":\"" +certValidity+ "\"}";
		SoapObject rpc = new SoapObject(nameSpace, method);
		// No user info or pass code is sent; the old certificate travels in origin, with a fixed
		// aaCheckPoint value.
		rpc.addProperty("userInfo", null);
		rpc.addProperty("origin", certinfo);
		rpc.addProperty("accountHash", accountHash);
		rpc.addProperty("aaCheckPoint", "itrussm2");
		rpc.addProperty("passCode", "");
		rpc.addProperty("json", json);
		envelope.bodyOut = rpc;

		try {
			// Only the remote call and the reading of the response are caught here, so failures in
			// the client steps above reach the caller.
			envelope.setOutputSoapObject(rpc);
			transport.call(SOAP_ACTION, envelope);
			SoapObject result = (SoapObject) envelope.getResponse();
			for (int i = 0; i < result.getPropertyCount(); i++) {
				PropertyInfo pf = new PropertyInfo();
				result.getPropertyInfo(i, pf);
				if (pf.getName().equalsIgnoreCase("certSignBuf")) {
					certbuf = pf.getValue().toString();
				}
				else if(pf.getName().equalsIgnoreCase("certKmcRep1")){
					certKmcRep1=pf.getValue().toString();
				}
				else if(pf.getName().equalsIgnoreCase("certSignBufKmc")){
					certSignBufKmc=pf.getValue().toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			retmap.clear();
			retmap.put("error", e.getMessage());
			return retmap;
		}
		retmap.clear();
		// Unlike enrollment, where it starts as an empty string, certKmcRep1 stays null here when
		// the response lacks it.
		retmap=Helper.initRep(certKmcRep1);
		retmap.put("error", null);
		retmap.put("certSignBuf", certbuf);
		retmap.put("certSignBufKmc", certSignBufKmc);
		return retmap;
	}

	/**
	 * 吊销证书。
	 * @param str_cert_serial_number 需要吊销的证书
	 * @param str_revocation_reason_code 证书吊销事由
	 * @param str_pri_pwd 再次确认吊销的口令
	 * @return  选择证书的签名
	 * @throws HttpResponseException 下层的异常
	 * @throws IOException 下层的异常
	 * @throws XmlPullParserException 下层的异常
	 */
	@Override
	public String revokeCert(String str_cert_serial_number,String str_revocation_reason_code,String str_pri_pwd) throws HttpResponseException, IOException,XmlPullParserException {

		String method = "revokeCert";
		String SOAP_ACTION = nameSpace + "/" + method;
		String certbuf = "";

		String json = null;
		
		SoapObject rpc = new SoapObject(nameSpace, method);
		rpc.addProperty("serialNumber", str_cert_serial_number);
		// The confirmation password is sent in the certReqChallenge field, and the reason code is
		// passed on unchanged.
		rpc.addProperty("certReqChallenge", str_pri_pwd);
		rpc.addProperty("certRevokeReason", str_revocation_reason_code);
		rpc.addProperty("accountHash", accountHash);
		rpc.addProperty("json", json);
		envelope.bodyOut = rpc;
		
		envelope.setOutputSoapObject(rpc);
		transport.call(SOAP_ACTION, envelope);
		SoapObject result = (SoapObject) envelope.getResponse();
		for (int i = 0; i < result.getPropertyCount(); i++) {
			PropertyInfo pf = new PropertyInfo();
			result.getPropertyInfo(i, pf);
			if (pf.getName().equalsIgnoreCase("certSignBuf")) {
				certbuf = pf.getValue().toString();
			}
		}
		// The result is certSignBuf from the response, or an empty string when it is absent.
		return certbuf;
	}

}
