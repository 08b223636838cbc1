/*
 * Names the three easing directions that ElasticInterpolator switches on.
 */
package com.quavatro.ingkee.v1.ui.animation.interceplator;

public class EasingType {

    public enum Type {
        IN, OUT, INOUT;
        // IN：从0开始加速的缓动,  OUT：减速到0的缓动, INOUT：前半段从0开始加速,后半段减速到0的缓动 
    };
}
