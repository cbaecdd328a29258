// Stand-in for com.tapjoy.TJError of the Tapjoy SDK 11.8.2.
package com.tapjoy;

public class TJError {
}
