/*
 * Text colors as #RRGGBB strings for Color.parseColor, as createBodyText uses.
 */
package com.pelronor.si.cd.util;

public class Colors {
    public final static String TEXT_DARK = "#333333";
    public final static String TEXT_GRAY = "#A7A7A7";
}
