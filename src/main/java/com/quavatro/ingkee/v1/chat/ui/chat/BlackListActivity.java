/*
 * Single-page swipe-back activity whose page is BlackListView, shown with a null parameter from
 * initPage; onCreate adds nothing beyond the base class.
 */
package com.quavatro.ingkee.v1.chat.ui.chat;

import android.os.Bundle;

import com.quavatro.ingkee.v1.chat.ui.chat.view.BlackListView;
import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;

public class BlackListActivity extends OnePageSwipebackActivity {

    @Override
    protected void initPage() {
         showPage(BlackListView.class, null);
        
    }
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }


}
