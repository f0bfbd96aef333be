/*
 * Identifies a grid window by three ints and compares positions by value, so positions can be
 * matched or used as map keys.
 */
package com.qualano.eyehd.entity;

/**
 * A window of the grid: its page, its index on the page and its global position.
 */
public class ItemPosition {
    public int page;
    public int index;
    public int position;

    public ItemPosition(int page, int index, int position) {
        this.page = page;
        this.index = index;
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is also false for null, so equals(null) returns false without a separate
        // check.
        if (!(o instanceof ItemPosition)) {
            return false;
        }
        ItemPosition other = (ItemPosition) o;
        return page == other.page && index == other.index && position == other.position;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal positions hash alike. For example, page
        // 1, index 2, position 6: (31 + 2) * 31 + 6 = 1029.
        return (page * 31 + index) * 31 + position;
    }
}
