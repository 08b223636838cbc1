/*
 * Swipe-back activity whose initPage is empty, so no page view is shown; it also holds a shared
 * static imageUri.
 */
package com.quavatro.ingkee.v1.ui.activity.user;

import android.net.Uri;

import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;

public class UserPhotoActivity extends OnePageSwipebackActivity {
    public static Uri imageUri = null;

    @Override
    protected void initPage() {
    }
}
