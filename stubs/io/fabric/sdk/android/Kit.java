// Stand-in for Fabric (not served here): a crash-reporting kit.
package io.fabric.sdk.android;

public abstract class Kit {
}
