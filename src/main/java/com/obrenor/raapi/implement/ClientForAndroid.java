/*
 * Exposes certificate, signing, encryption, key and PIN operations to Android code through one
 * shared instance. Most public methods forward straight to a matching private native method, bound
 * by the library loaded in the static initializer. The calls that take a device id pass it an
 * empty string, and setLicense also passes an app name derived from the stored Context. Two
 * envelope schemes are partly built in Java: a PKCS#7 enveloped-data path on Bouncy Castle that
 * fetches the certificate through getCertBuf, and an "&"-joined scheme that wraps a symmetric key
 * with the native encrypt call. getInstance must run before any other method, and destory clears
 * the shared instance so the next getInstance builds a new one.
 */
package com.obrenor.raapi.implement;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.kobjects.base64.Base64;

public class ClientForAndroid extends ClientForiKey {
    /**
     * Shared instance, created lazily by getInstance and cleared by destory.
     */
    private static ClientForAndroid instance = null;

    /**
     * Context from the first getInstance call that creates the instance; setLicense uses it to
     * resolve the app name.
     */
    private Context activity = null;

    static {
        // Runs once when the class loads, so the native methods below are bound before any
        // instance exists; an Exception here is only printed and loading continues.
        try {
            System.loadLibrary("O_All");
        } catch (Exception ex) {
                System.out.println(ex.getMessage());
        }
    }

    private ClientForAndroid(Context activity){
        this.activity = activity;
    }

    /**
     * Not synchronized; once an instance exists the context argument is ignored, so later callers
     * keep the first Context.
     */
    public static ClientForAndroid getInstance(Context activity){
        if (instance == null){
            instance = new ClientForAndroid(activity);
        }
        return instance;
    }

    public int setLicense(String strLicense)
    {
        // The native licence call receives the app name resolved from the stored Context together
        // with the licence string.
        int ret = CsetLicense(Helper.getAppName(activity), strLicense);
        return ret;
    }

    public int setSystemDBDir(String str_appPath)
    {
        return CsetSystemDBDir(str_appPath);
    }

    public String getSystemDBDir()
    {
        return CgetSystemDBDir();
    }

    public String getLastErrInfo()
    {
        return CgetLastErrInfo();
    }

    public String[] filterCert
            ( String str_issuer_theme
                    , String str_cert_serial_number
                    , String str_cert_theme
                    , int i_cert_status
                    , int i_cert_update_remain_days
            )
    {
        return CfilterCert
                ( str_issuer_theme
                        , str_cert_serial_number
                        , str_cert_theme
                        , i_cert_status
                        , i_cert_update_remain_days
                );
    }

    public int certExpireRemind(String str_cert_id)
    {
        return CcertExpireRemind(str_cert_id);
    }

    public String getCertNickName(String str_cert_id)
    {
        return CgetCertNickName(str_cert_id);
    }

    public String getCertSubject(String str_cert_id)
    {
        return CgetCertSubject(str_cert_id);
    }
    public String getCertSerialNumber(String str_cert_id)
    {
        return CgetCertSerialNumber(str_cert_id);
    }
    public CertInfo getCertAttribute(String str_cert_id)
    {
        return CgetCertAttribute(str_cert_id);
    }
    public String getCertBuf(String str_cert_id)
    {
        return CgetCertBuf(str_cert_id);
    }

    public String signMessage
            (String str_sign_in, String str_cert_id, String str_sign_alg, int i_sign_form)
    {
        return CsignMessage(str_sign_in, str_cert_id, str_sign_alg, i_sign_form);
    }

    public String signMessageBYTEWithLength
            (byte[] str_sign_in, int i_sign_in_len, String str_cert_id, String str_hash_alg, int i_sign_form)
    {
        return CsignMessageBYTEWithLength(str_sign_in, i_sign_in_len, str_cert_id, str_hash_alg, i_sign_form);
    }

    public String signMessageBYTE
            (byte[] str_sign_in, String str_cert_id, String str_hash_alg, int i_sign_form)
    {
        return CsignMessageBYTE(str_sign_in, str_cert_id, str_hash_alg, i_sign_form);
    }

