package com.quavatro.ingkee.v1.ui.widget.swipelayout;

import android.app.Activity;

import java.lang.reflect.Method;

/**
 * Switches an activity's window to translucent while it is swiped away, so the activity below
 * shows through. Uses the platform's hidden Activity.convertToTranslucent; where it is not
 * reachable the window stays opaque.
 */
public class SwipeBackUtils {
    private SwipeBackUtils() {
    }

    public static void convertActivityToTranslucent(Activity activity) {
        try {
            Class<?> listenerClass = null;
            for (Class<?> c : Activity.class.getDeclaredClasses()) {
                if (c.getSimpleName().contains("TranslucentConversionListener")) {
                    listenerClass = c;
                }
            }
            Method method;
            try {
                method = Activity.class.getDeclaredMethod("convertToTranslucent", listenerClass,
                        Class.forName("android.app.ActivityOptions"));
                method.setAccessible(true);
                method.invoke(activity, null, null);
            } catch (NoSuchMethodException e) {
                method = Activity.class.getDeclaredMethod("convertToTranslucent", listenerClass);
                method.setAccessible(true);
                method.invoke(activity, new Object[]{null});
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /** Called before a programmatic scroll-to-finish. */
    public static void makeTranslucent(Activity activity) {
        convertActivityToTranslucent(activity);
    }
}
