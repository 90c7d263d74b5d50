/*
 * Every logging method, for verbose, debug, info and error, with or without a tag, has an empty
 * body, so each call does nothing; DEBUG_ENABLED is a constant false.
 */
package com.pelronor.si.cd.util;

public class Log2 {
    public final static boolean DEBUG_ENABLED = false;

    public static void verbose(String msg) {
    }

    public static void verbose(String tag, String msg) {
    }

    public static void debug(String msg) {
    }

    public static void debug(String tag, String msg) {
    }

    public static void info(String msg) {
    }

    public static void info(String tag, String msg) {
    }

    public static void error(String msg) {
    }

    public static void error(String tag, String msg) {
    }
}
