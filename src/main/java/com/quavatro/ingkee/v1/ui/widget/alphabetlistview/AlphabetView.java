package com.quavatro.ingkee.v1.ui.widget.alphabetlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar of the letters A to Z. Touching or sliding over a letter reports it once per
 * change; the touched letter is drawn in the select colour. With the search icon shown, a
 * magnifier glyph sits above the letters and reports nothing.
 */
public class AlphabetView extends View {

    public interface OnLetterSelectedListener {
        void onLetterSelected(String letter);
    }

    private static final String[] LETTERS = new String[26];

    static {
        for (int i = 0; i < 26; i++) {
            LETTERS[i] = String.valueOf((char) ('A' + i));
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterSelectedListener listener;
    private int defaultColor = 0xFF888888;
    private int selectColor = 0xFF333333;
    private boolean showSearchIcon;
    private int selected = -1;

    public AlphabetView(Context context) {
        super(context);
    }

    public AlphabetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphabetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLetterSelectedListener(OnLetterSelectedListener listener) {
        this.listener = listener;
    }

    public void setDefaultColor(int color) {
        defaultColor = color;
        invalidate();
    }

    public void setSelectColor(int color) {
        selectColor = color;
        invalidate();
    }

    public void setShowSearchIcon(boolean show) {
        showSearchIcon = show;
        invalidate();
    }

    private int slotCount() {
        return LETTERS.length + (showSearchIcon ? 1 : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slot = (float) getHeight() / slotCount();
        paint.setTextSize(Math.min(slot * 0.8f, getWidth() * 0.8f));
        paint.setTextAlign(Paint.Align.CENTER);
        float cx = getWidth() / 2f;
        int first = 0;
        if (showSearchIcon) {
            float r = slot * 0.25f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r / 3);
            paint.setColor(defaultColor);
            canvas.drawCircle(cx - r / 4, slot / 2 - r / 4, r, paint);
            canvas.drawLine(cx + r / 2, slot / 2 + r / 2, cx + r, slot / 2 + r, paint);
            paint.setStyle(Paint.Style.FILL);
            first = 1;
        }
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == selected ? selectColor : defaultColor);
            float baseline = slot * (i + first) + slot / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], cx, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            selected = -1;
            invalidate();
            return true;
        }
        int slot = (int) (event.getY() / getHeight() * slotCount()) - (showSearchIcon ? 1 : 0);
        if (slot >= 0 && slot < LETTERS.length && slot != selected) {
            selected = slot;
            invalidate();
            if (listener != null) {
                listener.onLetterSelected(LETTERS[slot]);
            }
        }
        return true;
    }
}
