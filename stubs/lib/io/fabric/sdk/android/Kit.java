// Stand-in for Fabric's Kit (not the library's code): a component handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
