/*
 * Wraps the ClientForAndroid certificate client as a process-wide singleton. It keeps one
 * certificate store per account under the app's files directory, generates CSRs, imports the
 * bundled root certificate and issued certificates, and signs, encrypts and checks expiry for the
 * CdSi flow. initUser must succeed for an account before the other calls, because it points the
 * client at that account's store and unlocks it; userId caches which account is open.
 */
package com.pelronor.si.cd.cert;

import android.content.Context;
import android.text.TextUtils;

import com.obrenor.raapi.implement.ClientForAndroid;
import com.pelronor.si.cd.util.AppInfo;
import com.pelronor.si.cd.util.Log2;

import java.io.File;
import java.util.ArrayList;

public class CertManager {

	private static final String CERT_DIR_NAME = "itruscadb";

	/**
	 * Certificate data that importCert installs under the nickname cdsiyh, the nickname
	 * isCertInstalled looks for.
	 */
	private String rootCertData = "MIIEeDCCA+GgAwIBAgIUDT0dlJ3i0wv6KfjVDBZ6V4IYAAAwDQYJKoZIhvcNAQEFBQAwggFiMQ0wCwYDVQQGHgQAQwBOMSswKQYDVQQKHiJW213ddwFlcFtXi8FOZouki8F7oXQGTi1fw2cJllBRbFP4MS8wLQYDVQQLHiYAQwBoAGkAbgBhACAAVAByAHUAcwB0ACAATgBlAHQAdwBvAHIAazF3MHUGA1UECx5uAFQAZQByAG0AcwAgAG8AZgAgAHUAcwBlACAAYQB0ACAAaAB0AHQAcABzADoALwAvAHcAdwB3AC4AaQB0AHIAdQBzAC4AYwBvAG0ALgBjAG4ALwBjAHQAbgByAHAAYQAgACgAYwApADIAMAAwADgxXzBdBgNVBAseVgBDAGwAYQBzAHMAIAAyACAARQBuAHQAZQByAHAAcgBpAHMAZQAgAEkAbgBkAGkAdgBpAGQAdQBhAGwAIABTAHUAYgBzAGMAcgBpAGIAZQByACAAQwBBMRkwFwYDVQQDHhAAUwBDAEUARwBCACAAQwBBMB4XDTE2MDcwNDAwMDAwMFoXDTIwMDcwMjIzNTk1OVowgf0xPDA6BgNVBAoMM+Wbm+W3neecgeaVsOWtl+ivgeS5puiupOivgeeuoeeQhuS4reW/g+aciemZkOWFrOWPuDERMA8GA1UECwwIU0NFR0IgQ0ExIzAhBgkqhkiG9w0BCQEWFHNlcnZpY2VAc2ljY2EuY29tLmNuMRswGQYDVQQLDBJJRDM6T3JnYW5pemF0aW9uYWwxDzANBgNVBAsMBk5PLjM6MzEXMBUGA1UECwwOTk8uMTo3NTU5NjM3NDUxEjAQBgNVBAQMCTc1NTk2Mzc0NTEqMCgGA1UEAwwh5oiQ6YO95biC5Lq656S+5pWw5o2u5byA5pS+5bmz5Y+wMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDeQA2Ajwap08kYvEvyLRMjmv+QEcFAVZPHZSrCggCxadJrxOItI1z6POMFpFpoFoIonjgyk9lfsgRUWdx+1UHYkD4NRQAOva9gJTk0uG0IZJhBEEjQCOj8CYmIcEGgEnzvk5khiE2qNSRCL/FnMvlz0DPRfMNhqdvAmoUzyhMCHwIDAQABo4GMMIGJMAkGA1UdEwQCMAAwCwYDVR0PBAQDAgWgMG8GA1UdHwRoMGYwZKBioGCGXmh0dHA6Ly9pY2EtcHVibGljLml0cnVzLmNvbS5jbi9jZ2ktYmluL2l0cnVzY3JsLmRvP0NBPUJCNDM5RTJGOTFBOTY2NzU5OUIxRUQzNDk0NkIwNDgyNEQzNjFFMDMwDQYJKoZIhvcNAQEFBQADgYEACnCs8xevLdF+dq2sW6laN2q/d0wfBfCl/FaZv1M2LPuBp2tfNko5Yh+q6U+OuCE1dto19xkZiFO8Nx3UkiEYyFt03Wu3C4FTJOvs7XojDofv0AtgOf0fD2wv6idOhbRG9sELzEUKwgkwur7cNmlSrPl2Quti3NQDj2FvEmJvVXQ=";
	private ClientForAndroid client;
	private Context appContext;
	private String userId;
	private static CertManager instance;

	private CertManager(Context context) {
		appContext = context;
		client = ClientForAndroid.getInstance(context);
	}

	/**
	 * Created on the first call; the context from that call is kept for every later caller.
	 */
	public static CertManager getInstance(Context context) {
		if (instance == null)
			instance = new CertManager(context);
		return instance;

	}

	public int verifySignature(String testData, String signData) {
		int valiteSignData = client.verifyMessage(testData, signData, "0",
				"MD5", 2);
		Log2.verbose("validteSignData:" + valiteSignData + ","
				+ getLastError());
		return valiteSignData;

	}

