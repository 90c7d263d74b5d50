/*
 * Collects form fields in insertion order and joins them into a UTF-8 URL-encoded body of
 * key=value pairs separated by '&'.
 */
package com.pelronor.si.cd.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a request, posted as application/x-www-form-urlencoded.
 */
public class RequestParams {
    /**
     * A repeated key replaces the value but keeps the position of its first put.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public String toFormString() throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            // A null value gives "key=". URLEncoder turns a space into '+', so put("a b", "x&y")
            // becomes "a+b=x%26y".
            form.append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return form.toString();
    }
}
