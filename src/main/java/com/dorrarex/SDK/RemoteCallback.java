package com.dorrarex.SDK;

import android.os.IInterface;

/**
 * A client's callback, handed to {@link RemoteApi#registerCallback} as its binder.
 */
public interface RemoteCallback extends IInterface {
}
