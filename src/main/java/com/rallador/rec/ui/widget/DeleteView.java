package com.rallador.rec.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.rallador.rec.R;

/**
 * The edit-mode bar under a timer list. The screen's layout puts the select-all check box
 * (mCheckBox) and the delete button (delete) inside it.
 */
public class DeleteView extends RelativeLayout {

    public DeleteView(Context context) {
        super(context);
    }

    public DeleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDeleteOnClickListener(OnClickListener listener) {
        findViewById(R.id.delete).setOnClickListener(listener);
    }

    public void setCheckBoxOnclickListener(OnClickListener listener) {
        findViewById(R.id.mCheckBox).setOnClickListener(listener);
    }
}
