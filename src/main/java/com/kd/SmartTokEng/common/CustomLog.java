/*
 * Logging helper whose e method drops its message; getTrace formats a caller stack frame.
 */
package com.kd.SmartTokEng.common;

public class CustomLog {

    private static final String MTAG = "kd_kss";

    private static String getTrace() {
        return " at " + Thread.currentThread().getStackTrace()[4] + " ";
    }

    public static void e(String msg) {
    }

}
