/*
 * Draws a circular download progress indicator in three passes per frame: a full ring in the
 * button colour, a progress wedge over it starting at the top, then a filled disc that covers the
 * wedge's middle so only a band of the ring shows. setProgress turns a percentage into the wedge's
 * sweep and asks for a redraw, and all three paints share one stroke width read from resources at
 * construction.
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.ingkee.R;

/**
 * <p>
 * Circular download progress view: a ring whose progress arc grows clockwise
 * from the top, drawn around a filled center.
 * </p>
 */
public class AccoDownloadView extends View {
    private RectF outerRect;
    private RectF innerRect;
    private Paint progressPaint;
    private Paint ringPaint;
    private Paint centerPaint;

    private int strokeWidth;
    /**
     * Sweep of the progress wedge in degrees; it starts at 360, so the view shows a full progress
     * ring until setProgress is first called.
     */
    private int sweepAngle = 360;
    /**
     * Canvas angles run clockwise from 3 o'clock, so -90 puts the start of the wedge at 12
     * o'clock.
     */
    private int startAngle = -90;

    public AccoDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.acco_download_progress_stroke_width);

        progressPaint = new Paint();
        progressPaint.setStyle(Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(getResources().getColor(R.color.acco_line_redmarker));
        progressPaint.setAntiAlias(true);

        ringPaint = new Paint();
        ringPaint.setStyle(Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(getResources().getColor(R.color.acco_download_btn));
        ringPaint.setAntiAlias(true);

        centerPaint = new Paint();
        centerPaint.setStyle(Style.FILL);
        centerPaint.setStrokeWidth(strokeWidth);
        centerPaint.setColor(getResources().getColor(R.color.global_cell_background));
        centerPaint.setAntiAlias(true);

        outerRect = new RectF();
        innerRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the oval, so half of it lies outside; insetting by a full stroke
        // width keeps that outer half inside the view bounds.
        outerRect.set(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
        // Inset to the ring's inner edge, so the filled center meets the ring with no gap.
        innerRect.set(1.5f * strokeWidth, 1.5f * strokeWidth, getWidth() - 1.5f * strokeWidth,
                getHeight() - 1.5f * strokeWidth);
        canvas.drawArc(outerRect, 0, 360, true, ringPaint);
        // Drawn after the ring so the progress colour covers it; with useCenter true the stroke
        // also traces the two radii, and the center fill drawn next covers the inner part of them.
        canvas.drawArc(outerRect, startAngle, sweepAngle, true, progressPaint);
        canvas.drawArc(innerRect, 0, 360, true, centerPaint);
    }

    public void setProgress(int progress) {
        // Maps 0 to 100 onto 0 to 360 degrees and truncates, for example 37 gives 360 * 0.37 =
        // 133.2, stored as 133; values outside 0 to 100 are not clamped, and postInvalidate allows
        // calls from a non-UI thread.
        sweepAngle = (int) (360 * ((float) progress / 100));
        postInvalidate();
    }
}
