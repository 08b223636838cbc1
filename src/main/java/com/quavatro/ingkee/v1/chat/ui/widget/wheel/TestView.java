/*
 * A text view for trying out a 3D tilt. After normal drawing it fills the canvas blue and draws a
 * fixed string rotated about the X axis by the angle given to setValue. onMeasure accepts the
 * parent's offered size as it is.
 */
package com.quavatro.ingkee.v1.chat.ui.widget.wheel;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class TestView extends TextView {
    private int angle;
    public TestView(Context context) {
        this(context,null);
    }

    public TestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void drawRotatedText(Canvas canvas) {
        canvas.drawColor(Color.BLUE);
        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(20);
        Rect bounds = new Rect();
        textPaint.getTextBounds("HELLO WORLD", 0, "HELLO WORLD".length(), bounds);

        Matrix matrix = new Matrix();
        Camera camera = new Camera();
        // The camera's rotation is turned into a 2D matrix; save and restore leave the camera's
        // own state unchanged.
        camera.save();
         camera.rotateX(angle);
        camera.getMatrix(matrix);
        camera.restore();
        // Translating before and after makes the text's centre the pivot: with bounds 100 wide,
        // shift by -50, rotate, then shift by +50.
        matrix.preTranslate(-bounds.width() / 2, -bounds.height() / 2);
        matrix.postTranslate(bounds.width() / 2, bounds.height() / 2);
        canvas.concat(matrix);
        // The baseline sits at the text height, so the glyphs land near the top of the canvas.
        canvas.drawText("HELLO WORLD", 0, bounds.height(), textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRotatedText(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are used whatever the mode, so wrap_content still fills all the offered
        // space.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width,height);
    }

    public void setValue(int angle){
        this.angle = angle;
        // Redraws at the new angle.
        invalidate();
    }
}
