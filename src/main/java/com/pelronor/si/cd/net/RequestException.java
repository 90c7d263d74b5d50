package com.pelronor.si.cd.net;

/**
 * A request failed: the server answered other than 200, or the exchange broke.
 */
public class RequestException extends Exception {
    /**
     * The cause may be null, as it is in NoNetworkException.
     */
    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
