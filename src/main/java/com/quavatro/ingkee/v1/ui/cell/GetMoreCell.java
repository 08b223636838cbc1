/*
 * A list footer that shows either a title or a loading view, and makes itself visible whenever it
 * switches between them.
 */
package com.quavatro.ingkee.v1.ui.cell;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

/**
 * 加载更多Cell 
 */
public class GetMoreCell extends CustomBaseViewRelative {
    
    private TextView titleView;
    private View loadingView;
    
    public GetMoreCell(Context context) {
        super(context);
    }
    
    /**
     * Fills the fields that setTitle and both show methods dereference, so those calls need this
     * to have run first.
     */
    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        loadingView = findViewById(R.id.loading_llay);
    }
    
    public void setTitle(String title){
        titleView.setText(title);
    }
    
    public void showLoading(){
    	// Also un-hides the cell itself, so the footer appears even if it was set GONE or
    	// INVISIBLE.
    	setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }
    
    public void showTitle(){
    	setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_getmore;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The event still reaches the base handler first; a GONE cell then reports it as
		// unconsumed.
		boolean bol = super.onTouchEvent(event);
		if (getVisibility() == View.GONE)
		{
			return false;
		}
		return bol;
	}
}
