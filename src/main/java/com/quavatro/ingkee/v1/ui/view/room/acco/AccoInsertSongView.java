/*
 * Shows the accompaniment song-picking screen: a header with back button and title, a search box
 * that opens a search dialog, and a pager holding the downloaded list. The layout is inflated in
 * onShow, not in the constructor, so every view field is null until onShow has run. onLoadFinished
 * then sets the pager adapter and relies on pager being set, and setBackListener relies on
 * backButton being set.
 */
package com.quavatro.ingkee.v1.ui.view.room.acco;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.ui.gift.PageAdapter;
import com.quavatro.ingkee.v1.ui.view.room.acco.dialog.AccoSearchListDialog;
import com.quavatro.ingkee.v1.ui.widget.DMViewPager;

import java.util.ArrayList;

/**
 * 伴奏点歌页面：搜索入口和已下载伴奏列表
 */
public class AccoInsertSongView extends IngKeeBaseView implements View.OnClickListener {
    private DMViewPager pager;
    private PageAdapter pagerAdapter;
    private View searchContainer;
    private EditText searchEdit;
    private ImageButton backButton;
    private View headContainer;
    private TextView titleView;

    public AccoInsertSongView(Context context) {
        super(context);
    }

    public AccoInsertSongView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This replaces the listener set in onShow; it must be called after onShow or backButton is
     * still null.
     */
    public void setBackListener(OnClickListener backListener) {
        backButton.setOnClickListener(backListener);
    }

    @Override
    public void onShow() {
        super.onShow();

        setContentView(R.layout.acco_insert_container);
        pager = (DMViewPager) findViewById(R.id.pager);

        headContainer = findViewById(R.id.head_container);
        headContainer.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.loadBitmap(getContext(), R.drawable.me_bg)));

        backButton = (ImageButton) findViewById(R.id.back);
        // onClick has no case for the back id, so without setBackListener a tap on back does
        // nothing.
        backButton.setOnClickListener(this);

        searchContainer = findViewById(R.id.acco_search_edit_container);
        searchContainer.setOnClickListener(this);

        searchEdit = (EditText) findViewById(R.id.edit);
        // With focus off, a tap cannot bring up the keyboard; it reaches onClick and opens the
        // search dialog instead.
        searchEdit.setFocusable(false);
        searchEdit.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(StringUtils.getString(R.string.acco_insert_main));
    }

    @Override
    public void onLoadFinished() {
        // Only one page is added, the downloaded-accompaniment list, described by its class and a
        // ViewParam rather than an instance.
        ArrayList pages = new ArrayList<>();
        pages.add(new PageAdapter.PageEntry(AccoDownloadedListView.class, new ViewParam()));

        pagerAdapter = new PageAdapter(pages);
        pager.setAdapter(pagerAdapter);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        // Only the search box and its container are handled; any other id falls through the switch
        // unchanged.
        switch (id) {
            case R.id.acco_search_edit_container:
            case R.id.edit:
                new AccoSearchListDialog(getContext()).show();
                break;
        }
    }
}