	/**
	 * mkdir creates a single level, which works because getRootDir creates the parent directory
	 * first.
	 */
	private String getUserDir(Context context, String userId) {
		String dir = getRootDir(context) + "/" + userId;
		File file = new File(dir);
		if (!file.exists())
			file.mkdir();
		return file.toString();
	}

	private String getRootDir(Context context) {
		String dir = context.getFilesDir().getAbsolutePath() + "/"
				+ CERT_DIR_NAME;
		File file = new File(dir);
		if (!file.exists())
			file.mkdir();
		return file.toString();
	}

	public String genCsr(String name, String email, String department,
			String unit) {

		String genCSR = client.genCSR(name, email, department, unit,
				2048, "RSA");
		// An empty or null result is logged and still returned, so callers must check it.
		if (TextUtils.isEmpty(genCSR)) {
			Log2.verbose("genCSR error" + client.getLastErrInfo());

		}
		Log2.verbose(genCSR);
		return genCSR;

	}

	public boolean hasAnyCert() {
		// True only with at least two entries; a store holding a single certificate counts as
		// having none.
		return listCerts().length > 1;
	}

	public boolean initUser(String userId) {
		boolean success=true;
		// Reopening the account that is already open returns true without touching the client.
		// userId is cleared first, so a failed switch leaves no account selected.
		if ( !userId.equals(this.userId)) {
			this.userId = null;
			if (client == null) {
				Log2.verbose("ClientForAndroid init failed!");

			}

			int setLicense = client.setLicense(AppInfo.getCaLicense(appContext));
			if (setLicense!=0) {
				Log2.verbose("setLicense error" + getLastError());

			}
			// If the user's directory cannot be selected, PIN handling is skipped and false is
			// returned.
			if (client.setSystemDBDir(getUserDir(appContext, userId))!= 0) {
				Log2.verbose("setSystemDBDir error:"+client.getLastErrInfo());

				success=false;

			}else{

			// When the PIN check returns 3, the admin and user PINs are set and checked again; any
			// failure there returns false at once, with userId still null.
			if (client.verifyUserPIN("admin") == 3) {
				if (client.setAdminPIN("", "admin") != 0) {
					Log2.verbose("setAdminPIN error");
					return false;

				}
				if (client.initUserPIN("admin", "admin") != 0) {
					Log2.verbose("initUserPIN error");
					return false;

				}
				if (client.verifyUserPIN("admin") != 0) {
					Log2.verbose("verifyUserPIN error");
					return false;
				}
			}
			// This final PIN check decides success, and only then is the account cached in userId.
			if (client.verifyUserPIN("admin") != 0) {
				Log2.verbose("verifyUserPIN error");
				success=false;

			}
			
			}
			if (success)
				this.userId = userId;
		}
		return success;

	}

	public String signData(String text) {

		return client.signMessage(text, "1", "SHA1", 2);

	}

	/**
	 * Lists the names of the account directories under the root, which are the hashOf values of
	 * the accounts.
	 */
	public ArrayList listUserDirs(Context context) {
		String rootDir = getRootDir(context);
		ArrayList list = new ArrayList();
		File rootFile = new File(rootDir);

		if (rootFile.exists()) {
			File subFiles[] = rootFile.listFiles();
			for (int i = 0; i < subFiles.length; i++) {
				if (subFiles[i].isDirectory()) {
					list.add(subFiles[i].getName());
				}
			}

			return list;
		}
		return list;

	}

	public boolean isCertExpired() {
		int certExpireRemind = client.certExpireRemind("1");
		// A return of zero or below counts as expired.
		return certExpireRemind <= 0;
	}

	public String encryptMessage(String text) {
		return client.encryptMessageWithP7EnvelopedData(text, "0");

	}

	public boolean deleteCert() {
		return client.deleteCertBySerialNumber("1") == 0;

	}

	public String getLastError() {
		return client.getLastErrInfo();
	}
	public String decryptWithSecondKey(String data) {
		return client.decryptMessageWithP7EnvelopedData(data, "1");

	}
	public String decryptWithFirstKey(String data) {
		return client.decryptMessageWithP7EnvelopedData(data, "0");

	}

	public boolean importCert() {
		String certNickName = "cdsiyh";
		int importCertWithNickname = client.importCertWithNickname(rootCertData,
				certNickName);
		listCerts();
		return importCertWithNickname == 0;

	}


	public boolean isCertInstalled() {
		String[] listCerts = listCerts();

		// Only the certificate at index "0" is compared against cdsiyh; an empty store returns
		// false.
		if (listCerts.length > 0) {
			String certNickName = client.getCertNickName("0");
			if (certNickName.equals("cdsiyh")) {
				return true;
			} else
				return false;
		} else
			return false;

	}
	
	public boolean importCertBuf(String buf) {
		if (client.importCert(buf) != 0) {
			Log2.verbose("importCert certSignBuf error"+client.getLastErrInfo());
			return false;
		}
		listCerts();
		return true;
	}
	/**
	 * Returns String.hashCode in decimal, e.g. "a" gives "97"; the result names the account's
	 * store directory.
	 */
	public String hashOf(String msg) {
		return String.valueOf(msg.hashCode())
		;
	}
	public String[] listCerts() {
		return client.filterCert("", "", "", 1, 0);
	}

	public boolean isSignCertExpired() {

		// Same check as isCertExpired, but on certificate "0" instead of "1".
		int certExpireRemind = client.certExpireRemind("0");
		return certExpireRemind <= 0;

	}
}
