/*
 * Wraps ImageView drawing so that an exception thrown while drawing swaps in a transparent
 * drawable instead of propagating, and forces anti-aliasing, bitmap filtering and dithering on.
 * setImageDrawable detaches the old drawable's callback, skips the swap when the new drawable
 * holds the very same Bitmap, and swallows any Throwable.
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * This is a subclass of the standard ImageView that catches exceptions in onDraw(), such as when we are out of memory,
 * and falls back to a transparent drawable.
 */
public class SafeImageView extends ImageView {

    /**
     * Built once per view, with 0 clear flags and anti-alias, bitmap-filter and dither set flags;
     * onDraw applies it to every canvas.
     */
    private PaintFlagsDrawFilter drawFilter;

    public SafeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
                | Paint.DITHER_FLAG);
    }

    private ColorDrawable placeholderDrawable = new ColorDrawable(Color.TRANSPARENT);

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // With no drawable there is nothing to draw, so even the draw filter is not applied.
            if (this.getDrawable() == null) {
                return;
            }

            canvas.setDrawFilter(drawFilter);

            super.onDraw(canvas);
        }

        catch (Exception e) {
            // Goes through the overridden setImageDrawable, so a failed draw leaves this
            // transparent drawable showing.
            setImageDrawable(placeholderDrawable);
        }
    }

    boolean dirty = false;

    @Override
    public void setImageDrawable(Drawable drawable) {
        try {
            if (this.getDrawable() != null) {
                this.getDrawable().setCallback(null);
            }
            // An identity comparison: two BitmapDrawables wrapping the same Bitmap object count as
            // the same image, and super.setImageDrawable is skipped.
            if ((this.getDrawable() instanceof BitmapDrawable)
                    && (((BitmapDrawable) this.getDrawable()).getBitmap() != null)
                    && (drawable instanceof BitmapDrawable)
                    && (((BitmapDrawable) drawable).getBitmap() == ((BitmapDrawable) this.getDrawable()).getBitmap())) {
                return;
            }
            super.setImageDrawable(drawable);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