    public int verifyMessage
            (String str_sign_in, String str_sign_out, String str_cert_id, String str_hash_alg, int i_sign_form)
    {
        return CverifyMessage(str_sign_in, str_sign_out, str_cert_id, str_hash_alg, i_sign_form);
    }

    public String encryptMessage(String str_msg_in, String str_cert_id)
    {
        // The algorithm is fixed to "RSA"; decryptMessage passes the same name, so both need the
        // same certificate id.
        return CencryptMessage(str_msg_in, "RSA", str_cert_id);
    }

    public String decryptMessage(String str_msg_in, String str_cert_id)
    {
        return CdecryptMessage(str_msg_in, "RSA", str_cert_id);
    }

    public String encryptMessageWithP7EnvelopedData(String str_msg_in
            , String str_cert_id)
    {

        // Fetches the certificate as Base64 text from the native store; null or empty text returns
        // null before any cryptographic work.
        String certBuf = getCertBuf(str_cert_id);

        if(TextUtils.isEmpty(certBuf)){
            return null;
        }

        // Content is encrypted with AES-128 in CBC mode, and decryptMessageWithP7EnvelopedData
        // depends on this by reading the IV from the algorithm parameters and decrypting with
        // aesDecodeCBC.
        String algorithm = CMSEnvelopedDataGenerator.AES128_CBC;
        String EncedContent = null;
        try{
            // The message is encoded as GBK, and the decrypt side decodes with GBK, so the charset
            // must change on both sides together.
            byte[] PlainData = str_msg_in.getBytes("GBK");
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            X509Certificate cert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(Base64.decode(certBuf)));
            CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
            // Only this one certificate is added as a recipient, and the decrypt side relies on
            // that when it reads just the first recipient info.
            gen.addKeyTransRecipient(cert);
            // "BC" selects the Bouncy Castle provider, which must be registered for generate to
            // succeed; any failure is caught below and the method returns null.
            CMSEnvelopedData envData = gen.generate(new CMSProcessableByteArray(PlainData), algorithm, "BC");
            // The DER-encoded ContentInfo, Base64-encoded, is the exact form that
            // decryptMessageWithP7EnvelopedData parses.
            byte[] pkcs7envelopedData = envData.getContentInfo().getEncoded("DER");
            EncedContent = new String(Base64.encode(pkcs7envelopedData));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return EncedContent;
    }

    public String decryptMessageWithP7EnvelopedData(String str_msg_in
            , String str_cert_id)
    {
        // Input must be Base64 of a DER ContentInfo, as produced by
        // encryptMessageWithP7EnvelopedData.
        byte[] pkcs7envelopedData = Base64.decode(str_msg_in);

        CMSEnvelopedData ced = null;
        try{
            // Only this parse is guarded; if it fails the method returns null, but a structure
            // that fails the casts and lookups below throws instead.
            ced = new CMSEnvelopedData(pkcs7envelopedData);
        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }

        // Take the encrypted content key from the first recipient info
        DERSequence asd = (DERSequence) ((DERSet) ((DERSequence) ced
                .getContentInfo().getContent().getDERObject()
                .toASN1Object()).getObjectAt(1)).getObjectAt(0).getDERObject();
        // Element 1 of the EnvelopedData sequence is the recipientInfos set, and index 0 takes the
        // first recipient, which must be key-transport or the casts fail.
        KeyTransRecipientInfo rinfo = new KeyTransRecipientInfo(asd);
        byte[] encKey = rinfo.getEncryptedKey().getOctets();
        String b64encKey = new String(Base64.encode(encKey));

        // The private key stays in native code: the encrypted content key goes in as Base64 and
        // the unwrapped key comes back as Base64.
        byte[] key = Base64.decode(CdecryptMessageWithP7EnvelopedData(b64encKey, str_cert_id));
        byte[] encMsg=EnvelopedData.getInstance(ced.getContentInfo().getContent()).getEncryptedContentInfo().getEncryptedContent().getOctets();
        // For the CBC algorithm used on encrypt, the algorithm parameters hold the IV as an octet
        // string; getInstance throws if they hold anything else.
        byte[] iv= ASN1OctetString.getInstance((EnvelopedData.getInstance(ced.getContentInfo().getContent()).getEncryptedContentInfo().getContentEncryptionAlgorithm().getParameters())).getOctets();
        EnvelopedData.getInstance(ced.getContentInfo().getContent()).getEncryptedContentInfo().getContentEncryptionAlgorithm().getObjectId();
        String msg = null;
        try{
        // A decryption or charset failure is printed and the method returns null.
        byte[] decMsg=Des3Util.aesDecodeCBC(key,iv,encMsg);
         msg = new String(decMsg, "GBK");
        }catch(Exception e){
            e.printStackTrace();
        }
        return msg;
    }

