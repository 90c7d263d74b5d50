/*
 * Abstract contract for a client that manages certificates, keys and PINs, grouped into licence,
 * system, certificate, signing, encryption, key and device operations. ClientForAndroid is the
 * concrete subclass, which forwards most calls to native code. Code holding this type reaches
 * those implementations without depending on Android or JNI.
 */
package com.obrenor.raapi.implement;

import org.bouncycastle.cms.CMSException;

/**
 * Every method is abstract; ClientForAndroid supplies the implementations.
 */
public abstract  class ClientForiKey {

    // 初始化，更新
    public abstract int setLicense(String strLicense);
    // 系统管理
    public abstract int setSystemDBDir(String str_appPath);
    public abstract String getSystemDBDir();
    public abstract String getLastErrInfo();

    // 证书管理
    public abstract String[] filterCert
    ( String str_issuer_theme
            , String str_cert_serial_number
            , String str_cert_theme
            , int i_cert_status
            , int i_cert_update_remain_days
    );
    public abstract int certExpireRemind(String str_cert_id);
    public abstract String getCertNickName(String str_cert_id);
    public abstract String getCertSubject(String str_cert_id);
    public abstract String getCertSerialNumber(String str_cert_id);
    public abstract CertInfo getCertAttribute(String str_cert_id);
    public abstract String getCertBuf(String str_cert_id);

    // 签名及验证
    public abstract String signMessage
    (String str_sign_in, String str_cert_id, String str_sign_alg, int i_sign_form);
    public abstract String signMessageBYTEWithLength
    (byte[] str_sign_in, int i_sign_in_len, String str_cert_id, String str_hash_alg, int i_sign_form);
    public abstract String signMessageBYTE
            (byte[] str_sign_in, String str_cert_id, String str_hash_alg, int i_sign_form);
    public abstract int verifyMessage
    (String str_sign_in, String str_sign_out, String str_cert_id, String str_hash_alg, int i_sign_form);

    // 加密与解密
    public abstract String encryptMessage(String str_msg_in, String str_cert_id);
    public abstract String decryptMessage(String str_msg_in, String str_cert_id);
    public abstract String encryptMessageWithP7EnvelopedData(String str_msg_in, String str_cert_id);
    /**
     * This is the only method that declares the checked CMSException, so callers using this type
     * must handle it even though the Android override declares none.
     */
    public abstract String decryptMessageWithP7EnvelopedData(String str_msg_in, String str_cert_id) throws CMSException;
    /**
     * Both TW methods must agree on the "wrappedKey&ciphertext" format; the decrypt side rejects
     * input that does not split into exactly two parts.
     */
    public abstract String encryptMessageWithTWEnvelopedData(String str_msg_in, String str_cert_id);
    public abstract String decryptMessageWithTWEnvelopedData(String str_msg_in, String str_cert_id);


    // 密钥管理
    public abstract String genCSR
            (String str_name, String str_email, String str_department, String str_unit, int i_prikey_len, String str_prikey_type);
    public abstract String genCSRWithCertID
            (String str_name, String str_email, String str_department, String str_unit, String str_cert_id);
    public abstract String enumKey();
    public abstract int enumKeyPair();
    public abstract int importCert(String str_cert);
    public abstract int importCertWithNickname(String str_cert, String nickName);

    // 设备管理
    public abstract int verifyUserPIN(String str_pwd);
    public abstract int changeUserPIN(String str_pwd_ori, String str_pwd_new);
    public abstract int setAdminPIN(String str_pwd_ori, String str_pwd_new);
    public abstract int initUserPIN(String str_pin_so, String str_pin_usr);
    public abstract int deleteCertBySerialNumber(String str_cert_serial_number);
    public abstract int deleteCertByNickname(String str_cert_nickname);
    public abstract int importDEPrivateKey(int keypair_id, String digital_envelope_asn1_b64
            ,int seckey_mech,String seckey_iv_b64,String enc_private_key_b64);
    public abstract int fileCrypt(String path, int mode);
    public abstract String isRemovableDevice();


    /**
     * The Android implementation returns 0 and ignores its arguments.
     */
    public abstract int connect(String username, String password);
    /**
     * In the Android implementation this clears the shared instance so that the next getInstance
     * creates a new one.
     */
    public abstract void destory ();
}
