package org.ksoap2;

import java.io.IOException;

/**
 * Stand-in for ksoap2's fault (ksoap2 is not served): a SOAP Fault the server answered.
 */
public class SoapFault extends IOException {
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
