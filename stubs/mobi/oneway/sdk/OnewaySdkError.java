// Stand-in for mobi.oneway.sdk.OnewaySdkError of the Oneway SDK 1.3.0.
package mobi.oneway.sdk;

public enum OnewaySdkError {
    INITIALIZE_FAILED
}
