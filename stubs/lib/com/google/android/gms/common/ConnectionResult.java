/*
 * Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult), which can't
 * be used without the Play services app. The app's code only names the type.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
