package com.pelronor.si.cd.net;

/**
 * The server did not connect or answer in time.
 */
public class RequestTimeoutException extends RequestException {
    /**
     * Wraps the SocketTimeoutException thrown while connecting or reading.
     */
    public RequestTimeoutException(Throwable cause) {
        super("request timed out", cause);
    }
}
