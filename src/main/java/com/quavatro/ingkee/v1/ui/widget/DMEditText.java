/*
 * Adds a clear button to EditText. While showClear is on, the cancel drawable is set as the right
 * compound drawable whenever the field has text and focus, and a touch on that area empties the
 * field. The text watcher and the focus callback both refresh the icon, and setEnabled also sets
 * showClear.
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.quavatro.ingkee.R;

/**
 * when clearing is enabled, the EditText has focus and the text length
 * greater than zero, display the delete icon.
 * 
 */
public class DMEditText extends EditText {
    private Drawable clearDrawable;
    private ClearTextWatcher textWatcher;
    private boolean showClear = false;

    public DMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the drawable and watcher are not created, so clearDrawable stays
        // null there.
        if (isInEditMode()) {
            return;
        }
        Context appContext = context.getApplicationContext();
        clearDrawable = appContext.getResources().getDrawable(R.drawable.icon_cancel);
        textWatcher = new ClearTextWatcher();
        addTextChangedListener(textWatcher);
    }

    protected void updateClearIcon() {
        // Checks only the text length; focus is checked by the callers.
        if (getText().toString().length() > 0) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    protected void hideClearIcon() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            if (showClear) {
                updateClearIcon();
            }
        } else {
            if (showClear) {
                hideClearIcon();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the icon is shown, a touch whose x falls within the icon width, measured inward
        // from the right padding, clears the text; the event still reaches EditText.
        if (showClear && getCompoundDrawables()[2] == clearDrawable
                && (int) event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
            // setText fires the watcher, which takes the icon away because the text is now empty.
            setText("");
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The enabled state overwrites any earlier setShowClear call.
        setShowClear(enabled);
        super.setEnabled(enabled);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        return super.setFrame(l, t, r, b);
    }

    public void setMaxLength(int length) {
        // Replaces every existing input filter with this single length limit.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(length);
        setFilters(filterArray);
    }

    public void setShowClear(boolean showClear) {
        // Only stores the flag; the icon changes on the next text or focus event.
        this.showClear = showClear;
    }

    private class ClearTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs without a focus check; afterTextChanged then hides the icon again if the field
            // is unfocused.
            if (showClear) {
                updateClearIcon();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (showClear) {
                if (hasFocus()) {
                    updateClearIcon();
                } else {
                    hideClearIcon();
                }
            }
        }
    }
}
