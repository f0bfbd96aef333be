/*
 * Draws one outward triangle per active direction held in an EnumSet; startAnim adds a direction
 * and shows the view, stopAnim removes one, and gone clears all and hides it.
 */
package com.qualano.eyehd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.EnumSet;

/**
 * The PTZ overlay of a window: an arrow at each edge the camera is turning towards. It shows only
 * while at least one direction is on.
 */
public class PTZView extends View {
    public enum Type {
        Top(0, -1), Bottom(0, 1), Left(-1, 0), Right(1, 0);

        /**
         * Unit step towards the edge in screen coordinates, where y grows downward, so Top is (0,
         * -1).
         */
        final int dx;
        final int dy;

        Type(int dx, int dy) {
            this.dx = dx;
            this.dy = dy;
        }
    }

    private final EnumSet<Type> directions = EnumSet.noneOf(Type.class);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public PTZView(Context context) {
        super(context);
        paint.setColor(Color.argb(180, 255, 255, 255));
        setVisibility(GONE);
    }

    public void startAnim(Type type) {
        directions.add(type);
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stopAnim(Type type) {
        // The view stays visible here even when the set becomes empty; only gone hides it.
        directions.remove(type);
        invalidate();
    }

    public void gone() {
        directions.clear();
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) / 10f;
        for (Type type : directions) {
            // A triangle near the edge, pointing out of the view.
            float x = getWidth() / 2f + type.dx * (getWidth() / 2f - 2 * size);
            // The centre sits two sizes in from the edge and the tip one size further. Example: a
            // 400x300 view gives size 30; Right has centre (340, 150), tip (370, 150) and base
            // corners (340, 180) and (340, 120).
            float y = getHeight() / 2f + type.dy * (getHeight() / 2f - 2 * size);
            // One Path serves every arrow, so it is reset before each.
            path.reset();
            path.moveTo(x + type.dx * size, y + type.dy * size);
            path.lineTo(x - type.dy * size, y + type.dx * size);
            path.lineTo(x + type.dy * size, y - type.dx * size);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
