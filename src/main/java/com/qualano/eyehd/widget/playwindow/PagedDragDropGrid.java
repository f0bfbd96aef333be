/*
 * Measures, lays out and routes touches for the window grid. dispatchTouchEvent sees every event
 * before the children and decides, once per touch, whether it is a tap, a long-press drag handed
 * to DragDropGrid, or horizontal paging by scrollTo. windowNum and pageCount come from the adapter
 * in notifyDataSetChanged and drive measuring, layout, hit testing and click reporting, so an
 * adapter must be set before that call. currentPage and the scroll offset move together through
 * restoreCurrentPage, and layout re-applies that offset unless a paging move is under way. While a
 * drag lasts, onInterceptTouchEvent keeps the children out of the touch and dispatchDraw paints
 * the delete band.
 */
package com.qualano.eyehd.widget.playwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.qualano.eyehd.adapter.PlayAdapter;
import com.qualano.eyehd.constants.Constants;

/**
 * The window grid: pages of n x n cells side by side, one page as wide as the view, paged by
 * scrolling. Its width is the screen width times Constants.mDesityWidth and its height the given
 * height times Constants.mDesityHeight (at most 1). The adapter builds the cells; the cell of
 * global position p sits at child index p.
 * <p>
 * A tap selects a cell, a long press lifts it for a drag (see {@link DragDropGrid}) and a
 * horizontal move pages. Snapping to a page when the finger lifts is left to the owner's touch
 * listener, which sees every event after the grid. While scrolling is allowed the grid also feeds
 * its events to the gesture detector; otherwise (PTZ, zoom) it neither pages nor drags and leaves
 * the detector to the owner.
 */
public class PagedDragDropGrid extends ViewGroup {
    /**
     * Alpha out of 255 for the red delete band, so the cells under it still show.
     */
    private static final int DELETE_AREA_ALPHA = 120;

    /**
     * Public and holds the drag state; its listener also decides whether a long press is armed and
     * hears every up.
     */
    public DragDropGrid grid = new DragDropGrid();
    private PlayAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private OnPageChangedListener onPageChangedListener;
    private GestureDetector gestureDetector;
    private int currentPage;
    /**
     * Both start at 1 so that columns() and the divisions by windowNum have no zero divisor before
     * the first build.
     */
    private int pageCount = 1;
    private int windowNum = 1;
    /**
     * When false, a touch neither pages nor starts a drag, and the gesture detector is not fed
     * from here.
     */
    private boolean scrollAble = true;
    private boolean isPopDeleteView;
    private final int touchSlop;
    private final Paint deletePaint = new Paint();
    private final Drawable deleteIcon;
    private float downX;
    private float downY;
    private float lastX;
    /**
     * Set once the finger passes the slop on either axis; after that no tap and no long press can
     * happen in this touch.
     */
    private boolean moved;
    /**
     * Decided once, when the slop is first passed; while set, onLayout does not snap the scroll
     * back to currentPage.
     */
    private boolean paging;
    /** The cells were rebuilt during the touch (a double tap changes the window count): its up taps none of them. */
    private boolean rebuilt;

    /**
     * Posted at ACTION_DOWN and removed on a move past the slop or at up or cancel, so it only
     * runs if the finger stays put for the long-press timeout; it hits the cell under the down
     * point.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            int pos = positionAt(downX, downY);
            if (pos >= 0) {
                // Selected first, so the owner decides for this window whether it may be deleted.
                click(pos);
                grid.start(getChildAt(pos), pos);
                if (gestureDetector != null) {
                    // The drag takes the rest of the touch: no fling or tap may follow it.
                    long now = SystemClock.uptimeMillis();
                    MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, downX, downY, 0);
                    gestureDetector.onTouchEvent(cancel);
                    cancel.recycle();
                }
                // Redraws so dispatchDraw can show the delete band for the new drag.
                invalidate();
            }
        }
    };

    public PagedDragDropGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        deletePaint.setColor(Color.RED);
        deletePaint.setAlpha(DELETE_AREA_ALPHA);
        deleteIcon = getResources().getDrawable(android.R.drawable.ic_menu_delete);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        onItemClickListener = l;
    }

    public void setOnGestureDetectorListener(DragDropGrid.OnGestureDetectorListener l) {
        grid.listener = l;
    }

    public void setOnPageChangedListener(OnPageChangedListener l) {
        onPageChangedListener = l;
    }

    /**
     * The detector is fed from dispatchTouchEvent only while scrolling is allowed and no drag
     * runs.
     */
    public void setGestrureScanner(GestureDetector detector) {
        gestureDetector = detector;
    }

