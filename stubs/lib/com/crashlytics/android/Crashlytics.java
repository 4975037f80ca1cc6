/*
 * Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), which no package registry
 * serves. An empty kit: nothing is recorded or sent.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
