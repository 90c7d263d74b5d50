package org.ksoap2;

/**
 * Stand-in for ksoap2's envelope (ksoap2 is not served): the body going out and the body that
 * came back. Only SOAP 1.1 is written.
 */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    public Object bodyOut;
    public Object bodyIn;
    public String encodingStyle;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
