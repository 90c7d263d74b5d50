package standin;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Stand-in for a certificate authority, shared by the RA and social-security stand-in servers:
 * a CA key pair made at start that signs real X.509 certificates with bcprov.
 */
public class StandInCa {
    private static final AtomicLong SERIALS = new AtomicLong(System.currentTimeMillis());
    private final KeyPair caKeys;
    private final X500Principal caName;

    public StandInCa(String name) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        caKeys = generator.generateKeyPair();
        caName = new X500Principal("CN=" + name);
    }

    public static KeyPair newKeyPair(int bits) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(bits);
        return generator.generateKeyPair();
    }

    /** Issues a certificate for a base64 PKCS#10 request whose signature checks out. */
    public X509Certificate issue(String csrBase64, int days) throws Exception {
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64.getMimeDecoder().decode(csrBase64));
        if (!csr.verify("BC")) {
            throw new IllegalArgumentException("the CSR's signature does not verify");
        }
        return issue(new X500Principal(csr.getCertificationRequestInfo().getSubject().getEncoded()), csr.getPublicKey("BC"), days);
    }

    public X509Certificate issue(X500Principal subject, PublicKey key, int days) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(BigInteger.valueOf(SERIALS.incrementAndGet()));
        generator.setIssuerDN(caName);
        generator.setSubjectDN(subject);
        generator.setNotBefore(new Date(System.currentTimeMillis() - 60_000));
        generator.setNotAfter(new Date(System.currentTimeMillis() + days * 86_400_000L));
        generator.setPublicKey(key);
        generator.setSignatureAlgorithm("SHA256WithRSAEncryption");
        return generator.generate(caKeys.getPrivate(), "BC");
    }

    public static String base64(X509Certificate cert) throws Exception {
        return Base64.getEncoder().encodeToString(cert.getEncoded());
    }
}
