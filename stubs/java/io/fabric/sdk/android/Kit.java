// Stand-in for Fabric (crash reporting service, not served by any registry): a kit Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}
