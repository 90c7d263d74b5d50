/*
 * Runs the CA client against RaServer as a caller would. The device token is set up with an admin
 * PIN and a user PIN, and a CSR is made on it. Enrolment returns a map whose entries feed the
 * imports of the signing certificate, the enveloped private key and the KMC certificate. The
 * certificate is then renewed and the original serial revoked. The certificate at index "2" then
 * carries both envelope round trips and a sign-and-verify.
 */
package com.obrenor.raapi.example;

import android.app.Application;

import com.obrenor.raapi.implement.CaManager;
import com.obrenor.raapi.implement.ClientForAndroid;
import com.obrenor.raapi.implement.UserInfo;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.RaServer;

/**
 * The CA client as a library caller uses it: a CaManager pointed at the RA stand-in enrols with
 * automatic approval, the certificate is imported, renewed and revoked; ClientForAndroid
 * envelopes a message both ways. Run: mvn -q test -Dtest=CaExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaExample {

    @Test
    public void run() throws Exception {
        // The server's address comes from ra.url(), so the test fixes no port itself.
        RaServer ra = new RaServer(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            ClientForAndroid device = ClientForAndroid.getInstance(app);
            // getLastErrInfo is read right after setLicense so the printout explains a refused
            // licence.
            System.out.println("setLicense: " + device.setLicense("none") + " (" + device.getLastErrInfo() + ")");
            device.setSystemDBDir(new File(app.getFilesDir(), "token").getPath());
            // Order matters here. The admin PIN is set first, the user PIN is initialised with
            // that admin PIN, and only then can the user PIN be verified.
            device.setAdminPIN("", "so-pin");
            device.initUserPIN("so-pin", "1234");
            System.out.println("verifyUserPIN: " + device.verifyUserPIN("1234"));

            CaManager ca = new CaManager(ra.url() + "ra", "account-hash", app);
            String csr = device.genCSR("张三", "zhangsan@example.com", "IT", "Example Org", 2048, "RSA");
            // The returned map carries every value the next steps read: ds, error, certSignBuf,
            // digitalEnvelope, seckeyMech, seckeyIv, encPrivateKey and certSignBufKmc.
            HashMap<String, String> enrolled = ca.enrollCert(csr, new UserInfo("张三", "zhangsan@example.com", "Example Org", "IT"),
                    "passCodeMode", "challenge-1", "1", 2);
            System.out.println("enrollCertAA ds=" + enrolled.get("ds") + " error=" + enrolled.get("error")
                    + " KMC entries=" + enrolled.keySet());
            System.out.println("importCert: " + device.importCert(enrolled.get("certSignBuf")));
            // The private key arrives encrypted. The digital envelope, the mechanism (parsed from
            // text to int) and the IV are passed with it so that the device can unwrap it.
            System.out.println("importDEPrivateKey: " + device.importDEPrivateKey(0, enrolled.get("digitalEnvelope"),
                    Integer.parseInt(enrolled.get("seckeyMech")), enrolled.get("seckeyIv"), enrolled.get("encPrivateKey")));
            System.out.println("import KMC certificate: " + device.importCert(enrolled.get("certSignBufKmc")));
            // The serial of the original certificate is kept here, because revokeCert below needs
            // it after the renewal.
            String serial = device.getCertSerialNumber("0");
            System.out.println("certificate 0: " + device.getCertSubject("0") + " serial " + serial
                    + ", " + device.certExpireRemind("0") + " days left");

            // The renewed certificate is imported like an enrolled one, and the steps below read
            // it at index "2".
            HashMap<String, String> renewed = ca.renewCert("0", "");
            device.importCert(renewed.get("certSignBuf"));
            System.out.println("renewed: error=" + renewed.get("error") + ", new serial " + device.getCertSerialNumber("2"));

            // The original serial is revoked with the user PIN. Renewing it afterwards is expected
            // to come back with an error entry rather than a certificate.
            System.out.println("revokeCert " + serial + ": '" + ca.revokeCert(serial, "1", "1234") + "'");
            System.out.println("renewing the revoked one: " + ca.renewCert("0", "").get("error"));

            String message = "hello, social security";
            String p7 = device.encryptMessageWithP7EnvelopedData(message, "2");
            System.out.println("P7 envelope back: " + device.decryptMessageWithP7EnvelopedData(p7, "2"));
            String tw = device.encryptMessageWithTWEnvelopedData(message, "2");
            System.out.println("TW envelope back: " + device.decryptMessageWithTWEnvelopedData(tw, "2"));
            String signed = device.signMessage(message, "2", "SHA1", 2);
            // verifyMessage returns 0 for a valid signature, as the == 0 check shows.
            System.out.println("signature verifies: " + (device.verifyMessage(message, signed, "2", "SHA1", 2) == 0));
        } finally {
            // The RA server is stopped in finally even when a step throws.
            ra.stop();
        }
    }
}
