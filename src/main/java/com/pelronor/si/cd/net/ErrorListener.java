package com.pelronor.si.cd.net;

/**
 * Receives a request's fault, on the main thread.
 */
public interface ErrorListener {
    /**
     * The error may be a NoNetworkException, raised when no network was connected.
     */
    void onErrorResponse(RequestException error);
}
