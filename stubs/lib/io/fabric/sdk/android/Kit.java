/*
 * Stand-in for Fabric (io.fabric.sdk.android.Kit), which no package registry serves. An empty
 * base type for the kits handed to Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
