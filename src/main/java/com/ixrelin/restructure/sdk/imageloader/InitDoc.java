/*
 * Class whose only member is an empty main method, so running it does nothing.
 */
package com.ixrelin.restructure.sdk.imageloader;

public class InitDoc {

    public static void main(String args[]) {
    }

}
