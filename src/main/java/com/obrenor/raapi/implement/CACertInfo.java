/*
 * A SOAP record with a fixed property array that can be addressed by index. Only index 25, which
 * holds the certificate, has a real name; every other index gets a generated name.
 */
package com.obrenor.raapi.implement;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

/**
 * 证书记录，renewCert以origin发送；属性25为证书(base64)。其余属性未设置时不发送。
 */
public class CACertInfo implements KvmSerializable {
    public static final int CERT_SIGN_BUF = 25;
    /**
     * Sized CERT_SIGN_BUF + 1, so index 25 is the last slot and getPropertyCount reports 26, set
     * or not.
     */
    private final Object[] values = new Object[CERT_SIGN_BUF + 1];

    @Override
    public int getPropertyCount() {
        return values.length;
    }

    @Override
    public Object getProperty(int index) {
        return values[index];
    }

    @Override
    public void setProperty(int index, Object value) {
        values[index] = value;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        // The generated names use the index, so index 3 is named "property3". Every slot is typed
        // as String.
        info.setName(index == CERT_SIGN_BUF ? "certSignBuf" : "property" + index);
        info.setType(String.class);
    }
}
