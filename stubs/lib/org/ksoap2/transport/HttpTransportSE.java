package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for ksoap2's HTTP transport (ksoap2 is not served): posts the envelope as a SOAP 1.1
 * request and reads the answer's body into envelope.bodyIn, as nested SoapObjects with String
 * leaves, or as a SoapFault.
 */
public class HttpTransportSE {
    private final String url;
    private static final int TIMEOUT_MILLIS = 20000;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = ((SoapSerializationEnvelope) envelope).toXml().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        byte[] answer = in == null ? new byte[0] : in.readAllBytes();
        connection.disconnect();
        if (status != 200 && status != 500) {
            throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status);
        }
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(answer)).getDocumentElement();
            body = firstChild(firstChild(root, "Body"), null);
        } catch (Exception e) {
            if (status == 500) throw new HttpResponseException("HTTP request failed, HTTP status: 500", 500);
            throw new XmlPullParserException("unreadable SOAP answer: " + e.getMessage());
        }
        if (body != null && "Fault".equals(body.getLocalName())) {
            // The fault keeps only faultcode and faultstring, where ksoap2's SoapFault also reads
            // faultactor and detail.
            envelope.bodyIn = new SoapFault(text(firstChild(body, "faultcode")), text(firstChild(body, "faultstring")));
        } else {
            envelope.bodyIn = body == null ? null : read(body);
        }
    }

    private static Object read(Element element) {
        Element child = firstChild(element, null);
        if (child == null) {
            // A leaf comes back as a plain String, where ksoap2 gives a SoapPrimitive whose
            // toString is the text, so a cast of a leaf to SoapPrimitive throws ClassCastException
            // here.
            return element.getTextContent();
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (; child != null; child = next(child)) {
            object.addProperty(child.getLocalName(), read(child));
        }
        return object;
    }

    private static Element firstChild(Element parent, String localName) {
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

    private static String text(Element element) {
        return element == null ? null : element.getTextContent();
    }
}
