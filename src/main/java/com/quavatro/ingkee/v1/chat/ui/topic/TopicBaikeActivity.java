/*
 * Single-page swipe-back activity that reads a VerifyInfo from the "result_data" intent extra and
 * shows TopicBaikeView with it as the page data.
 */
package com.quavatro.ingkee.v1.chat.ui.topic;

import android.os.Bundle;

import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.chat.model.home.VerifyInfo;
import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;

/**
 * 话题百科
 */
public class TopicBaikeActivity extends OnePageSwipebackActivity {

    @Override
    protected void initPage() {
        VerifyInfo verifyInfo = (VerifyInfo) getIntent().getSerializableExtra("result_data");
        ViewParam viewParam = new ViewParam();
        // No type is set on the ViewParam because TopicBaikeView reads only its data.
        viewParam.data = verifyInfo;
        showPage(TopicBaikeView.class, viewParam);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
