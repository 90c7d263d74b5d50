/*
 * Robolectric tests of a certificate client against an RaServer. One part is a device key store
 * that makes CSRs, imports certificates and keys, signs, verifies and encrypts. The other is a
 * manager that enrols, picks up, renews and revokes certificates. Each test starts a new server
 * and points the store at a new directory, so no keys or certificates carry over between tests.
 */
package com.obrenor.raapi.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapFault;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.RaServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaClientTest {
    private RaServer ra;
    private ClientForAndroid device;
    private CaManager ca;
    private final UserInfo user = new UserInfo("user", "user@example.com", "Org", "Unit");

    @Before
    public void setUp() throws Exception {
        ra = new RaServer(0);
        Application app = RuntimeEnvironment.getApplication();
        device = ClientForAndroid.getInstance(app);
        // setSystemDBDir answers 0 on success; System.nanoTime makes the directory name unique per
        // test.
        assertEquals(0, device.setSystemDBDir(new File(app.getFilesDir(), "t" + System.nanoTime()).getPath()));
        ca = new CaManager(ra.url() + "ra", "hash", app);
    }

    @After
    public void tearDown() {
        ra.stop();
    }

    /**
     * Unit comes before organisation here, the reverse of the UserInfo constructor.
     */
    private String csr() {
        return device.genCSR("user", "user@example.com", "Unit", "Org", 1024, "RSA");
    }

    /**
     * Decodes the base64 text and parses it as X.509, so an answer that is not a certificate fails
     * the test.
     */
    private static X509Certificate cert(String base64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(org.kobjects.base64.Base64.decode(base64)));
    }

    @Test
    public void manualEnrolmentWaitsUntilPickupHandsOutTheCertificate() throws Exception {
        // In operator mode, enrolment returns at once with an empty certificate, which pickupCert
        // then hands out.
        HashMap<String, String> pending = ca.enrollCert(csr(), user, "operator", "challenge", "0", 1);
        assertEquals("", pending.get("certSignBuf"));
        String certBuf = ca.pickupCert("challenge", "pin");
        assertEquals(0, device.importCert(certBuf));
        assertTrue(cert(certBuf).getSubjectX500Principal().getName().contains("CN=user"));
        assertEquals("Signing works only with the key the CSR was made from",
                0, device.verifyMessage("x", device.signMessage("x", "0", "SHA1", 2), "0", "SHA1", 2));
        // A challenge can be picked up only once; the second try comes back as a SOAP fault.
        assertThrows(SoapFault.class, () -> ca.pickupCert("challenge", "pin"));
    }

    @Test
    public void automaticEnrolmentReturnsCertificatesAndTurnsFailuresIntoAnErrorEntry() throws Exception {
        // A request for one certificate answers ds "1", an error key present with a null value, no
        // encrypted private key and a parseable signing certificate.
        HashMap<String, String> ds1 = ca.enrollCert(csr(), user, "passCodeMode", "c1", "0", 1);
        assertEquals("1", ds1.get("ds"));
        assertTrue(ds1.containsKey("error"));
        assertNull(ds1.get("error"));
        assertNull(ds1.get("encPrivateKey"));
        assertNotNull(cert(ds1.get("certSignBuf")));

        // Two certificates come with the encryption key wrapped in a digital envelope; importing
        // both lets store index "1" encrypt and decrypt.
        HashMap<String, String> ds2 = ca.enrollCert(csr(), user, "user", "c2", "1", 2);
        assertEquals("2", ds2.get("ds"));
        assertEquals(0, device.importCert(ds2.get("certSignBuf")));
        assertEquals(0, device.importDEPrivateKey(1, ds2.get("digitalEnvelope"), 1, ds2.get("seckeyIv"), ds2.get("encPrivateKey")));
        assertEquals(0, device.importCert(ds2.get("certSignBufKmc")));
        assertEquals("hi", device.decryptMessage(device.encryptMessage("hi", "1"), "1"));

        // An empty CSR does not throw; the server's complaint arrives as error text.
        HashMap<String, String> empty = ca.enrollCert("", user, "passCodeMode", "c5", "1", 1);
        assertTrue(empty.get("error"), empty.get("error").contains("<"));

        ra.stop();
        // With the server gone, automatic mode returns a map holding only an error, while operator
        // mode below throws IOException.
        HashMap<String, String> failed = ca.enrollCert(csr(), user, "passCodeMode", "c3", "1", 1);
        assertEquals(1, failed.size());
        assertNotNull(failed.get("error"));
        assertThrows(IOException.class, () -> ca.enrollCert(csr(), user, "operator", "c4", "0", 1));
    }

    @Test
    public void renewalIssuesANewSerialUntilTheOriginIsRevoked() throws Exception {
        // Renewing with nothing imported throws NullPointerException.
        assertThrows(NullPointerException.class, () -> ca.renewCert("0", ""));
        device.importCert(ca.enrollCert(csr(), user, "passCodeMode", "c0", "1", 1).get("certSignBuf"));
        device.importCert(ca.enrollCert(csr(), user, "passCodeMode", "c1", "1", 1).get("certSignBuf"));
        // Serial of the certificate at index "0"; after the two imports, the renewed certificate
        // below lands at index "2".
        String serial = device.getCertSerialNumber("0");

        HashMap<String, String> renewed = ca.renewCert("0", "");
        assertNull(renewed.get("error"));
        assertEquals(0, device.importCert(renewed.get("certSignBuf")));
        assertNotEquals(serial, device.getCertSerialNumber("2"));
        assertTrue(device.getCertSubject("2").startsWith("CN=user,"));

        // Revocation answers an empty string; afterwards renewal reports an error and a second
        // revocation is a SOAP fault.
        assertEquals("", ca.revokeCert(serial, "1", "pwd"));
        assertNotNull(ca.renewCert("0", "").get("error"));
        assertThrows(SoapFault.class, () -> ca.revokeCert(serial, "1", "pwd"));
    }

    @Test
    public void envelopesComeBackEqualAndRefuseBrokenInput() throws Exception {
        device.importCert(ca.enrollCert(csr(), user, "passCodeMode", "c", "1", 1).get("certSignBuf"));
        String message = "{\"jybh\":\"sdklogin\",\"aac001\":\"123\"}";
        assertEquals(message, device.decryptMessageWithP7EnvelopedData(device.encryptMessageWithP7EnvelopedData(message, "0"), "0"));
        String tw = device.encryptMessageWithTWEnvelopedData(message, "0");
        // The TW envelope is two '&'-separated parts, and text without the separator decrypts to
        // null.
        assertEquals(2, tw.split("&").length);
        assertEquals(message, device.decryptMessageWithTWEnvelopedData(tw, "0"));
        assertNull(device.decryptMessageWithTWEnvelopedData("no-separator", "0"));
        // An index with no certificate gives null instead of throwing.
        assertNull(device.encryptMessageWithP7EnvelopedData(message, "9"));
        // Checks that Chinese text survives the P7 round trip.
        String chinese = "医保结算单：李四海，金额 1280.50 元";
        assertEquals(chinese, device.decryptMessageWithP7EnvelopedData(device.encryptMessageWithP7EnvelopedData(chinese, "0"), "0"));

        String signed = device.signMessage(message, "0", "MD5", 1);
        assertEquals(0, device.verifyMessage(message, signed, "0", "MD5", 1));
        // A single trailing space makes verification fail.
        assertNotEquals(0, device.verifyMessage(message + " ", signed, "0", "MD5", 1));
    }

    @Test
    public void pinsStartUnsetAndLicenceIsRefused() {
        // Before any PIN is set, verifying the user PIN answers 3 and initialising it fails.
        assertEquals(3, device.verifyUserPIN("admin"));
        assertNotEquals(0, device.initUserPIN("admin", "admin"));
        // Setting the admin PIN from an empty old value succeeds, after which the user PIN can be
        // initialised and checked.
        assertEquals(0, device.setAdminPIN("", "admin"));
        assertEquals(0, device.initUserPIN("admin", "admin"));
        assertEquals(0, device.verifyUserPIN("admin"));
        assertNotEquals(0, device.verifyUserPIN("wrong"));
        assertNotEquals(0, device.setLicense("anything"));
    }
}
