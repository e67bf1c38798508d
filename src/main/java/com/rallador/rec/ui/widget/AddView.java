package com.rallador.rec.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The "add" bar under a timer list. The screen's layout puts the addLabel text inside it; the
 * whole bar is the button.
 */
public class AddView extends RelativeLayout {

    public AddView(Context context) {
        super(context);
    }

    public AddView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAddOnClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
