/*
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric), which no package registry serves. Does
 * nothing: no crash reports are sent.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        return instance;
    }
}
