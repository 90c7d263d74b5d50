/*
 * Plain holder for the details of one crash: app version code and name, crash time, device
 * identifier, model and system release, user name and crash text. Each value is a string read and
 * written through its matching getter and setter. The fields are package-private, so classes in
 * the same package can also set them directly.
 */
package com.belrizo.lib.base.exception;

public class CrashEntity {
	// APP版本信息
	String versionCode;
	String versionName;
	// 崩溃发生时间
	String crashTime;
	// 手机信息
	String IMEI;// 手机IMEI
	String MODEL;// 手机型号
	String RELEASE;// 手机系统版本
	// 用户信息
	String UserName;
	// 崩溃信息
	String crumbleInfo;

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getCrashTime() {
		return crashTime;
	}

	public void setCrashTime(String crashTime) {
		this.crashTime = crashTime;
	}

	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}

	public String getMODEL() {
		return MODEL;
	}

	public void setMODEL(String mODEL) {
		MODEL = mODEL;
	}

	public String getRELEASE() {
		return RELEASE;
	}

	public void setRELEASE(String rELEASE) {
		RELEASE = rELEASE;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getCrumbleInfo() {
		return crumbleInfo;
	}

	public void setCrumbleInfo(String crumbleInfo) {
		this.crumbleInfo = crumbleInfo;
	}
}
