package com.pelronor.si.cd.net;

/**
 * Receives the text of a request's answer, on the main thread.
 */
public interface ResultListener {
    /**
     * HttpRequest passes the body as a String, so cast it to read it.
     */
    void onResult(Object result);
}
