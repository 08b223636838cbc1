/*
 * Shows an image through ImageView's MATRIX scale type by combining two matrices. baseMatrix fits
 * and centers the image from cropInfo on each layout, while suppMatrix collects the user's pinch
 * zoom and rotation, and the shown transform is base followed by supp. A two-finger pinch turns
 * the change in finger spacing into zoomIn or zoomOut around the view center; one-finger panning
 * is recorded as a mode but moves nothing. A task stored in pendingLayoutTask runs once at the
 * next layout.
 */
package com.quavatro.ingkee.v1.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.ingkee.common.util.DeviceInfo;
import com.quavatro.ingkee.v1.ui.widget.cropimage.CropImageInfo;

public class ZoomImageView extends ImageView {

    /**
     * Reused by each getCombinedMatrix call, so the returned matrix is overwritten by the next
     * call.
     */
    private final Matrix tempMatrix = new Matrix();
    /**
     * Scratch buffer refilled on every getMatrixValue call.
     */
    private final float[] matrixValues = new float[9];

    TouchMode touchMode;
    Paint paint;
    protected final CropImageInfo cropInfo = new CropImageInfo(null);
    protected Matrix baseMatrix = new Matrix();
    protected Matrix suppMatrix = new Matrix();
    /* 最大允许放大的比例 */
    protected float maxScale;
    //放大后的宽/高
    float scaledWidth;
    float scaledHeight;
    //最后一次touch的x/y位置
    float lastTouchX;
    float lastTouchY;
    //上次移动后的x/y
    float translateX;
    float translateY;

    /**
     * Finger spacing at the last pinch step, used as the denominator for the next zoom ratio.
     */
    float lastDistance;
    private int viewWidth;
    private int viewHeight;

    private Runnable pendingLayoutTask = null;
    private float startScale;
    private float fitOffsetX;
    private float fitOffsetY;

    enum TouchMode {
        None, Pan, Zoom
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        setupView();
    }

    /**
     * Picks one uniform scale from the two axes: an axis where the view is larger grows to 80% of
     * the view but at least 1.25x, an axis where it is not shrinks to fit, and the smaller result
     * wins. Example: a 1000x800 view and a 500x1000 image give 1.6 and 0.8, so startScale is 0.8
     * and the offsets are 300 and 0, centering a 400x800 image. The info matrix is applied before
     * the scale.
     */
    private void fitImageToMatrix(CropImageInfo info, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float imageWidth = info.getWidth();
        float imageHeight = info.getHeight();

        matrix.reset();

        float hScale;
        if (viewWidth > imageWidth) {
            hScale = Math.max(viewWidth * 0.8f / imageWidth, 1.25f);
        } else {
            hScale = viewWidth / imageWidth;
        }
        float wScale;
        if (viewHeight > imageHeight) {
            wScale = Math.max(viewHeight * 0.8f / imageHeight, 1.25f);
        } else {
            wScale = viewHeight / imageHeight;
        }
        startScale = Math.min(hScale, wScale);
        matrix.postConcat(info.getMatrix());
        matrix.postScale(startScale, startScale);

        //计算存偏移量，以实现居中
        fitOffsetX = (viewWidth - (imageWidth * startScale)) / 2;
        fitOffsetY = (viewHeight - (imageHeight * startScale)) / 2;

        matrix.postTranslate(fitOffsetX, fitOffsetY);
        // translateX/Y are read from suppMatrix, not from the fitted matrix, so they hold the
        // user's current offset.
        float[] values = new float[9];
        suppMatrix.getValues(values);
        translateX = values[Matrix.MTRANS_X];
        translateY = values[Matrix.MTRANS_Y];
    }

