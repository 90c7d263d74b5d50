/*
 * True for any non-null 11-character string starting with '1', e.g. "13800000000".
 */
package com.pelronor.si.cd.util;

public class Validator {

    public static boolean isMobileNumber(String number) {
        return (number != null && number.length() == 11 && number.substring(0, 1).equals("1"));
    }

}
