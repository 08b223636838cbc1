// Stand-in for the GrowingIO view helper (not served): tells the X5 web view apart.
package com.growingio.android.sdk.util;

import android.view.View;

public class ViewUtils {
    public static boolean isX5WebView(View view) {
        return view instanceof com.tencent.smtt.sdk.WebView;
    }
}
