/*
 * Reads an app key, a CA license and a server URL from the application's manifest meta-data. It
 * also computes an uppercase, colon-separated SHA-1 fingerprint of the first signing certificate.
 * getAppFingerprint joins the app key, package name and fingerprint with semicolons. The
 * fingerprint is computed once and kept in a static field. A failed package lookup or certificate
 * parse prints a stack trace and yields null.
 */
package com.pelronor.si.cd.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

/**
 * 获得APP的一些基本信息
 */
public class AppInfo {
    /**
     * appkey 在 meta-data 中的名称
     */
    private final static String APP_KEY_META_NAME = "CDSI_APPKEY";
    private final static String CA_LICENSE_META_NAME = "CDSI_CA_LICENSE";
    private final static String SERVER_URL_META_NAME = "CDSI_SERVER_URL";
    /**
     * Null until a fingerprint is computed; once set, getSignatureSha1 returns it without querying
     * the package manager again, while a failure leaves it null so the next call retries.
     */
    private static String cachedSignature;

    public static String getAppFingerprint(Context mContext) {
        String appKey = null;
        try {
            // Lookup failure is only logged, leaving appKey null, as does a missing meta-data bundle.
            Bundle metaData = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null)
                appKey = metaData.getString(APP_KEY_META_NAME);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String packageString = AppInfo.getPackageName(mContext);
        String sigSha1 = AppInfo.getSignatureSha1(mContext);
        // Concatenation turns a null part into the text "null", e.g. a missing key gives
        // "null;<package>;<fingerprint>".
        return appKey + ";" + packageString + ";" + sigSha1;
    }

    /**
     * Any failure while parsing the certificate or digesting it is printed and null is returned.
     */
    private static String computeCertSha1(byte[] signatureEncoded) {
        String sigSha1 = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            InputStream inputStream = new ByteArrayInputStream(signatureEncoded);
            X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(inputStream);


            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            // SHA-1 over the certificate's encoding gives 20 bytes, which toHexColons renders as
            // 59 characters: 40 hex digits and 19 colons.
            byte[] cert_sha1 = sha1.digest(cert.getEncoded());

            sigSha1 = toHexColons(cert_sha1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sigSha1;
    }

    /**
     * Same meta-data lookup as the app key, except that a missing meta-data bundle throws
     * NullPointerException here.
     */
    public static String getCaLicense(Context mContext) {
        String license = null;
        try {
            license = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(CA_LICENSE_META_NAME);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return license;
    }

    /**
     * The server base URL that request actions are appended to; same lookup as the app key.
     */
    public static String getServerUrl(Context mContext) {
        String url = null;
        try {
            Bundle metaData = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null)
                url = metaData.getString(SERVER_URL_META_NAME);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so -85 becomes "ffffffab" and is cut to its
     * last two digits "ab", while 5 gives "5" and is padded to "05". Each pair is uppercased, and
     * colons go only between pairs, so {5, -85} yields "05:AB" and an empty array yields "".
     */
    private static String toHexColons(byte[] seq) {
        StringBuilder builder = new StringBuilder(seq.length * 2);
        for (int i = 0; i < seq.length; i++) {
            String hex = Integer.toHexString(seq[i]);
            int len = hex.length();
            if (len == 1)
                hex = "0" + hex;
            if (len > 2)
                hex = hex.substring(len - 2, len);

            builder.append(hex.toUpperCase(Locale.getDefault()));

            if (i < seq.length - 1) {
                builder.append(':');
            }

        }

        return builder.toString();
    }

    public static String getPackageName(Context mContext) {
        return mContext.getPackageName();
    }

    public static String getSignatureSha1(Context mContext) {
        if (cachedSignature != null)
            return cachedSignature;

        String packageName = getPackageName(mContext);
        try {
            int flags = PackageManager.GET_SIGNATURES;

            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, flags);

            // Only the first signature is used; a missing or empty array throws, and the catch
            // below turns that into a null return.
            byte[] signature = packageInfo.signatures[0].toByteArray();
            cachedSignature = computeCertSha1(signature);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cachedSignature;
    }

}
