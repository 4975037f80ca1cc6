/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook.FacebookException), which no package
 * registry serves. Only what the app's code uses.
 */
package com.facebook;

/**
 * An error reported by the Facebook stand-in.
 */
public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
