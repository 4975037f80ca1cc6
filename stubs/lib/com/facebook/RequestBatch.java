/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook.RequestBatch), which no package registry
 * serves. The app's code only names the type, so it is empty.
 */
package com.facebook;

public class RequestBatch {
}
