/*
 * Search box cell whose edit field uses the search IME action and whose clear button is visible
 * only while the field holds text. Each change to the text updates the button and passes the
 * trimmed text to the registered listener. Tapping the clear button empties the field, and that
 * goes through the same afterTextChanged path, so the listener then receives an empty string.
 */
package com.quavatro.ingkee.v1.ui.view.account.cell;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;
import com.quavatro.ingkee.v1.ui.widget.DMEditText;

public class ChooseCountryAutoComCell extends com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear implements View.OnClickListener, TextWatcher {
    private DMEditText editText;
    private ImageView clearButton;
    private OnSearchTextListener listener;

    public ChooseCountryAutoComCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_choose_country_autocom;
    }

    @Override
    protected void initViews() {
        this.editText = ((DMEditText)this.findViewById(R.id.edit));
        // Registering this cell as the watcher means programmatic setText calls also reach
        // afterTextChanged, not just typing.
        this.editText.addTextChangedListener(this);
        this.editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        this.clearButton = ((ImageView)this.findViewById(R.id.del));
        // The button stays hidden until afterTextChanged sees non-empty text.
        this.clearButton.setVisibility(GONE);
        this.clearButton.setOnClickListener(this);
    }

    public void setListener(OnSearchTextListener listener) {
        this.listener = listener;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Visibility is decided on the untrimmed text, while the listener below gets the trimmed
        // text, so whitespace alone can show the button yet send an empty string.
        if (StringUtils.isEmpty(s.toString())) {
            this.clearButton.setVisibility(GONE);
        } else {
            this.clearButton.setVisibility(VISIBLE);
        }

        // The listener is optional and stays null until setListener is called.
        if (this.listener != null) {
            this.listener.onSearchTextChanged(s.toString().trim());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.del: {
                // Clearing the text fires afterTextChanged, which notifies the listener with an
                // empty string and hides the button.
                this.editText.setText("");
                v.setVisibility(GONE);
                break;
            }
        }
    }

    public interface OnSearchTextListener {
        void onSearchTextChanged(String text);
    }
}
