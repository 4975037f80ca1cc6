/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook.internal.SessionTracker), which no
 * package registry serves. The app's code only names the type (a field it never sets).
 */
package com.facebook.internal;

public class SessionTracker {
}
