/*
 * Stand-in for Fabric's Kit (Fabric can't be had here): a part that Fabric.with starts.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
