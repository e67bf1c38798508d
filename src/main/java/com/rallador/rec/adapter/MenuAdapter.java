package com.rallador.rec.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The drawer menu: one row per title, inflated from res, whose root is a TextView.
 */
public class MenuAdapter extends ArrayAdapter<String> {

    public MenuAdapter(Context context, int res, String[] titles) {
        super(context, res, titles);
    }
}
