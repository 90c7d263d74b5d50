/*
 * Answers each POST by taking the SOAP Body's first element as the method and each of its child
 * elements as a named string argument; where a child holds a nested certSignBuf, as origin does,
 * that element's text is used instead. The json argument's certValidity, or 365 days when it is
 * missing or unreadable, sets the lifetime for enrollCertAA, renewCertAA and the KMC certificate,
 * while pickupCert passes a fixed 365. Every certificate handed out goes through keep, which
 * records it in issued under its lowercase hex serial, and renewCertAA and revokeCert check
 * against that record. An exception thrown once dispatch begins becomes a 500 SOAP Fault carrying
 * its message; otherwise the out entries are written in insertion order as child elements of
 * return, inside a method-named Response element in the request's namespace.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the RA SOAP server on 127.0.0.1: enrollCert keeps the request pending under its
 * challenge and pickupCert approves and hands out its certificate; enrollCertAA issues at once
 * (with kmcClientVersion also a KMC encryption key pair, enveloped to the request's key, and its
 * certificate); renewCertAA issues for the json's CERT_REQ_BUF when origin is a certificate it
 * issued and has not revoked and PKCSINFORMATION is origin's signature of "LOGONDATA:" + the CSR;
 * revokeCert revokes by serial number (hex).
 */
public class RaServer extends LocalServer {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private final StandInCa ca = new StandInCa("Stand-in RA CA");
    private final Map<String, String> pending = new ConcurrentHashMap<>();
    private final Map<String, X509Certificate> issued = new ConcurrentHashMap<>();
    private final Set<String> revoked = ConcurrentHashMap.newKeySet();

    public RaServer(int port) throws Exception {
        super(port);
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body(exchange).getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        Element call = child(child(root, "Body"), null);
        Map<String, String> in = new LinkedHashMap<>();
        for (Element e = child(call, null); e != null; e = next(e)) {
            Element origin = child(e, "certSignBuf");
            in.put(e.getLocalName(), origin != null ? origin.getTextContent() : e.getTextContent());
        }
        String method = call.getLocalName();
        Map<String, String> out = new LinkedHashMap<>();
        try {
            int days = validity(in.get("json"));
            switch (method) {
                case "enrollCert":
                    pending.put(in.get("certReqChallenge"), in.get("certReqBuf"));
                    out.put("status", "pending");
                    break;
                case "pickupCert": {
                    String csr = pending.remove(in.get("certReqChallenge"));
                    if (csr == null) throw new IllegalArgumentException("no request under that challenge");
                    out.put("certSignBuf", keep(ca.issue(csr, 365)));
                    break;
                }
                case "enrollCertAA": {
                    X509Certificate cert = ca.issue(in.get("certReqBuf"), days);
                    out.put("certSignBuf", keep(cert));
                    if (in.get("json").contains("kmcClientVersion")) kmc(cert, days, out);
                    break;
                }
                case "renewCertAA": {
                    X509Certificate origin = read(in.get("origin"));
                    String serial = origin.getSerialNumber().toString(16);
                    if (!origin.equals(issued.get(serial)) || revoked.contains(serial)) {
                        throw new IllegalArgumentException("origin is not a valid certificate of this RA");
                    }
                    JSONObject json = new JSONObject(in.get("json"));
                    String csr = json.getString("CERT_REQ_BUF");
                    CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(("LOGONDATA:" + csr).getBytes(StandardCharsets.UTF_8)),
                            Base64.getMimeDecoder().decode(json.getString("PKCSINFORMATION")));
                    for (Object signer : signed.getSignerInfos().getSigners()) {
                        if (!((SignerInformation) signer).verify(origin, "BC")) throw new IllegalArgumentException("renewal is not signed by origin");
                    }
                    out.put("certSignBuf", keep(ca.issue(csr, days)));
                    break;
                }
                case "revokeCert": {
                    String serial = in.get("serialNumber").toLowerCase();
                    if (!issued.containsKey(serial) || !revoked.add(serial)) {
                        throw new IllegalArgumentException("unknown or already revoked serial number");
                    }
                    out.put("serialNumber", serial);
                    break;
                }
                default:
                    throw new IllegalArgumentException("unknown method " + method);
            }
        } catch (Exception e) {
            reply(exchange, 500, "text/xml", "<s:Envelope xmlns:s=\"" + ENV + "\"><s:Body><s:Fault><faultcode>s:Server</faultcode><faultstring>"
                    + escape(String.valueOf(e.getMessage())) + "</faultstring></s:Fault></s:Body></s:Envelope>");
            return;
        }
        StringBuilder xml = new StringBuilder("<s:Envelope xmlns:s=\"" + ENV + "\"><s:Body><r:" + method + "Response xmlns:r=\""
                + call.getNamespaceURI() + "\"><return>");
        out.forEach((k, v) -> xml.append('<').append(k).append('>').append(v).append("</").append(k).append('>'));
        xml.append("</return></r:").append(method).append("Response></s:Body></s:Envelope>");
        reply(exchange, 200, "text/xml", xml.toString());
    }

    /** An encryption key pair and certificate; its private key AES-128-CBC encrypted, the AES key enveloped to the signing certificate. */
    private void kmc(X509Certificate signCert, int days, Map<String, String> out) throws Exception {
        KeyPair keys = StandInCa.newKeyPair(2048);
        out.put("certSignBufKmc", keep(ca.issue(signCert.getSubjectX500Principal(), keys.getPublic(), days)));
        byte[] aesKey = new byte[16], iv = new byte[16];
        new SecureRandom().nextBytes(aesKey);
        new SecureRandom().nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, signCert.getPublicKey());
        JSONObject rep = new JSONObject();
        rep.put("digitalEnvelope", b64(rsa.doFinal(aesKey)));
        rep.put("seckeyMech", "1");
        rep.put("seckeyIv", b64(iv));
        rep.put("encPrivateKey", b64(aes.doFinal(keys.getPrivate().getEncoded())));
        out.put("certKmcRep1", escape(rep.toString()));
    }

    private static int validity(String json) {
        try {
            return Integer.parseInt(new JSONObject(json).getString("certValidity"));
        } catch (Exception e) {
            return 365;
        }
    }

    private String keep(X509Certificate cert) throws Exception {
        issued.put(cert.getSerialNumber().toString(16), cert);
        return StandInCa.base64(cert);
    }

    private static X509Certificate read(String base64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
    }

    /** Text as it may stand inside an XML element. */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    private static Element child(Element parent, String localName) {
        if (parent == null) return null;
        Node node = parent.getFirstChild();
        while (node != null && !(node instanceof Element && (localName == null || localName.equals(node.getLocalName())))) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static Element next(Element element) {
        Node node = element.getNextSibling();
        while (node != null && !(node instanceof Element)) node = node.getNextSibling();
        return (Element) node;
    }
}
