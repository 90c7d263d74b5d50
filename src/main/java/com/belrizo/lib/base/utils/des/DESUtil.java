package com.belrizo.lib.base.utils.des;

/**
 * Decodes nothing: the hidden string stays hidden (see README). BaseApplication catches the
 * failure and carries on.
 */
public class DESUtil {

    /**
     * Every call throws, so each caller must catch the failure.
     */
    public static String decryptDES(String decryptString, String decryptKey) throws Exception {
        throw new UnsupportedOperationException("decryptDES decodes nothing here");
    }
}
