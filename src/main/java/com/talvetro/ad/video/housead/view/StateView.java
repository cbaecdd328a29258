/*
 * Clickable ImageView whose drawable switches between a normal and a pressed image through a
 * StateListDrawable.
 */
package com.talvetro.ad.video.housead.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

/** An image button: one image normally, another while pressed. */
public class StateView extends ImageView {

    public StateView(Context context) {
        super(context);
        setClickable(true);
    }

    public void setViewStates(Drawable normal, Drawable pressed) {
        StateListDrawable states = new StateListDrawable();
        if (pressed != null) {
            states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (normal != null) {
            // The empty state set matches every state, so it has to be added after the pressed
            // state, because StateListDrawable uses the first match.
            states.addState(new int[]{}, normal);
        }
        setImageDrawable(states);
    }
}
