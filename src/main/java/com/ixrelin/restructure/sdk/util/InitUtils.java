/*
 * Entry point with an empty main; running it does nothing.
 */
package com.ixrelin.restructure.sdk.util;

public class InitUtils {

    public static void main(String[] args) {
    }
}
