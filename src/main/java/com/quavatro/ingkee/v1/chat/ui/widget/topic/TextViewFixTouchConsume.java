/*
 * Makes link handling in a TextView consume touches only when they land on a TopicSpan.
 * FixTouchMovementMethod maps a down or up event to a character offset and fires the span's
 * onClick on up. For a TextViewFixTouchConsume widget it also sets touchConsumed, so the view's
 * onTouchEvent reports a hit. Touches elsewhere fall through to Touch scrolling and return false.
 * fixTouch chooses between that flag and the default result.
 */
package com.quavatro.ingkee.v1.chat.ui.widget.topic;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 使用 {@link android.text.method.LinkMovementMethod} 时 TextView 会消耗所有触摸事件。
 * <br/>该view只在点中链接时消耗事件
 */
public class TextViewFixTouchConsume extends TextView {
    /**
     * Reset at the start of each onTouchEvent and set by the movement method while
     * super.onTouchEvent runs.
     */
    boolean touchConsumed;
    boolean fixTouch = true;

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared first so a hit from an earlier event does not carry over.
        touchConsumed = false;
        boolean superResult = super.onTouchEvent(event);
        return fixTouch ? touchConsumed : superResult;
    }

    public static class FixTouchMovementMethod extends LinkMovementMethod {
        static FixTouchMovementMethod instance;
        private TextPaint paint = new TextPaint();

        /**
         * Created on the first call and reused by every widget that asks for it.
         */
        public static FixTouchMovementMethod getSharedInstance() {
            if (instance == null) {
                instance = new FixTouchMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Touch coordinates become layout coordinates: subtract the padding, add the
                // scroll. A touch at x=50 with padding 10 and no scroll gives 40.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                // Only the single character offset nearest the touch is checked for spans.
                int off = layout.getOffsetForHorizontal(line, x);


                TopicSpan[] super_link_spans = buffer.getSpans(off, off, TopicSpan.class);

                if (super_link_spans.length != 0) {
                    // The click fires only on release; the down is still consumed, so the view
                    // goes on to receive the up.
                    if (action == MotionEvent.ACTION_UP) {
                        TopicSpan super_link_link = super_link_spans[0];
                        super_link_link.onClick(widget);
                    }
                    if (widget instanceof TextViewFixTouchConsume) {
                        ((TextViewFixTouchConsume) widget).touchConsumed = true;
                    }
                    return true;
                } else {
                    // Off a span, the selection is cleared and Touch handles scrolling, but false
                    // lets the event go unconsumed.
                    Selection.removeSelection(buffer);
                    Touch.onTouchEvent(widget, buffer, event);
                    return false;
                }
            }
            // Other actions, such as move, go straight to Touch.
            return Touch.onTouchEvent(widget, buffer, event);
        }


    }

}
