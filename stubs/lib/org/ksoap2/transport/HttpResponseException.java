package org.ksoap2.transport;

import java.io.IOException;

/**
 * Stand-in for ksoap2's HttpResponseException (ksoap2 is not served): an HTTP answer that was
 * neither 200 nor a SOAP fault.
 */
public class HttpResponseException extends IOException {
    private final int statusCode;

    public HttpResponseException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
