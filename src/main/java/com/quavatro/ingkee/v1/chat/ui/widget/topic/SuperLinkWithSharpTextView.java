/*
 * Shows text in which each run from a start delimiter to the next end delimiter becomes a
 * clickable TopicSpan. linkifyWithDelimiters collects the ranges and wraps each one, delimiters
 * included, in a span. On click, the span looks up its range, cuts out the text inside the
 * delimiters and passes it to the listener with the topic's index. Taps reach the spans through
 * the shared FixTouchMovementMethod, which calls onClick on release.
 */
package com.quavatro.ingkee.v1.chat.ui.widget.topic;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SuperLinkWithSharpTextView extends TextView {

    /**
     * Cleared and refilled on each linkify call; span click handlers read it when clicked, not
     * when created.
     */
    private ArrayList<TopicRange> topicRanges  = new ArrayList<TopicRange>();

    public SuperLinkWithSharpTextView(Context context) {
        super(context,null);
        setMovementMethod(TextViewFixTouchConsume.FixTouchMovementMethod.getSharedInstance());
    }

    public SuperLinkWithSharpTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setMovementMethod(TextViewFixTouchConsume.FixTouchMovementMethod.getSharedInstance());
    }
    private int linkColor;


    /**
     * With '#' on both sides, "#a# and #b#" yields topic "a" at index 0 and "b" at index 1.
     */
    public void linkify(String text, SuperLinkTextView.OnSuperLinkClickListener listener){
        linkifyWithDelimiters(text,"#","#",listener);
    }

    public void linkifyWithDelimiters(final String text, String start, String end, final SuperLinkTextView.OnSuperLinkClickListener listener){
        // Both delimiters are compiled as regular expressions, so characters with regex meaning
        // must come escaped.
        Pattern linkPatternBegin = Pattern.compile(start);
        Pattern linkPatternEnd = Pattern.compile(end);
        Matcher beginMatcher = linkPatternBegin.matcher(text);
        Matcher endMatcher;
        // With equal delimiters one matcher plays both roles. The opening search then resumes
        // after the closing match, pairing markers 1-2 and 3-4 rather than reusing a closing
        // marker as an opening one.
        if(start.equals(end)){
            endMatcher = beginMatcher;
        }else{
            endMatcher = linkPatternEnd.matcher(text);
        }

        topicRanges.clear();
        SpannableStringBuilder string = new SpannableStringBuilder(text);
        while (beginMatcher.find()){
            int begin = beginMatcher.start();
            // The closing delimiter is searched for from just past the opening one; if none is
            // found, the unmatched opening is left plain and the loop stops.
            if(!endMatcher.find(beginMatcher.end())){
                break;
            }
            int finnal = endMatcher.start();
            //加入第一个开始下标，和最后一个下标
            topicRanges.add(new TopicRange(begin,finnal));
        }
        //设置主题颜色
        for(int i = 0; i < topicRanges.size(); i++){
            // i becomes the span's stored index, which onClick uses to find its range, so the
            // index equals list order.
            TopicSpan span = new TopicSpan(i,linkColor ) {
                String linkText;
                @Override
                @Instrumented
                public void onClick(View widget) {
                    VdsAgent.onClick(this, widget);
                    //获取真是开始下标
                    int begin = topicRanges.get(super.start).start;
                    //结束下标
                    int end = topicRanges.get(super.start).end;
                    // For "#a#" the range is (0,2), so substring(1,2) gives "a" without either
                    // marker.
                    linkText = text.substring(begin + 1,end);
                    listener.onLinkClick(super.start,linkText);
                }
            };
            //第一个下标  为值面 【 之前的index
            //最后一个下标 需要向加一 包括 】
            string.setSpan(span,topicRanges.get(i).start,topicRanges.get(i).end+1,Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        }

        setText(string);

    }

    public void setSuperLinkColor(int color){
        linkColor = color;
    }




    class TopicRange{
        int start;
        int end;
        public TopicRange(int start,int end){
            this.start = start;
            this.end = end;
        }

    }

}
