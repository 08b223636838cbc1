package com.quavatro.ingkee.v1.core.util;

import android.content.res.Resources;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Spins a view from fromDegrees to toDegrees about the centre of the box (left, top, right,
 * bottom), given in dp from the view's top-left corner; a car wheel is turned about its hub this
 * way.
 */
public class CenterRotateAnimation extends Animation {
    private final float pivotX;
    private final float pivotY;
    private final float fromDegrees;
    private final float toDegrees;

    public CenterRotateAnimation(float left, float top, float right, float bottom, float fromDegrees, float toDegrees) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        this.pivotX = (left + right) / 2 * density;
        this.pivotY = (top + bottom) / 2 * density;
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        t.getMatrix().setRotate(degrees, pivotX, pivotY);
    }
}
