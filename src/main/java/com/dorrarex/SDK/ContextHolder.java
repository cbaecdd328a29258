/*
 * Wraps one Context fixed at construction and returns it unchanged.
 */
package com.dorrarex.SDK;

import android.content.Context;

public class ContextHolder {

    private final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
