/*
 * Holds the symmetric ciphers. getStrKey makes a fresh DESede key as base64 text, and getKey turns
 * such text back into a key. symmetricEncry and symmetricDecry use ECB with PKCS5 padding on UTF-8
 * text and base64 ciphertext. Those four methods return null on any failure. aesDecodeCBC instead
 * throws to its caller.
 */
package com.obrenor.raapi.implement;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.kobjects.base64.Base64;

/**
 * 3DES for the TW envelope (the key travels as base64 text), AES-CBC for the P7 envelope's content.
 */
public class Des3Util {

    public static String getStrKey() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("DESede");
            // The 168-bit effective strength gives a 24-byte encoded key, which becomes 32 base64
            // characters.
            generator.init(168, new SecureRandom());
            return Base64.encode(generator.generateKey().getEncoded());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Key getKey(String strKey) {
        try {
            // The length isn't checked here. A key of the wrong size fails only at cipher init,
            // which then makes the encrypt or decrypt method return null.
            return new SecretKeySpec(Base64.decode(strKey), "DESede");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String symmetricEncry(Key key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS5 padding rounds up to 8-byte blocks. For example, "hello" is 5 bytes, which
            // becomes 8 bytes of ciphertext and 12 base64 characters.
            return Base64.encode(cipher.doFinal(text.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String symmetricDecry(Key key, String data) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // A wrong key usually shows as a padding failure here, which also ends in null.
            return new String(cipher.doFinal(Base64.decode(data)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] aesDecodeCBC(byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The AES key has to be 16, 24 or 32 bytes and the IV 16 bytes; any other size throws out
        // of this method.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
