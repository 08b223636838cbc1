// Stand-in for the GrowingIO tag list (not served): only named as the owner of TagViewHolder rows.
package com.growingio.android.sdk.circle;

class TagListAdapter {
}
