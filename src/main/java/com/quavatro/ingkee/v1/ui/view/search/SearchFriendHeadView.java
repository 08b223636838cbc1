/*
 * Search header with an input field, a search button, and a delete button shown only while text is
 * present, like FindFriendHeadView, plus notification on every edit. A search from the button, the
 * keyboard's search action or an Enter key release runs doSearch. doSearch trims the input,
 * rejects empty text with a toast, and passes the keyword to the search listener or, without one,
 * opens the search screen through Navigator. Each text change also sends the trimmed, non-empty
 * text to the word listener, and the keyboard opens shortly after the views are set up.
 */
package com.quavatro.ingkee.v1.ui.view.search;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

/**
 * 搜索头部：输入框、搜索按钮和删除按钮，输入内容变化时可逐字通知
 */
public class SearchFriendHeadView extends CustomBaseViewRelative implements TextWatcher, OnClickListener, OnKeyListener, OnEditorActionListener {
    //输入框
    private EditText editText;
    //搜索按钮
    private Button searchButton;
    //删除按钮
    private ImageView deleteButton;

    private FindFriendHeadView.OnSearchListener searchListener;
    /**
     * Receives the trimmed text after each edit; empty or blank text is not sent.
     */
    private OnWordChangeListener eachWordListener;

    public SearchFriendHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_friend_head;
    }

    @Override
    protected void initViews() {
        editText = (EditText) findViewById(R.id.edit);
        editText.addTextChangedListener(this);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnEditorActionListener(this);
        editText.setOnKeyListener(this);

        searchButton = (Button) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);

        deleteButton = (ImageView) findViewById(R.id.btn_del);
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(this);

        // This is posted with a 500 ms delay on this view's queue rather than called directly, so
        // the keyboard opens after initViews has returned.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                AppUtils.showKeyboard(getContext(), editText);
            }
        }, 500L);
    }

    /**
     * With a listener set, doSearch passes the keyword to it instead of opening the search screen.
     */
    public void setSearchListener(FindFriendHeadView.OnSearchListener listener) {
        this.searchListener = listener;
    }

    public void setEachWordListener(OnWordChangeListener listener) {
        this.eachWordListener = listener;
    }

    public void setKeyword(String keyword) {
        // Setting text runs afterTextChanged, so this updates the delete button and notifies the
        // word listener when the new text is not blank.
        this.editText.setText(keyword);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_del:
                // Clearing makes the trimmed text empty, so the word listener is not told about
                // the cleared field.
                editText.setText("");
                v.setVisibility(View.GONE);
                AppUtils.showKeyboard(context, editText);
                break;
            case R.id.btn_search:
                // Unlike FindFriendHeadView, no window-token keyboard hide follows here; only the
                // hide inside doSearch runs.
                doSearch();
                break;
        }
    }


    public interface OnWordChangeListener {
        void onWordChanged(String keyword);
    }

    private void doSearch() {
        InKeLog.logInfo("SearchFriendHeadView", "goSearch");
        // This needs an Activity context, and the keyboard is hidden even when the keyword turns
        // out empty.
        AppUtils.hideKeyboard((Activity) getContext());
        if (searchListener != null) {
            String keyword = editText.getText().toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                ToastHelper.show(StringUtils.getString(R.string.global_input_keyword));
                return;
            }
            searchListener.search(keyword);
            InKeLog.logInfo("SearchFriendHeadView", "goSearch:keyword:" + keyword + "mOnSearchListener:" + searchListener);
        } else {
            String keyword = editText.getText().toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                ToastHelper.show(StringUtils.getString(R.string.global_input_keyword));
                return;
            }
            Navigator.openSearchByKeyword(getContext(), keyword);
        }
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                // Searching on release only keeps one key press from searching twice, and
                // returning false leaves the key to the field's own handling.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    doSearch();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (StringUtils.isEmpty(s.toString())) deleteButton.setVisibility(View.GONE);
        else deleteButton.setVisibility(View.VISIBLE);
        if (eachWordListener != null) {
            // Reads the field and trims it, so surrounding spaces are not passed on and blank text
            // sends nothing.
            String keyword = editText.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                eachWordListener.onWordChanged(keyword);
                InKeLog.logInfo("SearchFriendHeadView", "goSearch:keyword:" + keyword + "mEachWordSearchListener:" + eachWordListener);
            }

        }

    }

    public void setHintText(String search) {
        editText.setHint(search);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Consumes only the search action; any other action returns false.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            doSearch();
            return true;
        }
        return false;
    }

}
