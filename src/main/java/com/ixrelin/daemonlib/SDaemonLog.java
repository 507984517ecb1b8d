/*
 * Holds a log tag and a log method whose empty body drops each message.
 */
package com.ixrelin.daemonlib;

public class SDaemonLog {

    private static final String TAG = "sdaemon";

    public static void log(String msg){
    }
}
