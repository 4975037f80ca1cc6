/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook.Response), which no package registry
 * serves. The app's code only receives it, so it carries nothing.
 */
package com.facebook;

public class Response {

    Response() {
    }
}
