/*
 * A base clickable span for topics that draws in the theme colour with no underline; subclasses
 * supply onClick.
 */
package com.quavatro.ingkee.v1.chat.ui.widget.topic;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;

public abstract class TopicSpan extends ClickableSpan {

    /**
     * Holds the constructor's index; subclasses read it in onClick to find their topic.
     */
    protected int start;
    private int end;

    public TopicSpan(int index,int color) {
        this.start = index;
        this.end = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(InKeApplication.getInstance().getResources().getColor(R.color.theme_main_2));
        ds.setUnderlineText(false);
    }
}
