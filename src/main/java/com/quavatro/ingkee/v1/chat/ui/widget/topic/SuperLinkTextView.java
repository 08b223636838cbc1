/*
 * A text view coloured from a selector resource whose touches go through the shared
 * FixTouchMovementMethod. Only touches on TopicSpan text are consumed. It also declares the click
 * callback that SuperLinkWithSharpTextView uses to report a tapped topic.
 */
package com.quavatro.ingkee.v1.chat.ui.widget.topic;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavatro.ingkee.R;

public class SuperLinkTextView extends TextView {
    private int superLinkColor;
    private int linkIndex = 0;
    private SpannableStringBuilder linkText = new SpannableStringBuilder();

    public SuperLinkTextView(Context context) {
        super(context,null);
        setTextColor(getResources().getColorStateList(R.drawable.link_selector));
        setMovementMethod(TextViewFixTouchConsume.FixTouchMovementMethod.getSharedInstance());
    }

    public SuperLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setTextColor(getResources().getColorStateList(R.drawable.link_selector));
        setMovementMethod(TextViewFixTouchConsume.FixTouchMovementMethod.getSharedInstance());
    }



    public void setSuperLinkColor(int color){
        superLinkColor = color;
    }

    /**
     * index is the topic's position in order of appearance, and linkText is the text between its
     * delimiters.
     */
    public interface OnSuperLinkClickListener{
        public void onLinkClick(int index,String linkText);
    }


}
