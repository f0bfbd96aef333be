/*
 * An ImageView for a window's picture that fills its cell on black and goes back to stretching
 * whenever its touch listener is cleared.
 */
package com.qualano.eyehd.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

/**
 * The picture of a window: stretched over the cell on black. A zoom attacher sets its own touch
 * listener and scale type; when it lets go (cleanup sets the listener to null) the picture is
 * stretched again.
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        // A non-null listener leaves the scale type to whoever set it.
        if (l == null) {
            setScaleType(ScaleType.FIT_XY);
        }
    }
}
