/*
 * Converts between dp, sp and pixels using the display metrics of the given context, and reads the
 * default display's size.
 */
package com.quavatro.ingkee.common.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * dp, sp and pixel conversions and the screen size.
 */
public class DensityUtil {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5, 10 dp gives
        // 15.0 + 0.5, so 15; 3 dp gives 4.5 + 0.5, so 5.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * scaledDensity includes the user's font scale, so the same pixels give fewer sp when large
     * text is on.
     */
    public static float pxToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static Point getScreenSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }
}
