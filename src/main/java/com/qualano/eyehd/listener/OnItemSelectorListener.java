/*
 * One callback carrying the count of selected items and the selection object.
 */
package com.qualano.eyehd.listener;

/**
 * Told when the selection of a list in edit mode changes: the number selected and the selection.
 */
public interface OnItemSelectorListener {
    void onItemSelected(int selected, Object list);
}
