/*
 * Preference screen with swipe-back: the helper is created and inflated in onCreate and attached
 * in onPostCreate, and view lookups that fail on the activity fall back to the swipe layout.
 */
package com.quavatro.ingkee.v1.ui.widget.swipelayout.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

public class SwipeBackPreferenceActivity extends PreferenceActivity {
    private SwipeBackHelper swipeBackHelper;
    
    @Override
    public View findViewById(int id) {
    	View v = super.findViewById(id);
    	
    	// The helper null check covers lookups made before onCreate has assigned it.
    	if(v == null && swipeBackHelper != null) {
    		v = swipeBackHelper.findViewById(id);
    	}
    	return v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.init();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        swipeBackHelper.attach();
    }	

}