    /** Sets the adapter and builds the cells. */
    public void setAdapter(PlayAdapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    /** Sets the adapter; the cells are built at the next notifyDataSetChanged. */
    public void setAdapterOnly(PlayAdapter adapter) {
        this.adapter = adapter;
    }

    /** Both forms rebuild every cell; a playing window keeps its picture (see PlayAdapter). */
    public void notifyDataSetChanged(boolean fullRefresh) {
        notifyDataSetChanged();
    }

    /**
     * rebuilt makes the up of the current touch tap nothing, since the cell under the finger may
     * now be a different one. windowNum is the child count divided by pages: 8 children on 2 pages
     * give 4 windows, that is 2 columns.
     */
    public void notifyDataSetChanged() {
        rebuilt = true;
        adapter.build();
        pageCount = adapter.pageCount();
        windowNum = getChildCount() / pageCount;
        requestLayout();
    }

    public void setScrollAble(boolean scrollAble) {
        this.scrollAble = scrollAble;
    }

    /** Whether a drag shows the delete area. */
    public void setIsPopDeleteView(boolean isPopDeleteView) {
        this.isPopDeleteView = isPopDeleteView;
    }

    public int currentPage() {
        return currentPage;
    }

    /** Shows page without telling the page listener. */
    public void restoreCurrentPage(int page) {
        // Before the first layout getWidth is 0, so this scrolls to 0; onLayout later applies
        // currentPage times the real width.
        currentPage = page;
        scrollTo(page * getWidth(), 0);
    }

    /**
     * Shows page (kept within the pages) and tells the listener if it changed. The page is reached
     * at once, also when animate is set: the owner reads getScrollX right after the call.
     */
    public void scrollToPage(int page, boolean animate) {
        // Clamped to the existing pages: with 3 pages, 5 becomes 2 and -1 becomes 0.
        page = Math.max(0, Math.min(page, pageCount - 1));
        int oldPage = currentPage;
        restoreCurrentPage(page);
        if (page != oldPage && onPageChangedListener != null) {
            onPageChangedListener.onPageChanged(this, page, oldPage);
        }
    }

    /** Pages by a fling of a horizontal move; returns whether it paged. */
    public boolean ScrollRightOrLeft(float velocityX) {
        // A negative velocity is a fling to the left, which shows the next page.
        int page = velocityX < 0 ? currentPage + 1 : currentPage - 1;
        // paging is still set when the detector handles the up, because the detector is fed before
        // the switch in dispatchTouchEvent clears it; outside a horizontal move this never pages.
        if (!paging || page < 0 || page >= pageCount) {
            return false;
        }
        scrollToPage(page, true);
        return true;
    }

    /** The cell of a global position, or null when it is not on the current page. */
    public View getChildAtPos(int pos) {
        // pos divided by windowNum is its page: with 4 windows, position 6 is on page 1.
        if (pos / windowNum != currentPage) {
            return null;
        }
        return getChildAt(pos);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is never more than the screen width times Constants.mDesityWidth; the height
        // is never scaled up.
        int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), fullWidth());
        int height = (int) (MeasureSpec.getSize(heightMeasureSpec) * Math.min(1, Constants.mDesityHeight));
        setMeasuredDimension(width, height);
        // Every child, also on other pages, gets the same cell size: a page is columns by columns
        // cells.
        int columns = columns();
        int cellWidth = MeasureSpec.makeMeasureSpec(width / columns, MeasureSpec.EXACTLY);
        int cellHeight = MeasureSpec.makeMeasureSpec(height / columns, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellWidth, cellHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int columns = columns();
        int cellWidth = width / columns;
        int cellHeight = (b - t) / columns;
        for (int pos = 0; pos < getChildCount(); pos++) {
            // Each page is shifted by its index times the width. Example: 4 windows, 2 columns,
            // 800 by 600: position 5 is index 1 on page 1, so left is 800 + 400 = 1200 and top is
            // 0.
            int index = pos % windowNum;
            int left = pos / windowNum * width + index % columns * cellWidth;
            int top = index / columns * cellHeight;
            getChildAt(pos).layout(left, top, left + cellWidth, top + cellHeight);
        }
        // Skipped during a paging move, so a layout in the middle of a drag does not jump back to
        // the old page.
        if (!paging) {
            scrollTo(currentPage * width, 0);
        }
        // Publishes the grid's bottom edge in window coordinates through the shared Constants.
        int[] location = new int[2];
        getLocationInWindow(location);
        Constants.gridBottomPos = location[1] + b - t;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Cleared at each down, so only a rebuild during this very touch stops its tap.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            rebuilt = false;
        }
        // The detector sees every action first, including the up that ends a paging move.
        if (scrollAble && gestureDetector != null && !grid.isDragging()) {
            gestureDetector.onTouchEvent(ev);
        }
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = x;
            downY = y;
            lastX = x;
            moved = false;
            paging = false;
            if (scrollAble && grid.listener != null) {
                // A long press is armed only when dragging can happen: scrolling is allowed and a
                // gesture listener is set.
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (grid.isDragging()) {
                // The offset is always taken from the down point, not from the last move, so it is
                // the total travel of the finger.
                grid.moveBy(x - downX, y - downY);
                invalidate();
            } else {
                if (!moved && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
                    moved = true;
                    removeCallbacks(longPress);
                    // Pages only when the horizontal travel is larger: dx 30, dy 10 pages; dx 10,
                    // dy 30 does nothing for the rest of the touch.
                    paging = scrollAble && pageCount > 1 && Math.abs(x - downX) > Math.abs(y - downY);
                }
                if (paging) {
                    // Scrolls by the step since the last move, so a finger moving left raises
                    // scrollX. The result is kept between 0 and the last page: with 3 pages of 800
                    // it stays between 0 and 1600.
                    int maxScroll = (pageCount - 1) * getWidth();
                    scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + (int) (lastX - x))), 0);
                }
            }
            lastX = x;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            removeCallbacks(longPress);
            boolean isUp = ev.getActionMasked() == MotionEvent.ACTION_UP;
            if (grid.isDragging()) {
                if (isUp) {
                    // Drops on the cell under the finger, or -1 outside the cells; it counts as a
                    // delete only when the band is shown and y lies in the top sixth.
                    grid.drop(positionAt(x, y), isPopDeleteView && y < deleteAreaHeight());
                } else {
                    grid.touchUp();
                }
                invalidate();
            } else if (!moved && isUp && !rebuilt) {
                click(positionAt(x, y));
            }
            paging = false;
            // The listener hears every up and cancel, whether the touch was a tap, a drag or a
            // page move.
            if (grid.listener != null) {
                grid.listener.up();
            }
            break;
        }
        // The children still get every event, and returning true keeps the rest of the touch
        // coming here even if no child takes it.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true makes the framework send the children a cancel and route the rest of the
        // touch past them.
        return grid.isDragging() || paging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claims whatever reaches the grid itself; the real handling is done in
        // dispatchTouchEvent.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the band lies over the cells.
        super.dispatchDraw(canvas);
        if (grid.isDragging() && isPopDeleteView) {
            // The canvas is in scrolled coordinates, so the band is shifted by getScrollX to stay
            // on the visible page.
            int left = getScrollX();
            int height = deleteAreaHeight();
            canvas.drawRect(left, 0, left + getWidth(), height, deletePaint);
            // The icon is never taller than the band and is centred in it: a band of 100 with a
            // 48-pixel icon puts it at top 26.
            int size = Math.min(height, deleteIcon.getIntrinsicHeight());
            int iconLeft = left + (getWidth() - size) / 2;
            deleteIcon.setBounds(iconLeft, (height - size) / 2, iconLeft + size, (height + size) / 2);
            deleteIcon.draw(canvas);
        }
    }

    /** The width of a page: the view's, or before the first layout the width it will take at most. */
    public int pageWidth() {
        return getWidth() > 0 ? getWidth() : fullWidth();
    }

    private int fullWidth() {
        return (int) (getResources().getDisplayMetrics().widthPixels * Constants.mDesityWidth);
    }

    private int columns() {
        // Truncated square root: 1, 4, 9 and 16 windows give 1, 2, 3 and 4 columns.
        return (int) Math.sqrt(windowNum);
    }

    private int deleteAreaHeight() {
        return getHeight() / 6;
    }

    /** The global position of the cell at a point of the current page, or -1. */
    private int positionAt(float x, float y) {
        int columns = columns();
        // The min keeps a point on the right or bottom edge in the last cell. Example: width 800,
        // 2 columns, x 500 gives 1000 / 800, that is column 1.
        int column = Math.min(columns - 1, (int) (x * columns / getWidth()));
        int row = Math.min(columns - 1, (int) (y * columns / getHeight()));
        int pos = currentPage * windowNum + row * columns + column;
        // Negative coordinates and positions past the last child give -1, which click and drop
        // both treat as no cell.
        return x < 0 || y < 0 || pos >= getChildCount() ? -1 : pos;
    }

    private void click(int pos) {
        if (pos >= 0 && onItemClickListener != null) {
            onItemClickListener.onItemClick(this, pos / windowNum, pos % windowNum, pos);
        }
    }
}
