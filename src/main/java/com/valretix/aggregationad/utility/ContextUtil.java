/*
 * Reads the current screen orientation from an activity's resource configuration.
 */
package com.valretix.aggregationad.utility;

import android.app.Activity;

public class ContextUtil {

    /**
     * Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2).
     */
    public static int getOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }
}
