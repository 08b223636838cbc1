/*
 * A TextView that paints its text as a typewriter: each draw shows one more character and
 * schedules the next draw 100 ms later, on one line at the top left, and calls
 * OnTypeFinishListener once the whole text is shown.
 */
package com.quavatro.ingkee.ui.room.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

//打字机效果输出
public class TypeTextView extends TextView {

    private Paint paint;
    private CharSequence text;
    private float textSize;
    private int charIndex;
    private float drawX = 0.00f;
    private float drawY = 0.00f;
    private OnTypeFinishListener finishListener;

    public TypeTextView(Context context) {
        this(context, null);
    }

    public TypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(getCurrentTextColor());
        paint.setStyle(Paint.Style.FILL);

        // Text, color and size are read once, at construction, so a later setText or style change
        // does not alter what onDraw paints.
        text = getText();
        textSize = getTextSize();
        paint.setTextSize(textSize);
        // Baseline at minus the ascent puts the tops of the glyphs at the view's top edge.
        drawY = -paint.ascent();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // super.onDraw is not called, so only this partial run is painted. charIndex starts at 0,
        // so the first frame draws nothing, and a 5-character text is complete after 5 steps,
        // about 500 ms.
        canvas.drawText(this.text, 0, charIndex, drawX, drawY, paint);
        if (charIndex < text.length()) {
            charIndex += 1;
            postInvalidateDelayed(100);
        } else {
            if (finishListener != null) {
                finishListener.onFinish();
            }
        }
    }


    //全部文字输出完成时回调
    interface OnTypeFinishListener {
        void onFinish();
    }

}
