/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook.SessionState), which no package registry
 * serves. The states the Session stand-in goes through.
 */
package com.facebook;

public enum SessionState {
    CREATED,
    OPENING,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
