/*
 * Search header with an input field, a search button and a delete button that appears only while
 * the field holds text. A search can start from the button, the keyboard's search action or an
 * Enter key release, and all three go through doSearch. doSearch trims the input and shows a toast
 * when it is empty. Otherwise it hands the keyword to onSearchListener if one is set, or opens the
 * search screen through Navigator.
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
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;
import com.quavatro.ingkee.v1.ui.widget.DMEditText;

/**
 * 带输入框、搜索按钮和删除按钮的搜索头部
 */
public class FindFriendHeadView extends CustomBaseViewLinear implements TextWatcher, OnClickListener, OnKeyListener, OnEditorActionListener {
    //输入搜索框
    private DMEditText editText;
    //搜索按钮
    private Button searchButton;
    //删除按钮
    private ImageView deleteButton;

    /**
     * When null, doSearch opens the search screen itself instead of handing off the keyword.
     */
    private OnSearchListener onSearchListener;

    public FindFriendHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.find_friend_head;
    }

    @Override
    protected void initViews() {
        editText = (DMEditText) findViewById(R.id.edit);
        editText.addTextChangedListener(this);
        // Makes the keyboard show a search action, which arrives in onEditorAction.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnEditorActionListener(this);
        editText.setOnKeyListener(this);

        searchButton = (Button) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);

        deleteButton = (ImageView) findViewById(R.id.btn_del);
        // Stays hidden until afterTextChanged sees some text.
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_del:
                // Clearing the text also runs afterTextChanged, which hides the button too, and
                // the keyboard is shown again so a new keyword can be typed.
                editText.setText("");
                v.setVisibility(View.GONE);
                AppUtils.showKeyboard(context, editText);
                break;
            case R.id.btn_search:
                doSearch();
                // Both this call and doSearch cast the context to Activity, so this view must live
                // inside an Activity.
                AppUtils.hideKeyboardFromWindow((Activity) context, getWindowToken());
                break;
        }
    }


    public interface OnSearchListener {
        void search(String keyword);
    }

    private void doSearch() {
        InKeLog.logInfo("FindFriendHeadView", "goSearch");
        // The keyboard is hidden before the input is checked, so it closes even when the keyword
        // is empty and only the toast appears.
        AppUtils.hideKeyboard((Activity) getContext());
        if (onSearchListener != null) {
            String keyword = editText.getText().toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                ToastHelper.show(StringUtils.getString(R.string.global_input_keyword));
                return;
            }
            onSearchListener.search(keyword);
            InKeLog.logInfo("FindFriendHeadView", "goSearch:keyword:" + keyword + "mOnSearchListener:" + onSearchListener);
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
                // Only the key release searches, so one press does not start two searches for its
                // down and up events; returning false lets the field handle the key as well.
                if (event.getAction() == KeyEvent.ACTION_UP) doSearch();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any non-empty content, as judged by StringUtils.isEmpty on the untrimmed text, shows the
        // delete button.
        if (StringUtils.isEmpty(s.toString())) deleteButton.setVisibility(View.GONE);
        else deleteButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the search action, and other actions fall through to the default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            doSearch();
            return true;
        }
        return false;
    }

}
