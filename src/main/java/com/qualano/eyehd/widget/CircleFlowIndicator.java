/*
 * Draws a row of dots, one per page, with the current page in the highlight colour; initData and
 * setCurrentPage only store values and redraw.
 */
package com.qualano.eyehd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of the window grid, the current page's dot highlighted, centred under the grid.
 */
public class CircleFlowIndicator extends View {
    private static final int DOT = Color.parseColor("#8A8E91");
    private static final int DOT_CURRENT = Color.parseColor("#1979BA");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private int width;
    private int currentPage;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initData(int pageCount, int width) {
        this.pageCount = pageCount;
        this.width = width;
        invalidate();
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes follow the view's height: the radius is a quarter of it and centres sit three
        // radii apart. Example: height 20, 3 pages and width 300 give radius 5, gap 15 and centres
        // at 135, 150 and 165.
        float radius = getHeight() / 4f;
        float gap = radius * 3;
        // Before the grid is laid out its width is 0; then the indicator's own width is used.
        float x = (width > 0 ? width : getWidth()) / 2f - (pageCount - 1) * gap / 2;
        for (int i = 0; i < pageCount; i++) {
            // A current page outside 0..pageCount-1 leaves every dot plain; pageCount 0 draws
            // nothing.
            paint.setColor(i == currentPage ? DOT_CURRENT : DOT);
            canvas.drawCircle(x + i * gap, getHeight() / 2f, radius, paint);
        }
    }
}
