package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

import java.util.Hashtable;

/**
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is not served): writes bodyOut as a
 * SOAP 1.1 request and reads the answer into bodyIn.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * The first property of the answer's body element (the "return" record), or the fault the
     * server sent.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    public String toXml() {
        SoapObject body = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
        xml.append("<n0:").append(body.getName()).append(" xmlns:n0=\"").append(escape(body.getNamespace())).append("\">");
        writeProperties(xml, body);
        xml.append("</n0:").append(body.getName()).append("></v:Body></v:Envelope>");
        return xml.toString();
    }

    private static void writeProperties(StringBuilder xml, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            PropertyInfo info = new PropertyInfo();
            object.getPropertyInfo(i, info);
            writeValue(xml, info.getName(), info.getValue());
        }
    }

    private static void writeValue(StringBuilder xml, String name, Object value) {
        if (value == null) {
            xml.append('<').append(name).append(" xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/>");
            return;
        }
        // No xsi:type attribute is written on the element, unlike ksoap2, which adds one unless
        // its implicitTypes flag is set.
        xml.append('<').append(name).append('>');
        if (value instanceof SoapObject) {
            writeProperties(xml, (SoapObject) value);
        } else if (value instanceof KvmSerializable) {
            KvmSerializable record = (KvmSerializable) value;
            for (int i = 0; i < record.getPropertyCount(); i++) {
                // A null record property is always skipped here, while ksoap2 writes it as a nil
                // element unless its skipNullProperties flag is set.
                if (record.getProperty(i) != null) {
                    PropertyInfo info = new PropertyInfo();
                    record.getPropertyInfo(i, new Hashtable(), info);
                    writeValue(xml, info.getName(), record.getProperty(i));
                }
            }
        } else {
            xml.append(escape(value.toString()));
        }
        xml.append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
