// Stand-in for android.support.v4.view.ViewCompat (Android Support Library, AAR only):
// the two members the code calls, answered by the framework's View.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }

    public static boolean isLaidOut(View view) {
        return view.isLaidOut();
    }
}
