// Stand-in for com.tapjoy.TJConnectListener of the Tapjoy SDK 11.8.2.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
