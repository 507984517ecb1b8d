/*
 * Logging calls by tag and message; every body is empty, so nothing is output.
 */
package com.ixrelin.esong.manager;

public class SSLogManager {

    public static void i(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

}
