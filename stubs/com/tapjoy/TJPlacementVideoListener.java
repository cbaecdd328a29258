// Stand-in for com.tapjoy.TJPlacementVideoListener of the Tapjoy SDK 11.8.2.
package com.tapjoy;

public interface TJPlacementVideoListener {
    void onVideoStart(TJPlacement placement);

    void onVideoComplete(TJPlacement placement);

    void onVideoError(TJPlacement placement, String message);
}
