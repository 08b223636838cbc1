// Stand-in for the GrowingIO window helper (not served): the root views of the app's windows, read from
// the platform's window registry.
package com.growingio.android.sdk.util;

import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class WindowHelper {
    @SuppressWarnings("unchecked")
    public static View[] getWindowViews() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field field = global.getDeclaredField("mViews");
            field.setAccessible(true);
            List<View> views = new ArrayList<View>((List<View>) field.get(instance));
            return views.toArray(new View[views.size()]);
        } catch (Exception e) {
            return new View[0];
        }
    }
}
