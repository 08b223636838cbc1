package com.quavatro.ingkee.v1.ui.widget.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.ui.widget.ZoomImageView;

/**
 * Zoomable image with a centred square crop frame; outside the frame is dimmed. The frame's side
 * is the view's shorter side times the size scale. The crop edges are given in the coordinates of
 * the page view that holds this view, whose drawing cache the page cuts.
 */
public class DMCropImageView extends ZoomImageView {
    private static final float ZOOM_STEP = 1.25f;

    private final Rect cropRect = new Rect();
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float sizeScale = 1f;
    private boolean needDash = true;

    public DMCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        maxScale = 4f;
    }

    public void setNeedDash(boolean needDash) {
        this.needDash = needDash;
        invalidate();
    }

    public void setSizeScale(float scale) {
        sizeScale = scale;
        invalidate();
    }

    /** Shows bitmap; reset drops the previous zoom and rotation. */
    public void setBitmap(Bitmap bitmap, boolean reset) {
        cropInfo.setBitmap(bitmap);
        if (reset) {
            suppMatrix.reset();
        }
        setImageBitmap(bitmap);
        requestLayout();
        invalidate();
    }

    public void zoomIn() {
        zoomIn(ZOOM_STEP);
    }

    public void zoomOut() {
        zoomOut(ZOOM_STEP);
    }

    private void updateCropRect() {
        int side = (int) (Math.min(getWidth(), getHeight()) * sizeScale);
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        cropRect.set(left, top, left + side, top + side);
    }

    private int offsetX() {
        int x = 0;
        for (View v = this; v != null && !(v instanceof IngKeeBaseView); v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            x += v.getLeft();
        }
        return x;
    }

    private int offsetY() {
        int y = 0;
        for (View v = this; v != null && !(v instanceof IngKeeBaseView); v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            y += v.getTop();
        }
        return y;
    }

    public int getCropLeft() {
        updateCropRect();
        return cropRect.left + offsetX();
    }

    public int getCropTop() {
        updateCropRect();
        return cropRect.top + offsetY();
    }

    public int getCropRight() {
        updateCropRect();
        return cropRect.right + offsetX();
    }

    public int getCropBottom() {
        updateCropRect();
        return cropRect.bottom + offsetY();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateCropRect();
        canvas.save();
        canvas.clipOutRect(cropRect);
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        canvas.restore();
        framePaint.setPathEffect(needDash ? new DashPathEffect(new float[]{12, 8}, 0) : null);
        Path frame = new Path();
        frame.addRect(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom, Path.Direction.CW);
        canvas.drawPath(frame, framePaint);
    }
}
