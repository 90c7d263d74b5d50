/*
 * Holds one certificate's subject, issuer, serial number and validity bounds.
 */
package com.obrenor.raapi.implement;

/**
 * 设备中一张证书的属性(getCertAttribute)。
 */
public class CertInfo {
    public String subject;
    public String issuer;
    public String serialNumber;
    public long notBefore;
    public long notAfter;
}
