package com.pelronor.si.cd.net;

/**
 * No network was connected when the request was to be sent.
 */
public class NoNetworkException extends RequestException {
    public NoNetworkException() {
        // There is no underlying cause, so getCause() returns null.
        super("no network connection", null);
    }
}
