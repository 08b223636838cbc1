/*
 * Draws text with an outline by keeping a second TextView that renders the same text as a 4-pixel
 * stroke in a border color, and painting it just before this view's own filled text. Text, layout
 * params, visibility, measuring and layout are mirrored onto that border view, so both render the
 * same glyphs in the same place.
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.quavatro.ingkee.R;

public class StrokeTextView extends TextView {

    /**
     * Never attached to a parent; it is measured, laid out and drawn only through this view's
     * overrides.
     */
    private TextView borderTextView = null;

    public StrokeTextView(Context context) {
        super(context);
        borderTextView = new TextView(context);
        applyStrokeStyle();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderTextView = new TextView(context, attrs);
        applyStrokeStyle();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderTextView = new TextView(context, attrs, defStyle);
        applyStrokeStyle();
    }

    /**
     * The stroke width is in pixels. Gravity is copied only here, so later gravity changes on this
     * view are not mirrored.
     */
    public void applyStrokeStyle() {
        TextPaint tp = borderTextView.getPaint();
        tp.setStrokeWidth(4);
        tp.setStyle(Paint.Style.STROKE);
        borderTextView.setTextColor(getResources().getColor(R.color.continue_gift_x_border));
        borderTextView.setGravity(getGravity());
    }

    /**
     * @brief 边框区域的颜色
     * @param color
     */
    public void setBorderTextColor(int color) {
        borderTextView.setTextColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border is drawn first so the filled text lands on top of it, leaving only the outer
        // part of the stroke visible.
        borderTextView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        borderTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence bts = borderTextView.getText();
        // Brings the border text back in line if it drifted from this view's text, for example if
        // text was set before borderTextView existed.
        if (bts == null || !bts.equals(getText())) {
            borderTextView.setText(getText());
            postInvalidate();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        borderTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(LayoutParams params) {
        super.setLayoutParams(params);
        borderTextView.setLayoutParams(params);
    }

    /**
     * @brief 同时设置文本和边框文本
     * @param text
     * @param type
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // The requested BufferType is replaced by NORMAL. The null check is needed because the
        // TextView constructor can call setText before borderTextView is assigned.
        super.setText(text, BufferType.NORMAL);
        if (borderTextView != null) {
            borderTextView.setText(text);
        }

    }

    /**
     * @brief override visibility of the border
     * @param visibility
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        borderTextView.setVisibility(visibility);
    }

}
