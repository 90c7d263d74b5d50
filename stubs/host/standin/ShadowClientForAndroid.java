package standin;

import com.obrenor.raapi.implement.CertInfo;
import com.obrenor.raapi.implement.ClientForAndroid;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library O_All behind ClientForAndroid: a soft token kept in
 * token.properties of the folder that setSystemDBDir names. It holds the SO and user PINs, RSA
 * key pairs and X.509 certificates; cert ids are positions in import order. filterCert applies
 * the issuer, serial and subject filters (substrings) but not the status and remaining-days ones.
 * signMessage/verifyMessage are PKCS#7 signed data (form 1 attached, 2 detached); SM3 is not in
 * the JDK or bcprov 1.45, so SM3 signs with SHA-256. The licence check always refuses.
 */
@Implements(ClientForAndroid.class)
public class ShadowClientForAndroid {
    private File dir;
    private Properties token = new Properties();
    private String lastError = "";

    @Implementation
    protected int CsetLicense(String appName, String license) {
        return fail("licence refused: no licence is valid for this stand-in");
    }

    @Implementation
    protected int CsetSystemDBDir(String path) {
        File folder = new File(path);
        if (!folder.isDirectory() && !folder.mkdirs()) return fail("no such folder: " + path);
        dir = folder;
        token = new Properties();
        File file = new File(dir, "token.properties");
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                token.load(in);
            } catch (Exception e) {
                return fail(e.toString());
            }
        }
        return 0;
    }

    @Implementation
    protected String CgetSystemDBDir() {
        return dir == null ? "" : dir.getPath();
    }

    @Implementation
    protected String CgetLastErrInfo() {
        return lastError;
    }

    @Implementation
    protected String[] CfilterCert(String issuer, String serial, String subject, int status, int remainDays) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < count("cert"); i++) {
            X509Certificate cert = cert(String.valueOf(i));
            if (cert.getIssuerX500Principal().getName().contains(issuer) && cert.getSerialNumber().toString(16).contains(serial)
                    && cert.getSubjectX500Principal().getName().contains(subject)) {
                ids.add(String.valueOf(i));
            }
        }
        return ids.toArray(new String[0]);
    }

    @Implementation
    protected int CcertExpireRemind(String id) {
        X509Certificate cert = cert(id);
        return cert == null ? fail("no certificate " + id) : (int) Math.floorDiv(cert.getNotAfter().getTime() - System.currentTimeMillis(), 86_400_000L);
    }

    @Implementation
    protected String CgetCertNickName(String id) {
        return token.getProperty("cert." + id + ".nick", "");
    }

    @Implementation
    protected String CgetCertSubject(String id) {
        X509Certificate cert = cert(id);
        return cert == null ? null : cert.getSubjectX500Principal().getName();
    }

    @Implementation
    protected String CgetCertSerialNumber(String id) {
        X509Certificate cert = cert(id);
        return cert == null ? null : cert.getSerialNumber().toString(16);
    }

    @Implementation
    protected CertInfo CgetCertAttribute(String id) {
        X509Certificate cert = cert(id);
        if (cert == null) return null;
        CertInfo info = new CertInfo();
        info.subject = cert.getSubjectX500Principal().getName();
        info.issuer = cert.getIssuerX500Principal().getName();
        info.serialNumber = cert.getSerialNumber().toString(16);
        info.notBefore = cert.getNotBefore().getTime();
        info.notAfter = cert.getNotAfter().getTime();
        return info;
    }

    @Implementation
    protected String CgetCertBuf(String id) {
        return token.getProperty("cert." + id);
    }

    @Implementation
    protected String CsignMessage(String in, String id, String alg, int form) {
        return CsignMessageBYTE(in.getBytes(StandardCharsets.UTF_8), id, alg, form);
    }

    @Implementation
    protected String CsignMessageBYTEWithLength(byte[] in, int length, String id, String alg, int form) {
        return CsignMessageBYTE(java.util.Arrays.copyOf(in, length), id, alg, form);
    }

    @Implementation
    protected String CsignMessageBYTE(byte[] in, String id, String alg, int form) {
        try {
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            X509Certificate cert = cert(id);
            generator.addSigner(privateKey(id), cert, digest(alg));
            generator.addCertificatesAndCRLs(CertStore.getInstance("Collection",
                    new CollectionCertStoreParameters(Collections.singletonList(cert)), "BC"));
            return b64(generator.generate(new CMSProcessableByteArray(in), form == 1, "BC").getEncoded());
        } catch (Exception e) {
            fail("sign failed: " + e);
            return null;
        }
    }

    @Implementation
    protected int CverifyMessage(String in, String signed, String id, String alg, int form) {
        try {
            byte[] data = Base64.getMimeDecoder().decode(signed);
            CMSSignedData cms = form == 1 ? new CMSSignedData(data)
                    : new CMSSignedData(new CMSProcessableByteArray(in.getBytes(StandardCharsets.UTF_8)), data);
            if (form == 1 && !in.equals(new String((byte[]) cms.getSignedContent().getContent(), StandardCharsets.UTF_8))) {
                return fail("signed content differs");
            }
            for (Object signer : cms.getSignerInfos().getSigners()) {
                if (!((SignerInformation) signer).verify(cert(id), "BC")) return fail("signature does not verify");
            }
            return 0;
        } catch (Exception e) {
            return fail("verify failed: " + e);
        }
    }

    @Implementation
    protected String CencryptMessage(String in, String alg, String id) {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, cert(id).getPublicKey());
            return b64(rsa.doFinal(in.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            fail("encrypt failed: " + e);
            return null;
        }
    }

    @Implementation
    protected String CdecryptMessage(String in, String alg, String id) {
        byte[] plain = rsaDecrypt(in, id);
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }

    /** Decrypts a content key that was encrypted to the certificate; answers it in base64. */
    @Implementation
    protected String CdecryptMessageWithP7EnvelopedData(String in, String id) {
        byte[] key = rsaDecrypt(in, id);
        return key == null ? null : b64(key);
    }

    @Implementation
    protected String CgenCSR(String device, String name, String email, String department, String unit, int bits, String type) {
        try {
            return csr(StandInCa.newKeyPair(bits), name, email, department, unit);
        } catch (Exception e) {
            fail("genCSR failed: " + e);
            return null;
        }
    }

    @Implementation
    protected String CgenCSRWithCertID(String device, String name, String email, String department, String unit, String id) {
        try {
            return csr(StandInCa.newKeyPair(((RSAPublicKey) cert(id).getPublicKey()).getModulus().bitLength()), name, email, department, unit);
        } catch (Exception e) {
            fail("genCSRWithCertID failed: " + e);
            return null;
        }
    }

    @Implementation
    protected String CenumKey() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < count("key"); i++) ids.append(i == 0 ? "" : ",").append(i);
        return ids.toString();
    }

    @Implementation
    protected int CenumKeyPair() {
        return count("key");
    }

    /** Binds the certificate to the key pair with its public key, or else to the newest unbound one. */
    @Implementation
    protected int CimportCert(String device, String cert) {
        return importCert(cert, null, true);
    }

    /** Binds the certificate only to a key pair with its public key. */
    @Implementation
    protected int CimportCertWithNickname(String device, String cert, String nickName) {
        return importCert(cert, nickName, false);
    }

    @Implementation
    protected int CverifyPIN(String device, String pin, int userType) {
        String kept = token.getProperty(userType == 0 ? "so.pin" : "user.pin");
        if (kept == null) return 3;
        return kept.equals(pin) ? 0 : fail("wrong PIN");
    }

    @Implementation
    protected int CchangePIN(String device, String oldPin, String newPin) {
        if (CverifyPIN(device, oldPin, 1) != 0) return fail("wrong PIN");
        token.setProperty("user.pin", newPin);
        return save();
    }

    @Implementation
    protected int CSetPIN(String oldPin, String newPin, int pinType) {
        String name = pinType == 0 ? "so.pin" : "user.pin";
        if (!token.getProperty(name, "").equals(oldPin)) return fail("wrong PIN");
        token.setProperty(name, newPin);
        return save();
    }

    @Implementation
    protected int CInitPIN(String soPin, String userPin) {
        if (CverifyPIN("", soPin, 0) != 0) return fail("wrong SO PIN");
        token.setProperty("user.pin", userPin);
        return save();
    }

    @Implementation
    protected int CdeleteCertBySerialNumber(String serial) {
        for (int i = 0; i < count("cert"); i++) {
            if (cert(String.valueOf(i)).getSerialNumber().toString(16).equalsIgnoreCase(serial)) return deleteCert(i);
        }
        return fail("no certificate with serial number " + serial);
    }

    @Implementation
    protected int CdeleteCertByNickname(String nickName) {
        for (int i = 0; i < count("cert"); i++) {
            if (nickName.equals(CgetCertNickName(String.valueOf(i)))) return deleteCert(i);
        }
        return fail("no certificate named " + nickName);
    }

    /**
     * Opens a KMC reply: the AES key in the envelope is decrypted with key pair keypair_id, then the
     * encryption private key (mech 1: AES-128-CBC) is kept as a new key pair.
     */
    @Implementation
    protected int CimportDEPrivateKey(int keyPairId, String envelope, int mech, String iv, String encPrivateKey) {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keyFactory().generatePrivate(new PKCS8EncodedKeySpec(bytes("key." + keyPairId + ".private"))));
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rsa.doFinal(Base64.getMimeDecoder().decode(envelope)), "AES"),
                    new IvParameterSpec(Base64.getMimeDecoder().decode(iv)));
            PrivateKey key = keyFactory().generatePrivate(new PKCS8EncodedKeySpec(aes.doFinal(Base64.getMimeDecoder().decode(encPrivateKey))));
            java.security.interfaces.RSAPrivateCrtKey crt = (java.security.interfaces.RSAPrivateCrtKey) key;
            keep(new KeyPair(keyFactory().generatePublic(new java.security.spec.RSAPublicKeySpec(crt.getModulus(), crt.getPublicExponent())), key));
            return save();
        } catch (Exception e) {
            return fail("importDEPrivateKey failed: " + e);
        }
    }

    /** Mode 1 encrypts the file in place with an AES key made from the user PIN, mode 0 decrypts it. */
    @Implementation
    protected int CfileCrypt(String path, int mode) {
        try {
            byte[] key = java.util.Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(token.getProperty("user.pin", "").getBytes()), 16);
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            File file = new File(path);
            Files.write(file.toPath(), aes.doFinal(Files.readAllBytes(file.toPath())));
            return 0;
        } catch (Exception e) {
            return fail("fileCrypt failed: " + e);
        }
    }

    /** A soft token is never a removable device. */
    @Implementation
    protected String CisRemovableDevice(String device) {
        return "0";
    }

    private int importCert(String certBase64, String nickName, boolean bindNewest) {
        try {
            X509Certificate cert = parse(certBase64);
            int key = -1;
            for (int i = count("key") - 1; i >= 0; i--) {
                if (token.getProperty("key." + i + ".public").equals(b64(cert.getPublicKey().getEncoded()))) key = i;
            }
            for (int i = count("key") - 1; key < 0 && bindNewest && i >= 0; i--) {
                if (!isBound(i)) key = i;
            }
            int id = count("cert");
            token.setProperty("cert." + id, b64(cert.getEncoded()));
            token.setProperty("cert." + id + ".key", String.valueOf(key));
            if (nickName != null) token.setProperty("cert." + id + ".nick", nickName);
            token.setProperty("cert.count", String.valueOf(id + 1));
            return save();
        } catch (Exception e) {
            return fail("importCert failed: " + e);
        }
    }

    private boolean isBound(int key) {
        for (int i = 0; i < count("cert"); i++) {
            if (token.getProperty("cert." + i + ".key").equals(String.valueOf(key))) return true;
        }
        return false;
    }

    private int deleteCert(int id) {
        int n = count("cert");
        for (int i = id; i < n - 1; i++) {
            for (String suffix : new String[]{"", ".key", ".nick"}) {
                String next = token.getProperty("cert." + (i + 1) + suffix);
                if (next == null) token.remove("cert." + i + suffix);
                else token.setProperty("cert." + i + suffix, next);
            }
        }
        for (String suffix : new String[]{"", ".key", ".nick"}) token.remove("cert." + (n - 1) + suffix);
        token.setProperty("cert.count", String.valueOf(n - 1));
        return save();
    }

    private String csr(KeyPair keys, String name, String email, String department, String unit) throws Exception {
        StringBuilder subject = new StringBuilder();
        String[][] parts = {{"CN", name}, {"EMAILADDRESS", email}, {"OU", department}, {"O", unit}};
        for (String[] part : parts) {
            if (part[1] != null && !part[1].isEmpty()) {
                subject.append(subject.length() == 0 ? "" : ",").append(part[0]).append('=').append(part[1].replace(",", "\\,"));
            }
        }
        PKCS10CertificationRequest request = new PKCS10CertificationRequest("SHA256withRSA",
                new X500Principal(subject.toString(), Collections.singletonMap("EMAILADDRESS", "1.2.840.113549.1.9.1")),
                keys.getPublic(), new DERSet(), keys.getPrivate(), "BC");
        keep(keys);
        return save() == 0 ? b64(request.getEncoded()) : null;
    }

    private void keep(KeyPair keys) {
        int id = count("key");
        token.setProperty("key." + id + ".public", b64(keys.getPublic().getEncoded()));
        token.setProperty("key." + id + ".private", b64(keys.getPrivate().getEncoded()));
        token.setProperty("key.count", String.valueOf(id + 1));
    }

    private byte[] rsaDecrypt(String in, String id) {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey(id));
            return rsa.doFinal(Base64.getMimeDecoder().decode(in));
        } catch (Exception e) {
            fail("decrypt failed: " + e);
            return null;
        }
    }

    private PrivateKey privateKey(String certId) throws Exception {
        String key = token.getProperty("cert." + certId + ".key", "-1");
        if ("-1".equals(key)) throw new IllegalStateException("certificate " + certId + " has no private key here");
        return keyFactory().generatePrivate(new PKCS8EncodedKeySpec(bytes("key." + key + ".private")));
    }

    private X509Certificate cert(String id) {
        String buf = token.getProperty("cert." + id);
        try {
            return buf == null ? null : parse(buf);
        } catch (Exception e) {
            return null;
        }
    }

    private static X509Certificate parse(String base64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
    }

    private static String digest(String alg) {
        String name = alg == null ? "" : alg.toUpperCase();
        if (name.equals("MD5")) return CMSSignedDataGenerator.DIGEST_MD5;
        if (name.equals("SHA1")) return CMSSignedDataGenerator.DIGEST_SHA1;
        return CMSSignedDataGenerator.DIGEST_SHA256;
    }

    private static KeyFactory keyFactory() throws Exception {
        return KeyFactory.getInstance("RSA");
    }

    private byte[] bytes(String name) {
        return Base64.getDecoder().decode(token.getProperty(name));
    }

    private int count(String kind) {
        return Integer.parseInt(token.getProperty(kind + ".count", "0"));
    }

    private int save() {
        if (dir == null) return fail("setSystemDBDir first");
        try (FileOutputStream out = new FileOutputStream(new File(dir, "token.properties"))) {
            token.store(out, "soft token");
            return 0;
        } catch (Exception e) {
            return fail(e.toString());
        }
    }

    private int fail(String error) {
        lastError = error;
        return -1;
    }

    private static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
