package org.kobjects.base64;

/**
 * Stand-in for kobjects' Base64 (ksoap2 is not served): hands on to the JDK's codec. Decoding
 * accepts line breaks.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
