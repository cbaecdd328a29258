// Stand-in for com.tapjoy.TJActionRequest of the Tapjoy SDK 11.8.2.
package com.tapjoy;

public interface TJActionRequest {
}
