/*
 * Composite view that inflates a list beside a letter index strip and, when a letter is picked,
 * jumps the list to that letter's row and briefly shows the letter in a separate overlay label.
 * The caller must supply the letter-to-row map through setIndexMap and the overlay label through
 * setOverlayView before picks have any effect; while the map is null every pick is ignored. One
 * Handler and one reusable hide task are shared across picks, so each new pick cancels the pending
 * hide and restarts the delay. The remaining setters forward styling to the child views and skip a
 * child that is null.
 */
package com.quavatro.ingkee.v1.ui.widget.alphabetlistview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.ingkee.R;

import java.util.HashMap;

public class AlphabetListView extends RelativeLayout implements AlphabetView.OnLetterSelectedListener {

    /**
     * Resolved by id in init from the inflated layout, as is alphabetView.
     */
    public ListView listView;

    private TextView overlayView;

    public AlphabetView alphabetView;

    /**
     * Maps each letter label from the index strip to the list row to jump to; it stays null until
     * setIndexMap is called.
     */
    private HashMap<String, Integer> indexMap;

    private Handler handler;

    /**
     * Created once in init so removeCallbacks always cancels the same instance that was posted.
     */
    private HideOverlayTask hideOverlayTask;

    public AlphabetListView(Context context) {
        super(context);
        init(context);
    }

    public AlphabetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlphabetListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates with attach set to true, so both children are found by id on this view itself;
     * every constructor calls this. The listener is registered only after alphabetView has been
     * resolved.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.alphabet_list, this, true);
        listView = (ListView) findViewById(R.id.tal_list_view);
        alphabetView = (AlphabetView) findViewById(R.id.tal_alphabet_view);
        handler = new Handler();
        hideOverlayTask = new HideOverlayTask();

        alphabetView.setOnLetterSelectedListener(this);
    }

    /**
     * Starts the label hidden so it is visible only while a pick is being shown; the label belongs
     * to the caller and is not part of the inflated layout.
     */
    public void setOverlayView(TextView overlayView) {
        this.overlayView = overlayView;
        this.overlayView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLetterSelected(String s) {

        if (indexMap != null) {
            Integer index = indexMap.get(s);
            if (index != null) {
                this.listView.setSelection(index);
                this.overlayView.setText(s);
                this.overlayView.setVisibility(View.VISIBLE);
                // Cancelling before posting keeps the overlay up for the full delay after the last
                // of several rapid picks.
                this.handler.removeCallbacks(hideOverlayTask);
                this.handler.postDelayed(hideOverlayTask, 1000);
            } else if ("其他".equals(s)) {
                this.listView.setSelection(0);
                this.overlayView.setText("其");
                this.overlayView.setVisibility(View.VISIBLE);
                this.handler.removeCallbacks(hideOverlayTask);
                this.handler.postDelayed(hideOverlayTask, 1500);
            }
        }
    }

    /**
     * The map is kept by reference, so changes the caller makes later take effect on the next
     * pick.
     */
    public void setIndexMap(HashMap<String, Integer> indexMap) {
        this.indexMap = indexMap;
    }

    public void setAlphabetViewVisibility(final int v) {
        if (alphabetView != null) {
            alphabetView.setVisibility(v);
        }
    }

    public void setDefaultColor(final int color) {
        if (alphabetView != null) {
            alphabetView.setDefaultColor(color);
        }
    }

    public void setListViewBackgroundResource(final int resid) {
        if (listView != null) {
            listView.setBackgroundResource(resid);
        }
    }

    public void setListViewsetVisibility(final int unchecked) {
        if (listView != null) {
            listView.setVisibility(unchecked);
        }
    }

    public void setOverlayBackground(final int style_a_overlay) {
        if (overlayView != null) {
            overlayView.setBackgroundResource(style_a_overlay);
        }
    }

    public void setOverlayTextColor(final int color) {
        if (overlayView != null) {
            overlayView.setTextColor(color);
        }
    }

    public void setOverlayTextSize(final float i) {
        if (overlayView != null) {
            overlayView.setTextSize(i);
        }
    }

    public void setSelectColor(final int color) {
        if (alphabetView != null) {
            alphabetView.setSelectColor(color);
        }
    }

    public void setShowSearchIcon(final boolean b) {
        if (alphabetView != null) {
            alphabetView.setShowSearchIcon(b);
        }
    }

    /**
     * Posted by onLetterSelected; it hides the overlay label with GONE.
     */
    public class HideOverlayTask implements Runnable {

        @Override
        public void run() {
            overlayView.setVisibility(View.GONE);
        }

    }

}