    @SuppressLint("NewApi")
    private void setupView() {
        try {
            // Uses a software layer on Honeycomb and later; an Error thrown by this call is only
            // printed.
            if (DeviceInfo.isHoneycombOrLater()) {
                this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Error e) {
            e.printStackTrace();
        }

        // MATRIX makes ImageView draw with the matrix passed to setImageMatrix, which all the zoom
        // and rotate code here depends on.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    protected float getMatrixScale(Matrix matrix) {
        float scale = Math.abs(getMatrixValue(matrix, Matrix.MSCALE_X));
        // After a 90 or 270 degree rotation the x scale entry is 0 and the scale sits in the skew
        // entry, so that entry is used instead.
        if (scale == 0) {
            scale = Math.abs(getMatrixValue(matrix, Matrix.MSKEW_X));
        }
        return scale;
    }

    protected float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    @SuppressLint("FloatMath")
    float getPointerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    protected Matrix getCombinedMatrix() {
        tempMatrix.set(baseMatrix);
        tempMatrix.postConcat(suppMatrix);
        return tempMatrix;
    }

    /* 放大 */
    protected void zoomIn(float zoomScale) {
        // Zooming in happens only while the supp scale is below maxScale and a bitmap is loaded.
        if (getScale() < maxScale && cropInfo.getBitmap() != null) {
            float vw = getWidth();
            float vh = getHeight();
            float cx = vw / 2;
            float cy = vh / 2;

            float[] point1 = new float[9];
            float[] point2 = new float[9];

            suppMatrix.getValues(point1);
            // Scaling about the view center keeps that point fixed while everything else spreads
            // out from it.
            suppMatrix.postScale(zoomScale, zoomScale, cx, cy);
            suppMatrix.getValues(point2);

            // Holds the view size times this step's factor, not the total zoom.
            scaledWidth = vw * zoomScale;
            scaledHeight = vh * zoomScale;

            translateX = point2[Matrix.MTRANS_X];
            translateY = point2[Matrix.MTRANS_Y];

            setImageMatrix(getCombinedMatrix());
            invalidate();
        }
    }

    /* 缩小 */
    protected void zoomOut(float zoomScale) {
        if (cropInfo.getBitmap() != null) {
            float vw = getWidth();
            float vh = getHeight();
            float cx = vw / 2;
            float cy = vh / 2;

            // A trial copy lets a step that would drop the supp scale below 0.6 be rejected before
            // suppMatrix changes: a scale of 0.7 divided by 1.25 gives 0.56, so nothing happens.
            Matrix imaginary = new Matrix(suppMatrix);
            imaginary.postScale(1 / zoomScale, 1 / zoomScale, cx, cy);

            float[] matrixValues = new float[9];
            float[] matrixValues1 = new float[9];
            float[] matrixValues2 = new float[9];

            suppMatrix.getValues(matrixValues);
            imaginary.getValues(matrixValues1);

            if (getMatrixScale(imaginary) < 0.6f) {
                return;
            }

            suppMatrix.postScale(1 / zoomScale, 1 / zoomScale, cx, cy);

            setImageMatrix(getCombinedMatrix());

            suppMatrix.getValues(matrixValues2);
            translateX = matrixValues2[Matrix.MTRANS_X];
            translateY = matrixValues2[Matrix.MTRANS_Y];
            invalidate();
        }
    }

    public float getScale() {
        return getMatrixScale(this.suppMatrix);
    }

    public float getStartScale() {
        return startScale;
    }

    /* 图片显示初始化 */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
        viewHeight = bottom - top;

        // Cleared before it runs, so the task runs only once even if it asks for another layout.
        final Runnable pendingLayout = this.pendingLayoutTask;

        if (pendingLayout != null) {
            this.pendingLayoutTask = null;
            pendingLayout.run();
        }

        // The base fit is worked out again on every layout, so it follows the new size while the
        // user's zoom in suppMatrix is kept.
        if (cropInfo.getBitmap() != null) {
            fitImageToMatrix(cropInfo, baseMatrix);
            setImageMatrix(getCombinedMatrix());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking removes the pointer index, so secondary-pointer actions match their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchMode = TouchMode.Pan;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom starts only when the second finger comes down; a third finger leaves the
                // mode and spacing as they were.
                if (event.getPointerCount() == 2) {
                    touchMode = TouchMode.Zoom;
                    lastDistance = getPointerSpacing(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TouchMode.Pan) {
                } else if (touchMode == TouchMode.Zoom) {
                    float currentDistance = getPointerSpacing(event);
                    // Uses pointers 0 and 1. Example: spacing going from 100 to 120 gives ratio
                    // 1.2 and zoomIn(1.2); going from 120 to 100 gives 0.833, which is inverted to
                    // zoomOut(1.2).
                    float ratio = currentDistance / lastDistance;
                    if (ratio > 1) {
                        zoomIn(ratio);
                    } else {
                        ratio = 1 / ratio;
                        zoomOut(ratio);
                    }
                    lastDistance = currentDistance;
                }
                break;
            // Any other action, including a finger lifting or a cancel, ends both pinch and pan.
            default:
                touchMode = TouchMode.None;
                break;
        }

        lastTouchX = event.getX();
        lastTouchY = event.getY();
        return true;
    }

    public void setRoate(int roate) {
        if (cropInfo.getBitmap() != null) {
            // Rotates by the given degrees about the view center, using integer halves of the
            // width and height. The rotation builds up in suppMatrix, so it survives the refit on
            // each layout.
            suppMatrix.postRotate(roate, getWidth() / 2, getHeight() / 2);
            setImageMatrix(getCombinedMatrix());
        }
    }
}
