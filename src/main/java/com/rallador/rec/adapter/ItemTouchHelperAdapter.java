/*
 * Callbacks for an item moved between two positions or dismissed at one.
 */
package com.rallador.rec.adapter;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
