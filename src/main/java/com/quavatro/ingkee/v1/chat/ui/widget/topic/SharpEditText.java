/*
 * Keeps topic markers in an editable field coloured. After each edit the text watcher calls
 * highlightTopics. That method pairs successive marker matches into ranges, colours each range
 * including its closing marker, and puts back the caret. When one typed character is a '#', the
 * watcher drops it, tells the delete listener and re-renders without it. It also sets
 * skipNextChange, so the afterTextChanged of that same edit does not render again.
 * selectionPosition is shared state: the watcher writes it and highlightTopics reads it.
 */
package com.quavatro.ingkee.v1.chat.ui.widget.topic;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.quavatro.ingkee.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SharpEditText extends EditText {
    /**
     * Caret offset to restore after highlightTopics replaces the text; for example, inserting 3
     * characters at offset 5 gives 8.
     */
    private int selectionPosition;
    private TextWatcher textWatcher = new TextWatcher() {


        // Set when onTextChanged has already re-rendered the text itself; cleared after every
        // afterTextChanged, so it only suppresses one render.
        private boolean skipNextChange = false;

        public void afterTextChanged(Editable s) {
            if(!skipNextChange){
                highlightTopics(s.toString());
            }
            skipNextChange = false;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s == null){
                return;
            }
            if(count > 0){
                // After an insertion the caret belongs just past the inserted text.
                selectionPosition = start+count;
                if(count == 1){
                    if(start >= 0 && start < s.length()){
                        // A single typed marker is removed rather than kept: the text is rebuilt
                        // from the parts before and after it.
                        String c = new String(s.charAt(start)+"");
                        if("#".equals(c) || "\ufffd\ufffd".equals(c)){
                            CharSequence pre = s.subSequence(0,start);
                            CharSequence post = s.subSequence(start+1,s.length());
                            if(pre == null || post == null){
                                return;
                            }else{
                                skipNextChange = true;
                                // The caret goes back to where the removed marker was typed.
                                selectionPosition = start;

                                if(sharpListener!=null){
                                    sharpListener.onSharpDelete();
                                }

                                highlightTopics(pre.toString() + post.toString());
                            }
                        }
                    }
                }
            }else if(count == 0){
                // On a pure deletion the caret stays where the removed text began.
                selectionPosition = start;
            }
        }
    };


    public static interface OnSharpDeleteListener{

        public void onSharpDelete();
    }

    class TopicRange{
        int start;
        int end;
        public TopicRange(int start,int end){
            this.start = start;
            this.end = end;
        }

    }

    /**
     * Rebuilt on every highlightTopics call; each entry holds the offsets of an opening and a
     * closing marker.
     */
    private ArrayList<TopicRange> ranges  = new ArrayList<TopicRange>();



    public SharpEditText(Context context) {
        super(context);
        init(context);
    }

    public SharpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private int linkColor;
    private Context context;


    private void init(Context context) {
        this.context = context;
        // Removing before adding means init never registers the watcher twice.
        removeTextChangedListener(textWatcher);
        setSelection(0);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setMovementMethod(TextViewFixTouchConsume.FixTouchMovementMethod.getSharedInstance());
        addTextChangedListener(textWatcher);
    }

    private OnSharpDeleteListener sharpListener;
    public void setOnSharpDeleteListener(OnSharpDeleteListener listener){
        this.sharpListener = listener;
    }


    public void highlightTopics (String text){
        // Detached so the setText below does not call back into this method; it is attached again
        // at the end.
        removeTextChangedListener(textWatcher);
        Pattern pattern = Pattern.compile("#|\ufffd\ufffd");
        Matcher matcher = pattern.matcher(text);
        ranges.clear();
        SpannableStringBuilder string = new SpannableStringBuilder(text);
        // Matches are paired in order: one opening, then the next one closing. In "a#b#c#" this
        // gives the range (1,3), and the unpaired marker at 5 stays plain.
        while (matcher.find()){
            int begin = matcher.start();
            if(!matcher.find()){
                break;
            }
            int end = matcher.start();
            TopicRange range = new TopicRange(begin,end);
            ranges.add(range);
        }
        //设置主题颜色
        for(int i = 0; i < ranges.size(); i++){
            ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.color_inke_topic));
            // end+1 colours the closing marker too, so the range (1,3) covers offsets 1 to 3.
            string.setSpan(span,ranges.get(i).start,ranges.get(i).end+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
      setText(string);
        // The caret is restored only for positions 1 to length; 0 keeps whatever setText leaves.
        if(selectionPosition>0&&selectionPosition<=text.length()){
            setSelection(selectionPosition);
        }
        addTextChangedListener(textWatcher);
    }


    public void setSuperLinkColor(int color){
        linkColor = color;
    }



}
