package com.rallador.rec.custom;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.rallador.rec.custom.validation.RegexpValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * An EditText with an icon at its right end and validators.
 * The right icon (setIconRight) is shown whenever set. Otherwise the clear icon (setIconClear)
 * is shown while the field has focus and text, and tapping it clears the text.
 * Once validators are added, every text change is checked: the first failing validator's
 * message is set as the error, and the error is removed when all pass.
 */
public class MaterialEditText extends AppCompatEditText {

    private final List<RegexpValidator> validators = new ArrayList<RegexpValidator>();
    private int iconRight = 0;
    private int iconClear = 0;
    private boolean clearShown = false;

    public MaterialEditText(Context context) {
        super(context);
        init();
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!validators.isEmpty()) {
                    validate();
                }
                updateIcon();
            }
        });
    }

    public void addValidator(RegexpValidator validator) {
        validators.add(validator);
    }

    public void clearValidators() {
        validators.clear();
    }

    private boolean validate() {
        CharSequence text = getText();
        for (RegexpValidator validator : validators) {
            if (!validator.isValid(text)) {
                setError(validator.getErrorMessage());
                return false;
            }
        }
        setError(null);
        return true;
    }

    /**
     * Shows the error text without TextView's own error icon, which would take the right icon's
     * place.
     */
    @Override
    public void setError(CharSequence error) {
        super.setError(error, null);
    }

    /**
     * @param res a drawable resource, or 0 for none
     */
    public void setIconRight(int res) {
        iconRight = res;
        updateIcon();
    }

    /**
     * @param res a drawable resource, or 0 for none
     */
    public void setIconClear(int res) {
        iconClear = res;
        updateIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateIcon();
    }

    private void updateIcon() {
        clearShown = iconRight == 0 && iconClear != 0 && hasFocus() && !TextUtils.isEmpty(getText());
        int res = iconRight != 0 ? iconRight : (clearShown ? iconClear : 0);
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = res != 0 ? getResources().getDrawable(res) : null;
        if (right != null) {
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        }
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearShown && event.getAction() == MotionEvent.ACTION_UP) {
            Drawable right = getCompoundDrawables()[2];
            if (right != null && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                setText(null);
            }
        }
        return super.onTouchEvent(event);
    }
}
