// Stand-in for the GrowingIO resource lookup (not served): a drawable of the app by name, null when it has none.
package com.growingio.android.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.growingio.android.sdk.collection.CoreManager;

public class ResourceHelper {
    public static Drawable getDrawable(String name) {
        if (CoreManager.getInstance().getCurrentActivity() == null) {
            return null;
        }
        Context context = CoreManager.getInstance().getCurrentActivity();
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id);
    }
}
