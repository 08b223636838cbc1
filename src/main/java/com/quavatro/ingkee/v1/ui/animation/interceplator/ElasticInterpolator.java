/*
 * Maps animation progress to an elastic curve shaped by amplitude and period. getInterpolation
 * picks one of three formulas by the EasingType fixed at construction. Each formula pins input 0
 * to 0 and input 1 or above to 1. Each uses a default period when period is 0, and treats any
 * amplitude below 1 as 1 with phase shift period/4. IN dips below 0 early, OUT overshoots 1 late,
 * and INOUT does both.
 */
package com.quavatro.ingkee.v1.ui.animation.interceplator;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {

    private EasingType.Type type;

    private float amplitude;
    private float period;

    public ElasticInterpolator(EasingType.Type type, float amplitude, float period) {
        this.type = type;
        this.amplitude = amplitude;
        this.period = period;
    }

    /**
     * With amplitude 0 and value 0.5, amp becomes 1, per 0.3 and s 0.075, and value-1 is -0.5.
     * That gives -(2^-5 · sin(-3.8333π)) = -(0.03125 · 0.5) ≈ -0.0156, a dip below 0.
     */
    private float elasticIn(float value, float amp, float per) {
        if (value == 0)
            return 0;
        if (value >= 1)
            return 1;

        if (per == 0)
            per = 0.3f;

        float s;
        if (amp == 0 || amp < 1) {
            amp = 1;
            s = per / 4;
        } else
            s = (float) (per / (2 * Math.PI) * Math.asin(1 / amp));

        return (float) (-(amp * Math.pow(2, 10 * (value -= 1)) * Math.sin(2 * Math.PI * (value - s) / per)));
    }

    /**
     * This uses the same setup as elasticIn but decays instead: value 0.5 with defaults gives
     * 0.03125 · sin(2.8333π) + 1 ≈ 1.0156, an overshoot past 1.
     */
    private float elasticOut(float value, float amp, float per) {
        if (value == 0)
            return 0;
        if (value >= 1)
            return 1;

        if (per == 0)
            per = 0.3f;

        float s;
        if (amp == 0 || amp < 1) {
            amp = 1;
            s = per / 4;
        } else
            s = (float) (per / (2 * Math.PI) * Math.asin(1 / amp));

        return (float) (amp * Math.pow(2, -10 * value) * Math.sin(2 * Math.PI * (value - s) / per) + 1);
    }

    private float elasticInOut(float value, float amp, float per) {
        if (value == 0)
            return 0;
        if (value >= 1)
            return 1;

        float s;
        float t2 = 1;

        if (per == 0)
            per = 0.45000002f;

        if (amp == 0 || amp < 1) {
            amp = 1;
            s = per / 4;
        } else {
            s = (float) (per / (2 * Math.PI) * Math.asin(1 / amp));
        }

        // Doubling and subtracting t2 runs the first half on the IN form and the second on the OUT
        // form, each at half height. At value 0.5 with the period/4 shift, the second branch gives
        // 1 + 0.5·sin(-π/2) = 0.5, so the halves meet.
        if (value*2 < 1)
            return (float) (-0.5 * (amp * Math.pow(2, 10 * (value = value * 2 - t2)) * Math.sin(2 * Math.PI * (value - s) / per)));
        else
            return (float) (t2 + 0.5 * (amp * Math.pow(2, -10 * (value = value * 2 - t2)) * Math.sin(2 * Math.PI * (value - s) / per)));
    }

    @Override
    public float getInterpolation(float value) {
        // A null type matches no branch, so every input maps to 0.
        if (type == EasingType.Type.IN)
            return elasticIn(value, amplitude, period);
        else if (type == EasingType.Type.OUT)
            return elasticOut(value, amplitude, period);
        else if (type == EasingType.Type.INOUT)
            return elasticInOut(value, amplitude, period);
        return 0;
    }
}