    @Override
    public String encryptMessageWithTWEnvelopedData(String str_msg_in, String str_cert_id) {
        // Builds "wrappedKey&ciphertext": a fresh key string is wrapped for the certificate by
        // CencryptMessage with an empty algorithm name, and the message is encrypted with that
        // key; a null or empty result from any step returns null.
        String s = null;
        String strKey = Des3Util.getStrKey();
        if(!TextUtils.isEmpty(strKey)){
            Key key = Des3Util.getKey(strKey);
            if(key != null){
                String enKey = CencryptMessage(strKey , "", str_cert_id);
                if(!TextUtils.isEmpty(enKey)){
                    String edData = Des3Util.symmetricEncry(key , str_msg_in);
                    if(edData != null){
                        // For example, a wrapped key "K" and ciphertext "C" give "K&C"; the
                        // decrypt side splits on "&", so neither part may contain "&".
                        s = enKey + "&" + edData;
                    }
                }
            }
        }
        return s;
    }

    @Override
    public String decryptMessageWithTWEnvelopedData(String str_msg_in, String str_cert_id) {
        String s = null;
        // Only exactly two parts are accepted; input with no "&" or more than one returns null,
        // and "K&" also returns null because split drops trailing empty strings.
        String[] strs = str_msg_in.split("&");
        if (strs != null && strs.length == 2) {
            String enkey = strs[0];
            String edData = strs[1];
            // Unwraps with the same empty algorithm name that the encrypt side used.
            String strKey = CdecryptMessage(enkey , "", str_cert_id);
            if(!TextUtils.isEmpty(strKey)){
                Key key = Des3Util.getKey(strKey);
                if(key != null){
                    s = Des3Util.symmetricDecry(key, edData);
                }
            }
        }
        return s;
    }

    public String genCSR
            (String str_name, String str_email, String str_department, String str_unit, int i_prikey_len, String str_prikey_type)
    {

        // Removes CRLF pairs so the request comes back on one line; a null result from native code
        // throws NullPointerException here.
        return CgenCSR("", str_name, str_email, str_department, str_unit, i_prikey_len, str_prikey_type).replaceAll("\r\n", "");
    }
    public String genCSRWithCertID
            (String str_name, String str_email, String str_department, String str_unit, String str_cert_id)
    {
        // Unlike genCSR, line breaks in the result are left as they are.
        return CgenCSRWithCertID("", str_name, str_email, str_department, str_unit, str_cert_id);
    }


    public String enumKey()
    {
        return CenumKey();
    }
    public int enumKeyPair()
    {
        return CenumKeyPair();
    }
    public int importCert(String str_cert)
    {
        return CimportCert("", str_cert);
    }
    public int importCertWithNickname(String str_cert, String nickName)
    {
        return CimportCertWithNickname("", str_cert, nickName);
    }

    public int verifyUserPIN(String str_pwd)
    {
        // User type 1 is passed here, while setAdminPIN passes PIN type 0.
        return CverifyPIN("", str_pwd, 1);
    }

    public int changeUserPIN(String str_pwd_ori, String str_pwd_new)
    {
        return CchangePIN("", str_pwd_ori, str_pwd_new);
    }

    public int setAdminPIN(String str_pwd_ori, String str_pwd_new)
    {
        // Unlike the user PIN calls, no device id is passed.
        return CSetPIN(str_pwd_ori, str_pwd_new, 0);
    }

    public int initUserPIN(String str_pin_so, String str_pin_usr)
    {
        return CInitPIN(str_pin_so, str_pin_usr);
    }

    public int deleteCertBySerialNumber(String str_cert_serial_number)
    {
        return CdeleteCertBySerialNumber(str_cert_serial_number);
    }

    public int deleteCertByNickname(String str_cert_nickname)
    {
        return CdeleteCertByNickname(str_cert_nickname);
    }

