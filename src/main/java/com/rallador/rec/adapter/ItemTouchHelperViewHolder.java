/*
 * Callbacks a view holder gets when its item is selected or released.
 */
package com.rallador.rec.adapter;

import android.content.Context;

public interface ItemTouchHelperViewHolder {
    void onItemSelected(Context context);

    void onItemClear(Context context);
}
