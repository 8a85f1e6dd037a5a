// Stand-in for Fabric (io.fabric.sdk.android, not served by the registry): a component that
// Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
