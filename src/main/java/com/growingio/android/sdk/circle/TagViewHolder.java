/*
 * Holds the image and text views of one row for its owning TagListAdapter.
 */
package com.growingio.android.sdk.circle;

import android.widget.ImageView;
import android.widget.TextView;

class TagViewHolder {
    final TagListAdapter owner;
    ImageView imageView;
    TextView textView;

    TagViewHolder(TagListAdapter owner) {
        this.owner = owner;
    }

}