    public int importDEPrivateKey(int keypair_id, String digital_envelope_asn1_b64
            ,int seckey_mech,String seckey_iv_b64,String enc_private_key_b64)
    {
        return CimportDEPrivateKey(keypair_id, digital_envelope_asn1_b64, seckey_mech, seckey_iv_b64, enc_private_key_b64);

    }

    public int fileCrypt(String path, int mode)
    {
        return CfileCrypt(path, mode);
    }

    public String isRemovableDevice()
    {
        return CisRemovableDevice("");
    }
    public int connect(String username, String password) {
        // Returns 0 without using its arguments.
        return 0;
    }
    /**
     * Clears only the shared reference; the next getInstance creates a new object with the Context
     * it is given.
     */
    public void destory() {instance = null;}

    // 初始化，更新
    private native int CsetLicense(String str_app_name, String str_license);
    // 系统管理
    private native int CsetSystemDBDir(String str_app_path);
    private native String CgetSystemDBDir();
    private native String CgetLastErrInfo();

    // 证书管理
    private native String[] CfilterCert
    ( String str_issuer_theme
            , String str_cert_serial_number
            , String str_cert_theme
            , int i_cert_status
            , int i_cert_update_remain_days
    );
    private native int CcertExpireRemind(String str_cert_id);
    private native String CgetCertNickName(String str_cert_id);
    private native String CgetCertSubject(String str_cert_id);
    private native String CgetCertSerialNumber(String str_cert_id);
    private native CertInfo CgetCertAttribute(String str_cert_id);
    private native String CgetCertBuf(String str_cert_id);

    // 签名及验证
    private native String CsignMessage
    (String str_sign_in, String str_cert_id, String str_sign_alg, int i_sign_form);
    private native String CsignMessageBYTEWithLength
    (byte[] str_sign_in, int i_sign_in_len, String str_cert_id, String str_hash_alg, int i_sign_form);
    private native String CsignMessageBYTE
            (byte[] str_sign_in, String str_cert_id, String str_hash_alg, int i_sign_form);
    private native int CverifyMessage
    (String str_sign_in, String str_sign_out, String str_cert_id, String str_hash_alg, int i_sign_form);

    // 加密与解密
    private native String CencryptMessage(String str_msg_in, String str_alg, String str_cert_id);
    /**
     * Called by decryptMessage with "RSA" and by decryptMessageWithTWEnvelopedData with an empty
     * algorithm name.
     */
    private native String CdecryptMessage(String str_msg_in, String str_alg, String str_cert_id);
    private native String CencryptMessageWithP7EnvelopedData(String str_msg_in, String str_cert_id);
    /**
     * Unwraps only the content-encryption key for decryptMessageWithP7EnvelopedData; Base64 text
     * in and Base64 text out.
     */
    private native String CdecryptMessageWithP7EnvelopedData(String str_msg_in, String str_cert_id);

    // 密钥管理
    private native String CgenCSR(String str_device_id
            , String str_name
            , String str_email, String str_department
            , String str_unit, int i_prikey_len, String str_prikey_type);
    private native String CgenCSRWithCertID(String str_device_id
            , String str_name, String str_email
            , String str_department, String str_unit, String str_cert_id);
    private native String CenumKey();
    private native int CenumKeyPair();
    private native int CimportCert(String str_device_id, String str_cert);
    private native int CimportCertWithNickname(String str_device_id, String str_cert, String nickName);

    // 设备管理
    private native int CverifyPIN(String str_device_id, String str_pwd, int i_user_type);
    private native int CchangePIN(String str_device_id, String str_pwd_ori, String str_pwd_new);
    private native int CSetPIN(String str_pwd_ori, String str_pwd_new, int i_pin_type);
    private native int CInitPIN(String str_pin_so, String str_pin_usr);
    private native int CdeleteCertBySerialNumber(String str_cert_serial_number);
    private native int CdeleteCertByNickname(String str_cert_nickname);
    private native int CimportDEPrivateKey(int keypair_id, String digital_envelope_asn1_b64
            ,int seckey_mech,String seckey_iv_b64,String enc_private_key_b64);
    private native int CfileCrypt(String path, int mode);
    private native String CisRemovableDevice(String str_device_id);

}
