// Stand-in for mobi.oneway.sdk.OnewayVideoFinishType of the Oneway SDK 1.3.0.
package mobi.oneway.sdk;

public enum OnewayVideoFinishType {
    ERROR, SKIPPED, COMPLETED
}
